// Stand-in for the sibling OneDrive module's handler that turns a drive into a drive row.
package com.company.office365.onedrive.handler;

import com.company.core.handler.AbstractHandler;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.company.product.exception.CommonException;
import com.company.product.util.StringUtils;

/**
 * Builds the row of the drive with the given id; the caller sets the relationship.
 */
public class ObtainDriveHandler extends AbstractHandler<DriveRow, OneDriveSessionFactory<?, ?>> {

    private final String driveId;

    public ObtainDriveHandler(String driveId) {
        this.driveId = driveId;
    }

    @Override
    protected DriveRow doHandle() {
        if (StringUtils.isEmpty(driveId)) {
            throw CommonException.build("Drive id is empty");
        }
        getSessionFactory().info("Received drive \"{}\"", driveId);
        DriveRow driveRow = new DriveRow();
        driveRow.setExternalId(driveId);
        return driveRow;
    }
}
