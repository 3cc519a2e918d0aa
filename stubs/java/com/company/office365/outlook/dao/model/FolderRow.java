// Stand-in for the sibling Outlook module's mailbox folder row (table OutlookFolders).
package com.company.office365.outlook.dao.model;

import com.company.core.dao.model.data.Status;
import com.company.office365.outlook.dao.model.data.FolderType;
import com.company.product.row.IndexDefinition;
import com.company.product.row.SchemaRow;

/**
 * Column 6 is the parent folder id (null for a top folder), 7 the point id and 9 the status, the
 * positions the Groups module filters on.
 */
public class FolderRow extends SchemaRow {

    private static final long serialVersionUID = 7519374580142557311L;

    public static final Schema SCHEMA = new Schema("OutlookFolders", "OF",
            "FolderId", String.class, IndexDefinition.INTERNAL_ID,
            "ExternalFolderId", String.class, IndexDefinition.EXTERNAL_ID,
            "DisplayName", String.class, null,
            "Type", FolderType.class, null,
            "ItemCount", Long.class, null,
            "FolderClass", String.class, null,
            "ParentId", String.class, IndexDefinition.REFERENCE_INTERNAL_ID,
            "PointId", String.class, IndexDefinition.POINT_ID,
            "Checksum", String.class, IndexDefinition.CHECKSUM,
            "Status", Status.class, IndexDefinition.STATUS);

    public FolderRow() {
        super(SCHEMA);
    }

    @Override
    protected Schema schema() {
        return SCHEMA;
    }

    @Override
    public FolderRow newInstance() {
        return new FolderRow();
    }

    public String getId() {
        return (String) getGenericColumnValue(0);
    }

    public void setId(String id) {
        setColumnValue(0, id);
    }

    public void setExternalId(String externalId) {
        setColumnValue(1, externalId);
    }

    public String getDisplayName() {
        return (String) getGenericColumnValue(2);
    }

    public void setDisplayName(String displayName) {
        setColumnValue(2, displayName);
    }

    public FolderType getType() {
        return (FolderType) getGenericColumnValue(3);
    }

    public void setType(FolderType type) {
        setColumnValue(3, type);
    }

    public void setItemCount(Long itemCount) {
        setColumnValue(4, itemCount);
    }

    public void setFolderClass(String folderClass) {
        setColumnValue(5, folderClass);
    }

    public String getParentId() {
        return (String) getGenericColumnValue(6);
    }

    public void setParentId(String parentId) {
        setColumnValue(6, parentId);
    }

    public void setPointId(String pointId) {
        setColumnValue(7, pointId);
    }

    public void setChecksum(String checksum) {
        setColumnValue(8, checksum);
    }

    public void setStatus(Status status) {
        setColumnValue(9, status);
    }
}
