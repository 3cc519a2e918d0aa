// Stand-in for the sibling Outlook module's calendar event body row (table OutlookCalendarBodies).
package com.company.office365.outlook.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class CalendarBodyRow extends SchemaRow {

    private static final long serialVersionUID = 2938475610283746519L;

    public static final Schema SCHEMA = new Schema("OutlookCalendarBodies", "OD",
            "BodyId", String.class, IndexDefinition.INTERNAL_ID,
            "CalendarId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Body", String.class, null);

    public CalendarBodyRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public CalendarBodyRow newInstance() {
        return new CalendarBodyRow();
    }
}
