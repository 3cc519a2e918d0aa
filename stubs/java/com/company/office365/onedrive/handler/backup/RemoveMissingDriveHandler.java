// Stand-in for the sibling OneDrive module's removal of drives gone from the service (removes nothing).
package com.company.office365.onedrive.handler.backup;

import com.company.core.dao.model.PointRow;
import com.company.core.handler.AbstractVoidHandler;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;

import java.util.List;

public class RemoveMissingDriveHandler extends AbstractVoidHandler<OneDriveSessionFactory<?, ?>> {

    private final PointRow pointRow;
    private final List<DriveRow> driveRows;

    /**
     * @param driveRows the drives still present; stored drives not among them count as removed
     */
    public RemoveMissingDriveHandler(PointRow pointRow, List<DriveRow> driveRows) {
        this.pointRow = pointRow;
        this.driveRows = driveRows;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().info("Removing missing drives is not available: {} present drive(s), point \"{}\"", driveRows.size(),
                                 pointRow.getId());
    }
}
