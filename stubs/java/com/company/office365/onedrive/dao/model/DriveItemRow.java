// Stand-in for the sibling OneDrive module's drive item row (table Office365DriveItems), with the columns the Groups module uses.
package com.company.office365.onedrive.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

/**
 * One backed-up file or folder of a drive. A null parent id marks an item in the drive root.
 */
public class DriveItemRow extends SchemaRow {

    private static final long serialVersionUID = -2297160931554018236L;

    public static final int ID_INDEX = 0;
    public static final int EXTERNAL_ID_INDEX = 1;
    public static final int DRIVE_ID_INDEX = 2;
    public static final int PARENT_ID_INDEX = 3;
    public static final int POINT_ID_INDEX = 4;
    public static final int CHECKSUM_INDEX = 5;
    public static final int STATUS_INDEX = 6;

    public static final String ID_SUFFIX = "OI";
    public static final String TABLE_NAME = "Office365DriveItems";

    public static final Schema SCHEMA = new Schema(TABLE_NAME, ID_SUFFIX,
            "DriveItemId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalDriveItemId", String.class, IndexDefinition.EXTERNAL_ID,
            "DriveId", String.class, null,
            "ParentId", String.class, null,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Checksum", String.class, IndexDefinition.CHECKSUM,
            "Status", Status.class, IndexDefinition.STATUS);

    public DriveItemRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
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

    @Override
    public DriveItemRow newInstance() {
        return new DriveItemRow();
    }
}
