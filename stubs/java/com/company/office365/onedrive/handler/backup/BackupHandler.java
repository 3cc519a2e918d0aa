// Stand-in for the sibling OneDrive module's backup handler: its point attributes (writes none).
package com.company.office365.onedrive.handler.backup;

import com.company.core.dao.model.PointRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;

public final class BackupHandler {

    private BackupHandler() {
    }

    /**
     * Stores the drive item counters as attributes of the point. The stand-in only logs.
     */
    public static void createPointAttributes(PointRow pointRow, OneDriveSessionFactory<?, ?> sessionFactory) {
        sessionFactory.info("Drive point attributes are not available: point \"{}\"", pointRow.getId());
    }
}
