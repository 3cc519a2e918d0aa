// Stand-in for the sibling OneDrive module's open handler: the drives stored for the source point.
package com.company.office365.onedrive.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.util.RepositoryUtil;
import com.company.office365.onedrive.dao.DriveDao;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;

import java.util.Objects;

public final class OpenHandler {

    private OpenHandler() {
    }

    /**
     * One entry per drive that the source point holds (itself or through the points it inherits
     * from) and not deleted there, its id being the drive row's vid.
     */
    public static JavaProtocol.Office365Info.OneDriveInfo getDriveRow(OneDriveSessionFactory<?, ?> sessionFactory) {
        PointRow pointRow = RepositoryUtil.getSourceSavepoint(sessionFactory);
        JavaProtocol.Office365Info.OneDriveInfo.Builder builder = JavaProtocol.Office365Info.OneDriveInfo.newBuilder();
        for (DriveRow driveRow : sessionFactory.getDaoFactory().getDriveDao().getRecursiveFull(pointRow, DriveDao.EMPTY_CRITERIA)) {
            if (!Objects.equals(driveRow.getStatus(), Status.DELETE)) {
                builder.addDrive(JavaProtocol.Office365Info.DriveItem.newBuilder().setId(driveRow.toVid()));
            }
        }
        return builder.build();
    }
}
