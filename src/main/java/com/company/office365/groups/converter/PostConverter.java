/*
 * Builds a PostRow from the gateway Post model; row2dto returns a new Post without reading the
 * row. Sender, timestamps, attachment flag and importance are copied as in
 * Message2PostRowConverter. Subject, internet message id and in-reply-to are not copied here. The
 * immutable id is taken from getId. Size comes from a single-value extended property and defaults
 * to 0.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.gate.model.Post;
import com.company.office365.outlook.gate.model.item.Contact;
import com.company.office365.outlook.gate.model.item.EmailAddress;
import com.company.office365.outlook.gate.model.item.extendedproperty.ExtendedProperty;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.product.util.DatetimeUtils;
import com.company.product.util.StringUtils;

import java.util.Objects;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class PostConverter extends AbstractConverter<Post, PostRow> {

    @Override
    protected Converter<PostRow, Post> row2dto() {
        return new Converter<PostRow, Post>() {
            @Override
            public Post convert(PostRow source) {
                return new Post();
            }
        };
    }

    @Override
    protected Converter<Post, PostRow> dto2row() {
        return new Converter<Post, PostRow>() {
            @Override
            public PostRow convert(Post source) {
                PostRow row = new PostRow();
                row.setExternalId(source.getId());
                row.setChangeKey(source.getChangeKey());
                // Sender columns are set only when both the sender and its email address are
                // non-null; otherwise they keep their initial values.
                Contact sender = source.getSender();
                if (Objects.nonNull(sender)) {
                    EmailAddress messageSender = sender.getEmailAddress();
                    if (Objects.nonNull(messageSender)) {
                        row.setSenderAddress(messageSender.getAddress());
                        row.setSenderName(messageSender.getName());
                    }
                }
                // All three timestamps pass through getDateTimeZone with no null check.
                row.setModified(DatetimeUtils.getDateTimeZone(source.getLastModifiedDateTime()));
                row.setCreated(DatetimeUtils.getDateTimeZone(source.getCreatedDateTime()));
                row.setReceived(DatetimeUtils.getDateTimeZone(source.getReceivedDateTime()));
                row.setHasAttachment(source.getHasAttachments());
                // Because the immutable id comes from getId, it holds the same source value as the
                // external id, cut by correctValue with "" and 255.
                row.setImmutableId(StringUtils.correctValue(source.getId(), "", 255));
                row.setImportance(source.getImportance());
                // The size stays 0L unless the first property whose id equals
                // OutlookUtil.pidTagHex(3592L) is found; its value is then parsed with
                // Long.valueOf. A null property list also leaves 0L.
                row.setSize(0L);
                if (Objects.nonNull(source.getSingleValueExtendedProperties())) {
                    for (ExtendedProperty extendedProperty : source.getSingleValueExtendedProperties()) {
                        if (Objects.equals(OutlookUtil.pidTagHex(3592L), extendedProperty.getId())) {
                            row.setSize(Long.valueOf(extendedProperty.getValue()));
                            break;
                        }
                    }
                }
                return row;
            }
        };
    }

}
