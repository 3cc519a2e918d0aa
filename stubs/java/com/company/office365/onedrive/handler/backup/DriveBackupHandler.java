// Stand-in for the sibling OneDrive module's drive backup: saves the drive row in the point.
package com.company.office365.onedrive.handler.backup;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.handler.AbstractVoidHandler;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.company.product.util.RowUtils;

public class DriveBackupHandler extends AbstractVoidHandler<OneDriveSessionFactory<?, ?>> {

    private static final int[] CHECKSUM_INDEXES = {DriveRow.EXTERNAL_ID_INDEX, DriveRow.RELATIONSHIP_INDEX};

    private final PointRow pointRow;
    private final DriveRow driveRow;

    public DriveBackupHandler(PointRow pointRow, DriveRow driveRow) {
        this.pointRow = pointRow;
        this.driveRow = driveRow;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().getDetailedDrives().started();
        try {
            driveRow.setStatus(Status.ACTIVE);
            driveRow.setPointId(pointRow.getId());
            driveRow.generateId(getSessionFactory());
            driveRow.setChecksum(RowUtils.checksum(driveRow, CHECKSUM_INDEXES));
            getSessionFactory().getDaoFactory().getDriveDao().save(driveRow);
            getSessionFactory().info("Saved drive \"{}\"", driveRow.getExternalId());
            getSessionFactory().getDetailedDrives().getProcessedCount().incrementAndGet();
            getSessionFactory().getDetailedDrives().getSavedCount().incrementAndGet();
        } finally {
            getSessionFactory().getDetailedDrives().finished();
        }
    }
}
