// Stand-in for the sibling Outlook module's mail body row (table OutlookMailBodies).
package com.company.office365.outlook.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class MailBodyRow extends SchemaRow {

    private static final long serialVersionUID = 5186472893018466710L;

    public static final Schema SCHEMA = new Schema("OutlookMailBodies", "OB",
            "BodyId", String.class, IndexDefinition.INTERNAL_ID,
            "MessageId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Body", String.class, null);

    public MailBodyRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public MailBodyRow newInstance() {
        return new MailBodyRow();
    }

    public String getMessageId() {
        return (String) getGenericColumnValue(1);
    }

    public void setMessageId(String messageId) {
        setColumnValue(1, messageId);
    }

    public String getBody() {
        return (String) getGenericColumnValue(2);
    }

    public void setBody(String body) {
        setColumnValue(2, body);
    }
}
