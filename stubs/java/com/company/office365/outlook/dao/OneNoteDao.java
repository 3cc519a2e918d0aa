// Stand-in for the sibling Outlook module's OneNote item DAO.
package com.company.office365.outlook.dao;

import com.company.office365.outlook.dao.model.OneNoteRow;

public interface OneNoteDao extends OutlookDao<OneNoteRow> {

    /**
     * The row with this internal id, or null.
     */
    default OneNoteRow get(String id) {
        OneNoteRow row = new OneNoteRow();
        row.setId(id);
        return get(row);
    }
}
