// Stand-in for the sibling Outlook module's OneNote page resource row (table Office365OneNoteResources).
package com.company.office365.outlook.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class OneNoteResourceRow extends SchemaRow {

    private static final long serialVersionUID = -7781234509876543210L;

    public static final Schema SCHEMA = new Schema("Office365OneNoteResources", "OS",
            "ResourceId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalResourceId", String.class, IndexDefinition.EXTERNAL_ID,
            "OneNoteId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Status", Status.class, IndexDefinition.STATUS);

    public OneNoteResourceRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public OneNoteResourceRow newInstance() {
        return new OneNoteResourceRow();
    }
}
