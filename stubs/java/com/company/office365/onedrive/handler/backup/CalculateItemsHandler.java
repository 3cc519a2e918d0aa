// Stand-in for the sibling OneDrive module's drive size calculation (adds nothing to the total).
package com.company.office365.onedrive.handler.backup;

import com.company.core.handler.AbstractVoidHandler;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;

public class CalculateItemsHandler extends AbstractVoidHandler<OneDriveSessionFactory<?, ?>> {

    private final DriveRow driveRow;

    public CalculateItemsHandler(DriveRow driveRow) {
        this.driveRow = driveRow;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().info("Drive item size calculation is not available: drive \"{}\"", driveRow.getExternalId());
    }
}
