// Stand-in for the host's recovery point row: one backup of one object, FULL or INCREMENTAL on top of its parent.
package com.company.core.dao.model;

import com.company.core.dao.model.data.BackupType;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

import java.sql.Timestamp;

/**
 * A point of the repository. An INCREMENTAL point holds only what changed since its parent; the
 * point and its ancestors together hold the whole backup.
 */
public class PointRow extends SchemaRow {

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

    public static final Schema SCHEMA = new Schema(TABLE_NAME, ID_SUFFIX,
            "PointId", String.class, IndexDefinition.INTERNAL_ID,
            "ParentId", String.class, null,
            "ObjectId", String.class, null,
            "Name", String.class, null,
            "Version", String.class, null,
            "Type", BackupType.class, null,
            "Created", Timestamp.class, null);

    public PointRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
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

    @Override
    public PointRow newInstance() {
        return new PointRow();
    }
}
