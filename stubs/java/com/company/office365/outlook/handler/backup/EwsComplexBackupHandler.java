// Stand-in for the sibling Outlook module's EWS mailbox backup: saves one folder row per folder it is handed, and no items.
package com.company.office365.outlook.handler.backup;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.handler.AbstractVoidHandler;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.dao.model.data.FolderType;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.office365.outlook.util.EwsUtil;
import com.company.product.util.RowUtils;

import java.util.List;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.property.complex.FolderId;

/**
 * Binds each folder through the member's EWS service and saves it as a top mail folder of the
 * mailbox user row for the point; a folder that cannot be bound is logged and skipped.
 */
public class EwsComplexBackupHandler extends AbstractVoidHandler<OutlookSessionFactory<?, ?>> {

    private final PointRow pointRow;
    private final UserRow memberRow;
    private final UserRow userRow;
    private final List<FolderId> folderIds;

    public EwsComplexBackupHandler(PointRow pointRow, UserRow memberRow, UserRow userRow, List<FolderId> folderIds) {
        this.pointRow = pointRow;
        this.memberRow = memberRow;
        this.userRow = userRow;
        this.folderIds = folderIds;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().info("Stand-in: EWS backup of {} folders of \"{}\" saves the folders only", folderIds.size(),
                userRow.getMail());
        getSessionFactory().getDetailedMailFolders().started();
        try (ExchangeService service = EwsUtil.getEwsService(getSessionFactory(), memberRow)) {
            for (FolderId folderId : folderIds) {
                getSessionFactory().isAborted();
                try {
                    save(service.bindToFolder(folderId, PropertySet.getFirstClassProperties()));
                } catch (Exception ex) {
                    getSessionFactory().warn("Skip folder {}: {}", folderId, ex.getMessage());
                }
            }
        } finally {
            getSessionFactory().getDetailedMailFolders().finished();
        }
    }

    private void save(Folder folder) throws Exception {
        FolderRow row = new FolderRow();
        row.generateId(getSessionFactory());
        row.setExternalId(EwsUtil.convertToMsGraphFormat(folder.getId().getUniqueId()));
        row.setDisplayName(folder.getDisplayName());
        row.setType(FolderType.MAIL);
        row.setItemCount((long) folder.getTotalCount());
        row.setFolderClass(folder.getFolderClass());
        row.setPointId(pointRow.getId());
        row.setStatus(Status.ACTIVE);
        row.setChecksum(RowUtils.checksum(row, 1, 2));
        getSessionFactory().getDaoFactory().getFolderDao().save(row);
        getSessionFactory().getDetailedMailFolders().getProcessedCount().incrementAndGet();
        getSessionFactory().getDetailedMailFolders().getSavedCount().incrementAndGet();
    }
}
