// Stand-in for the sibling OneDrive module's drive row (table Office365Drives), with the columns the Groups module uses.
package com.company.office365.onedrive.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

/**
 * One backed-up drive per point version. Its columns are addressed by the *_INDEX constants.
 */
public class DriveRow extends SchemaRow {

    private static final long serialVersionUID = 4630772146527925519L;

    public static final int ID_INDEX = 0;
    public static final int EXTERNAL_ID_INDEX = 1;
    public static final int RELATIONSHIP_INDEX = 2;
    public static final int POINT_ID_INDEX = 3;
    public static final int CHECKSUM_INDEX = 4;
    public static final int STATUS_INDEX = 5;

    public static final String ID_SUFFIX = "OD";
    public static final String TABLE_NAME = "Office365Drives";

    public static final Schema SCHEMA = new Schema(TABLE_NAME, ID_SUFFIX,
            "DriveId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalDriveId", String.class, IndexDefinition.EXTERNAL_ID,
            "Relationship", DriveRelationship.class, null,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Checksum", String.class, IndexDefinition.CHECKSUM,
            "Status", Status.class, IndexDefinition.STATUS);

    public DriveRow() {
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

    public void setRelationship(DriveRelationship relationship) {
        setColumnValue(RELATIONSHIP_INDEX, relationship);
    }

    public DriveRelationship getRelationship() {
        return (DriveRelationship) getGenericColumnValue(RELATIONSHIP_INDEX);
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
    public DriveRow newInstance() {
        return new DriveRow();
    }
}
