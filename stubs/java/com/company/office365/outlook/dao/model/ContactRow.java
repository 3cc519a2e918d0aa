// Stand-in for the sibling Outlook module's contact row (table OutlookContacts).
package com.company.office365.outlook.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class ContactRow extends SchemaRow {

    private static final long serialVersionUID = 8841257902217430116L;

    public static final Schema SCHEMA = new Schema("OutlookContacts", "OC",
            "ContactId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalContactId", String.class, IndexDefinition.EXTERNAL_ID,
            "FolderId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "DisplayName", String.class, null,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Checksum", String.class, IndexDefinition.CHECKSUM,
            "Status", Status.class, IndexDefinition.STATUS);

    public ContactRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public ContactRow newInstance() {
        return new ContactRow();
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
