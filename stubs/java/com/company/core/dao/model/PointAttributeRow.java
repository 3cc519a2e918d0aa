// Stand-in for the host's recovery point attribute row: one numeric fact (such as an item count) about a point.
package com.company.core.dao.model;

import com.company.core.dao.model.data.AttributeCode;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

public class PointAttributeRow extends SchemaRow {

    private static final long serialVersionUID = 1L;

    public static final String ID_SUFFIX = "PA";
    public static final String TABLE_NAME = "PointAttributes";

    public static final Schema SCHEMA = new Schema(TABLE_NAME, ID_SUFFIX,
            "AttributeId", String.class, IndexDefinition.INTERNAL_ID,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Code", AttributeCode.class, null,
            "LongValue", Long.class, null);

    public PointAttributeRow() {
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

    public String getPointId() {
        return (String) getGenericColumnValue(1);
    }

    public void setPointId(String pointId) {
        setColumnValue(1, pointId);
    }

    public AttributeCode getCode() {
        return (AttributeCode) getGenericColumnValue(2);
    }

    public void setCode(AttributeCode code) {
        setColumnValue(2, code);
    }

    public Long getLongValue() {
        return (Long) getGenericColumnValue(3);
    }

    public void setLongValue(Long value) {
        setColumnValue(3, value);
    }

    @Override
    public PointAttributeRow newInstance() {
        return new PointAttributeRow();
    }
}
