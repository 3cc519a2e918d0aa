// Stand-in for the sibling Outlook module's converter from a Graph user to a user row.
package com.company.office365.outlook.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.gate.model.item.User;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * Fills the user's own columns; id, point, status, type and checksum are left to the caller.
 */
@Component
public class UserConverter extends AbstractConverter<User, UserRow> {

    @Override
    protected Converter<User, UserRow> dto2row() {
        return source -> {
            UserRow row = new UserRow();
            row.setExternalId(source.getId());
            row.setDisplayName(source.getDisplayName());
            row.setMail(source.getMail());
            row.setEmail(source.getEmail());
            row.setUserPrincipalName(source.getUserPrincipalName());
            row.setGivenName(source.getGivenName());
            row.setSurname(source.getSurname());
            row.setJobTitle(source.getJobTitle());
            return row;
        };
    }
}
