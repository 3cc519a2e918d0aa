// Stand-in for the sibling Outlook module's OneNote notebook, section or page row (table Office365OneNotes).
package com.company.office365.outlook.dao.model;

import com.company.core.dao.model.data.OneNoteType;
import com.company.core.dao.model.data.Status;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class OneNoteRow extends SchemaRow {

    private static final long serialVersionUID = 4417809223456789012L;

    public static final Schema SCHEMA = new Schema("Office365OneNotes", "ON",
            "OneNoteId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalOneNoteId", String.class, IndexDefinition.EXTERNAL_ID,
            "DisplayName", String.class, null,
            "Type", OneNoteType.class, null,
            "ParentId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Checksum", String.class, IndexDefinition.CHECKSUM,
            "Status", Status.class, IndexDefinition.STATUS);

    public OneNoteRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public OneNoteRow newInstance() {
        return new OneNoteRow();
    }

    public String getId() {
        return (String) getGenericColumnValue(0);
    }

    public void setId(String id) {
        setColumnValue(0, id);
    }

    public String getDisplayName() {
        return (String) getGenericColumnValue(2);
    }

    public OneNoteType getType() {
        return (OneNoteType) getGenericColumnValue(3);
    }

    public String getParentId() {
        return (String) getGenericColumnValue(4);
    }
}
