// Stand-in for the sibling Outlook module's User DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.OutlookDao;
import com.company.office365.outlook.dao.model.UserRow;

import org.springframework.stereotype.Component;

@Component
public class UserDaoImpl extends AbstractDao<UserRow> implements OutlookDao<UserRow> {

    public UserDaoImpl() {
        super("com/company/office365/outlook/script/user/%s");
    }

    /**
     * A group's user is one item per role: external id and type (owner, member, or none for the
     * group itself).
     */
    @Override
    protected int[] getItemIndexes(UserRow row) {
        return new int[]{10, 7};
    }
}
