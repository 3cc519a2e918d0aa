// Stand-in for the sibling OneDrive module's drive item row (table Office365DriveItems), with the columns the Groups module uses.
package com.company.office365.onedrive.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;

import java.sql.JDBCType;

/**
 * One backed-up file or folder of a drive. A null parent id marks an item in the drive root.
 */
public class DriveItemRow extends AbstractRow {

    private static final long serialVersionUID = -2297160931554018236L;

    public static final int ID_INDEX = 0;
    public static final int EXTERNAL_ID_INDEX = 1;
    public static final int DRIVE_ID_INDEX = 2;
    public static final int PARENT_ID_INDEX = 3;
    public static final int POINT_ID_INDEX = 4;
    public static final int CHECKSUM_INDEX = 5;
    public static final int STATUS_INDEX = 6;
    public static final int TOTAL_COLUMN_COUNT = 7;

    public static final String ID_SUFFIX = "OI";
    public static final String TABLE_NAME = "Office365DriveItems";

    public static final String[] COLUMN_NAMES = {"DriveItemId", "ExternalDriveItemId", "DriveId", "ParentId", "PointId", "Checksum", "Status"};

    public static final Class<?>[] COLUMN_CLASSES = {String.class, String.class, String.class, String.class, String.class, String.class,
                                                     Status.class};

    public static final JDBCType[] COLUMN_TYPES = {JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR, JDBCType.VARCHAR,
                                                   JDBCType.VARCHAR, JDBCType.CHAR};

    public static final int[] PRIMARY_INDEXES = {ID_INDEX};
    public static final int[] NULLABLE_INDEXES = {PARENT_ID_INDEX};
    public static final int[] NOT_NULL_INDEXES = {ID_INDEX, EXTERNAL_ID_INDEX, DRIVE_ID_INDEX, POINT_ID_INDEX, CHECKSUM_INDEX, STATUS_INDEX};

    public static final IndexDefinition[] COMMON_INDEXES = {IndexDefinition.INTERNAL_ID, IndexDefinition.EXTERNAL_ID, null, null,
                                                            IndexDefinition.POINT_ID, IndexDefinition.CHECKSUM, IndexDefinition.STATUS};

    public DriveItemRow() {
        super(new Object[TOTAL_COLUMN_COUNT]);
    }

    public void setId(String id) {
        setColumnValue(ID_INDEX, id);
    }

    public String getId() {
        return (String) getGenericColumnValue(ID_INDEX);
    }

    public void setExternalId(String externalId) {
        setColumnValue(EXTERNAL_ID_INDEX, externalId);
    }

    public String getExternalId() {
        return (String) getGenericColumnValue(EXTERNAL_ID_INDEX);
    }

    public void setDriveId(String driveId) {
        setColumnValue(DRIVE_ID_INDEX, driveId);
    }

    public String getDriveId() {
        return (String) getGenericColumnValue(DRIVE_ID_INDEX);
    }

    public void setParentId(String parentId) {
        setColumnValue(PARENT_ID_INDEX, parentId);
    }

    public String getParentId() {
        return (String) getGenericColumnValue(PARENT_ID_INDEX);
    }

    public void setPointId(String pointId) {
        setColumnValue(POINT_ID_INDEX, pointId);
    }

    public String getPointId() {
        return (String) getGenericColumnValue(POINT_ID_INDEX);
    }

    public void setChecksum(String checksum) {
        setColumnValue(CHECKSUM_INDEX, checksum);
    }

    public String getChecksum() {
        return (String) getGenericColumnValue(CHECKSUM_INDEX);
    }

    public void setStatus(Status status) {
        setColumnValue(STATUS_INDEX, status);
    }

    public Status getStatus() {
        return (Status) getGenericColumnValue(STATUS_INDEX);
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
    public DriveItemRow newInstance() {
        return new DriveItemRow();
    }

    public String getIdSuffix() {
        return ID_SUFFIX;
    }
}
