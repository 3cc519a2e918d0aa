// Stand-in for the sibling Outlook module's contact DAO.
package com.company.office365.outlook.dao;

import com.company.office365.outlook.dao.model.ContactRow;

public interface ContactDao extends OutlookDao<ContactRow> {

    /**
     * The row with this internal id, or null.
     */
    default ContactRow get(String id) {
        ContactRow row = new ContactRow();
        row.setId(id);
        return get(row);
    }
}
