// Stand-in for the sibling OneDrive module's drive item backup (backs up no files).
package com.company.office365.onedrive.handler.backup;

import com.company.core.dao.model.PointRow;
import com.company.core.handler.AbstractVoidHandler;
import com.company.office365.onedrive.data.OneDriveSessionFactory;

public class DriveItemDeltaBackupHandler extends AbstractVoidHandler<OneDriveSessionFactory<?, ?>> {

    private final PointRow pointRow;
    private final String ownerName;

    public DriveItemDeltaBackupHandler(PointRow pointRow, String ownerName) {
        this.pointRow = pointRow;
        this.ownerName = ownerName;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().info("Drive item backup is not available: \"{}\", point \"{}\"", ownerName, pointRow.getId());
    }
}
