// Stand-in for the sibling Outlook module's calendar attendee row (table OutlookAttendees).
package com.company.office365.outlook.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class AttendeeRow extends SchemaRow {

    private static final long serialVersionUID = -1209384756102938475L;

    public static final Schema SCHEMA = new Schema("OutlookAttendees", "OV",
            "AttendeeId", String.class, IndexDefinition.INTERNAL_ID,
            "CalendarId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Name", String.class, null,
            "Address", String.class, null);

    public AttendeeRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public AttendeeRow newInstance() {
        return new AttendeeRow();
    }
}
