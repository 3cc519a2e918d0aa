// Stand-in for the sibling Outlook module's mail attachment row (table OutlookMailAttachments).
package com.company.office365.outlook.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class MailAttachmentRow extends SchemaRow implements AbstractAttachmentRow {

    private static final long serialVersionUID = 3312098475610293847L;

    public static final Schema SCHEMA = new Schema("OutlookMailAttachments", "OA",
            "AttachmentId", String.class, IndexDefinition.INTERNAL_ID,
            "MessageId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Name", String.class, null,
            "ContentId", String.class, null,
            "Size", Long.class, null,
            "ExternalAttachmentId", String.class, IndexDefinition.EXTERNAL_ID);

    public MailAttachmentRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public MailAttachmentRow newInstance() {
        return new MailAttachmentRow();
    }
}
