// Stand-in for the sibling Outlook module's calendar event DAO.
package com.company.office365.outlook.dao;

import com.company.office365.outlook.dao.model.CalendarRow;

public interface CalendarDao extends OutlookDao<CalendarRow> {

    /**
     * The row with this internal id, or null.
     */
    default CalendarRow get(String id) {
        CalendarRow row = new CalendarRow();
        row.setId(id);
        return get(row);
    }
}
