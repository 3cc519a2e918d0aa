// Stand-in for the sibling Outlook module's message recipient row (table OutlookRecipients).
package com.company.office365.outlook.dao.model;

import com.company.office365.outlook.dao.model.data.RecipientType;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class RecipientRow extends SchemaRow {

    private static final long serialVersionUID = -2270736514838123447L;

    public static final Schema SCHEMA = new Schema("OutlookRecipients", "OR",
            "RecipientId", String.class, IndexDefinition.INTERNAL_ID,
            "MessageId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "Name", String.class, null,
            "Address", String.class, null,
            "Type", RecipientType.class, null);

    public RecipientRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public RecipientRow newInstance() {
        return new RecipientRow();
    }

    public String getMessageId() {
        return (String) getGenericColumnValue(1);
    }

    public void setMessageId(String messageId) {
        setColumnValue(1, messageId);
    }

    public String getName() {
        return (String) getGenericColumnValue(2);
    }

    public void setName(String name) {
        setColumnValue(2, name);
    }

    public String getAddress() {
        return (String) getGenericColumnValue(3);
    }

    public void setAddress(String address) {
        setColumnValue(3, address);
    }

    public RecipientType getType() {
        return (RecipientType) getGenericColumnValue(4);
    }

    public void setType(RecipientType type) {
        setColumnValue(4, type);
    }
}
