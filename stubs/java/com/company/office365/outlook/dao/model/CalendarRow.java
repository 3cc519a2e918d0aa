// Stand-in for the sibling Outlook module's calendar event row (table OutlookCalendars).
package com.company.office365.outlook.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class CalendarRow extends SchemaRow {

    private static final long serialVersionUID = -6073310298835122574L;

    public static final Schema SCHEMA = new Schema("OutlookCalendars", "OE",
            "CalendarId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalCalendarId", String.class, IndexDefinition.EXTERNAL_ID,
            "FolderId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Subject", String.class, null,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Checksum", String.class, IndexDefinition.CHECKSUM,
            "Status", Status.class, IndexDefinition.STATUS);

    public CalendarRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public CalendarRow newInstance() {
        return new CalendarRow();
    }

    public String getId() {
        return (String) getGenericColumnValue(0);
    }

    public void setId(String id) {
        setColumnValue(0, id);
    }

    public String getFolderId() {
        return (String) getGenericColumnValue(2);
    }
}
