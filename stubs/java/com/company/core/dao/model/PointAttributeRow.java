// Stand-in for the host's recovery point attribute row: one numeric fact (such as an item count) about a point.
package com.company.core.dao.model;

import com.company.core.dao.model.data.AttributeCode;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;

public class PointAttributeRow extends AbstractRow {

    private static final long serialVersionUID = 1L;

    public static final String ID_SUFFIX = "PA";
    public static final String TABLE_NAME = "PointAttributes";

    private static final String[] COLUMN_NAMES = {"AttributeId", "PointId", "Code", "LongValue"};
    private static final Class<?>[] COLUMN_CLASSES = {String.class, String.class, AttributeCode.class, Long.class};
    private static final JDBCType[] COLUMN_TYPES = {JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.BIGINT};
    private static final int[] PRIMARY_INDEXES = {0};
    private static final int[] NULLABLE_INDEXES = {};
    private static final int[] NOT_NULL_INDEXES = {0, 1, 2, 3};
    private static final IndexDefinition[] COMMON_INDEXES = {IndexDefinition.INTERNAL_ID, IndexDefinition.POINT_ID, null, null};

    public PointAttributeRow() {
        super(new Object[COLUMN_NAMES.length]);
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

    public Class<?>[] getClasses() {
        return COLUMN_CLASSES;
    }

    public JDBCType[] getColumnTypes() {
        return COLUMN_TYPES;
    }

    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    public String getTableName() {
        return TABLE_NAME;
    }

    public int[] getPrimaryIndexes() {
        return PRIMARY_INDEXES;
    }

    public int[] getNullableIndexes() {
        return NULLABLE_INDEXES;
    }

    public int[] getNotNullIndexes() {
        return NOT_NULL_INDEXES;
    }

    public IndexDefinition[] getCommonIndexes() {
        return COMMON_INDEXES;
    }

    @Override
    public PointAttributeRow newInstance() {
        return new PointAttributeRow();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }
}
