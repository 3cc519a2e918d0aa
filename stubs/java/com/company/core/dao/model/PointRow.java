// Stand-in for the host's recovery point row: one backup of one object, FULL or INCREMENTAL on top of its parent.
package com.company.core.dao.model;

import com.company.core.dao.model.data.BackupType;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;
import java.sql.Timestamp;

/**
 * A point of the repository. An INCREMENTAL point holds only what changed since its parent; the
 * point and its ancestors together hold the whole backup.
 */
public class PointRow extends AbstractRow {

    private static final long serialVersionUID = 1L;

    public static final int ID_INDEX = 0;
    public static final int PARENT_ID_INDEX = 1;
    public static final int OBJECT_ID_INDEX = 2;
    public static final int NAME_INDEX = 3;
    public static final int VERSION_INDEX = 4;
    public static final int TYPE_INDEX = 5;
    public static final int CREATED_INDEX = 6;

    public static final String ID_SUFFIX = "PT";
    public static final String TABLE_NAME = "Points";

    private static final String[] COLUMN_NAMES = {"PointId", "ParentId", "ObjectId", "Name", "Version", "Type", "Created"};
    private static final Class<?>[] COLUMN_CLASSES = {String.class, String.class, String.class, String.class, String.class,
            BackupType.class, Timestamp.class};
    private static final JDBCType[] COLUMN_TYPES = {JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR,
            JDBCType.VARCHAR, JDBCType.CHAR, JDBCType.TIMESTAMP};
    private static final int[] PRIMARY_INDEXES = {0};
    private static final int[] NULLABLE_INDEXES = {1};
    private static final int[] NOT_NULL_INDEXES = {0, 2, 3, 4, 5, 6};
    private static final IndexDefinition[] COMMON_INDEXES = {IndexDefinition.INTERNAL_ID, null, null,
            null, null, null, null};

    public PointRow() {
        super(new Object[COLUMN_NAMES.length]);
    }

    public String getId() {
        return (String) getGenericColumnValue(ID_INDEX);
    }

    public void setId(String id) {
        setColumnValue(ID_INDEX, id);
    }

    /**
     * The point this one builds on; null for a FULL point.
     */
    public String getParentId() {
        return (String) getGenericColumnValue(PARENT_ID_INDEX);
    }

    public void setParentId(String parentId) {
        setColumnValue(PARENT_ID_INDEX, parentId);
    }

    /**
     * The backed-up object (the point name, e.g. a group's external id); the points of one object
     * form its chain.
     */
    public String getObjectId() {
        return (String) getGenericColumnValue(OBJECT_ID_INDEX);
    }

    public void setObjectId(String objectId) {
        setColumnValue(OBJECT_ID_INDEX, objectId);
    }

    public String getName() {
        return (String) getGenericColumnValue(NAME_INDEX);
    }

    public void setName(String name) {
        setColumnValue(NAME_INDEX, name);
    }

    /**
     * The product version that made the point.
     */
    public String getVersion() {
        return (String) getGenericColumnValue(VERSION_INDEX);
    }

    public void setVersion(String version) {
        setColumnValue(VERSION_INDEX, version);
    }

    public BackupType getType() {
        return (BackupType) getGenericColumnValue(TYPE_INDEX);
    }

    public void setType(BackupType type) {
        setColumnValue(TYPE_INDEX, type);
    }

    public Timestamp getCreated() {
        return (Timestamp) getGenericColumnValue(CREATED_INDEX);
    }

    public void setCreated(Timestamp created) {
        setColumnValue(CREATED_INDEX, created);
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
    public PointRow newInstance() {
        return new PointRow();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }
}
