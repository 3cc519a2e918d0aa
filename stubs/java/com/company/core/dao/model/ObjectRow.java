// Stand-in for the host's backed-up object row: the item (such as a group) that a chain of points belongs to.
package com.company.core.dao.model;

import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;

/**
 * The object whose points a delete or retention run handles; its id is the points' object id.
 */
public class ObjectRow extends AbstractRow {

    private static final long serialVersionUID = 1L;

    public static final String ID_SUFFIX = "OJ";
    public static final String TABLE_NAME = "Objects";

    private static final String[] COLUMN_NAMES = {"ObjectId", "Name"};
    private static final Class<?>[] COLUMN_CLASSES = {String.class, String.class};
    private static final JDBCType[] COLUMN_TYPES = {JDBCType.VARCHAR, JDBCType.VARCHAR};
    private static final int[] PRIMARY_INDEXES = {0};
    private static final int[] NULLABLE_INDEXES = {1};
    private static final int[] NOT_NULL_INDEXES = {0};
    private static final IndexDefinition[] COMMON_INDEXES = {IndexDefinition.INTERNAL_ID, null};

    public ObjectRow() {
        super(new Object[COLUMN_NAMES.length]);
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
    public ObjectRow newInstance() {
        return new ObjectRow();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }
}
