// Stand-in for the sibling Outlook module's calendar attachment row (table OutlookCalendarAttachments).
package com.company.office365.outlook.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class CalendarAttachmentRow extends SchemaRow implements AbstractAttachmentRow {

    private static final long serialVersionUID = -4456120938475610293L;

    public static final Schema SCHEMA = new Schema("OutlookCalendarAttachments", "OT",
            "AttachmentId", String.class, IndexDefinition.INTERNAL_ID,
            "CalendarId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Name", String.class, null,
            "ContentId", String.class, null,
            "Size", Long.class, null,
            "ExternalAttachmentId", String.class, IndexDefinition.EXTERNAL_ID);

    public CalendarAttachmentRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public CalendarAttachmentRow newInstance() {
        return new CalendarAttachmentRow();
    }
}
