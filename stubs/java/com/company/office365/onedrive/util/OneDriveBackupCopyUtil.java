// Stand-in for the sibling OneDrive module's backup copy helpers (copy no drive items).
package com.company.office365.onedrive.util;

import com.company.core.dao.model.PointRow;
import com.company.core.util.CopyHolder;
import com.company.office365.onedrive.data.OneDriveSessionFactory;

import java.util.concurrent.BlockingQueue;

public final class OneDriveBackupCopyUtil {

    private OneDriveBackupCopyUtil() {
    }

    /**
     * Queues the point's drive item rows with their files for the copy. The stand-in only logs.
     */
    public static void processDriveItemRowRows(PointRow pointRow, OneDriveSessionFactory<?, ?> sessionFactory, BlockingQueue<CopyHolder> holders) {
        sessionFactory.info("Drive item copy is not available: point \"{}\"", pointRow.getId());
    }

    /**
     * Reports the inherited drive item files as unchanged. The stand-in only logs.
     */
    public static void processIncrementalDriveItemRowBlobs(PointRow pointRow, OneDriveSessionFactory<?, ?> sessionFactory) {
        sessionFactory.info("Drive item incremental copy is not available: point \"{}\"", pointRow.getId());
    }
}
