// Stand-in for the host's backed-up object row: the item (such as a group) that a chain of points belongs to.
package com.company.core.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

/**
 * The object whose points a delete or retention run handles; its id is the points' object id.
 */
public class ObjectRow extends SchemaRow {

    private static final long serialVersionUID = 1L;

    public static final String ID_SUFFIX = "OJ";
    public static final String TABLE_NAME = "Objects";

    public static final Schema SCHEMA = new Schema(TABLE_NAME, ID_SUFFIX,
            "ObjectId", String.class, IndexDefinition.INTERNAL_ID,
            "Name", String.class, null);

    public ObjectRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    public String getId() {
        return (String) getGenericColumnValue(0);
    }

    public void setId(String id) {
        setColumnValue(0, id);
    }

    public String getName() {
        return (String) getGenericColumnValue(1);
    }

    public void setName(String name) {
        setColumnValue(1, name);
    }

    @Override
    public ObjectRow newInstance() {
        return new ObjectRow();
    }
}
