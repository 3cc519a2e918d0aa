/*
 * Maps Office 365 groups between the gateway Group model and GroupRow in both directions. List
 * fields such as group types and creation options are flattened into one comma-joined column on
 * the way in and split back on the way out. Timestamps are converted through
 * DatetimeUtils.getDateTimeZone. On the way out, the stored display name comes from the label
 * rather than the display name.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.gate.model.Group;
import com.company.office365.groups.util.GroupsUtil;
import com.company.product.util.DatetimeUtils;
import com.company.product.util.StringUtils;

import java.util.Arrays;
import java.util.Objects;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class GroupConverter extends AbstractConverter<Group, GroupRow> {

    @Override
    protected Converter<GroupRow, Group> row2dto() {
        return new Converter<GroupRow, Group>() {
            @Override
            public Group convert(GroupRow row) {
                // Copies theme, visibility, both enabled flags, display name, description and
                // expiry straight from the row.
                Group dto = new Group();
                dto.setTheme(row.getTheme());
                dto.setVisibility(row.getVisibility());
                dto.setMailEnabled(row.isMailEnabled());
                dto.setDisplayName(row.getDisplayName());
                dto.setDescription(row.getDescription());
                dto.setExpirationDateTime(row.getExpired());
                dto.setSecurityEnabled(row.isSecurityEnabled());
                // When notEmpty is false the list stays unset. Otherwise the stored string is
                // split on commas, so "Unified,DynamicMembership" gives ["Unified",
                // "DynamicMembership"]; String.split drops trailing empty parts, so "Unified,"
                // gives just ["Unified"].
                if (StringUtils.notEmpty(row.getTypes())) {
                    dto.setGroupTypes(Arrays.asList(row.getTypes().split(",")));
                }
                if (StringUtils.notEmpty(row.getCreationOptions())) {
                    dto.setCreationOptions(Arrays.asList(row.getCreationOptions().split(",")));
                }
                // Mail nickname is generated anew, not taken from the row
                dto.setMailNickname(StringUtils.glueUuid());
                return dto;
            }
        };
    }

    @Override
    protected Converter<Group, GroupRow> dto2row() {
        return new Converter<Group, GroupRow>() {
            @Override
            public GroupRow convert(Group source) {
                // The row's external id is the gateway object's id.
                GroupRow row = new GroupRow();
                row.setExternalId(source.getId());
                row.setMail(source.getMail());
                row.setTheme(source.getTheme());
                row.setVisibility(source.getVisibility());
                row.setDescription(source.getDescription());
                row.setMailEnabled(source.getMailEnabled());
                row.setSecurityEnabled(source.getSecurityEnabled());
                // This is the inverse of the split in row2dto: ["Unified"] becomes "Unified".
                // String.join throws NullPointerException on a null list, so getGroupTypes and
                // getCreationOptions must both be non-null here. An element that itself contains a
                // comma would come back as two elements.
                row.setTypes(String.join(",", source.getGroupTypes()));
                row.setCreationOptions(String.join(",", source.getCreationOptions()));
                // The renewed time fills the modified column only when present; a null leaves the
                // column as new GroupRow set it. The expiration time below is handled the same
                // way.
                if (Objects.nonNull(source.getRenewedDateTime())) {
                    row.setModified(DatetimeUtils.getDateTimeZone(source.getRenewedDateTime()));
                }
                if (Objects.nonNull(source.getExpirationDateTime())) {
                    row.setExpired(DatetimeUtils.getDateTimeZone(source.getExpirationDateTime()));
                }
                // The created time is converted with no null check, unlike the renewed and
                // expiration times.
                row.setCreated(DatetimeUtils.getDateTimeZone(source.getCreatedDateTime()));
                // The display name column is filled from the label, not from getDisplayName, with
                // "" and the group name length limit passed to correctValue.
                row.setDisplayName(StringUtils.correctValue(source.getLabel(), "", GroupsUtil.MAX_GROUP_LENGTH));
                return row;
            }
        };
    }

}
