// Stand-in for the sibling OneDrive module's drive item recovery (restores nothing).
package com.company.office365.onedrive.handler.recovery;

import com.company.core.handler.AbstractHandler;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;

import java.util.concurrent.BlockingQueue;

/**
 * Restores one drive item (and, when it is the last item, what lies below it) under the parent
 * item of the target drive, returning the restored item's id. The stand-in logs the request,
 * queues nothing and returns an empty id.
 */
public class RecoveryDriveItemHandler extends AbstractHandler<String, OneDriveSessionFactory<?, ?>> implements ConcurrentHandler {

    private final DriveItemRow driveItemRow;
    private final String driveEidPath;
    private final String parentItemEid;
    private final boolean lastItem;

    public RecoveryDriveItemHandler(DriveItemRow driveItemRow, String driveEidPath, String parentItemEid, boolean lastItem,
                                    BlockingQueue<RecoveryDriveItemHandler> queue) {
        this(driveItemRow, driveEidPath, parentItemEid, lastItem, queue, true);
    }

    public RecoveryDriveItemHandler(DriveItemRow driveItemRow, String driveEidPath, String parentItemEid, boolean lastItem,
                                    BlockingQueue<RecoveryDriveItemHandler> queue, boolean recursive) {
        this.driveItemRow = driveItemRow;
        this.driveEidPath = driveEidPath;
        this.parentItemEid = parentItemEid;
        this.lastItem = lastItem;
    }

    @Override
    protected String doHandle() {
        getSessionFactory().info("Drive item recovery is not available: item \"{}\" to \"{}\" under \"{}\" (last item: {})",
                                 driveItemRow.getId(), driveEidPath, parentItemEid, lastItem);
        return "";
    }

    @Override
    public void executeConcurrentProcess() {
    }
}
