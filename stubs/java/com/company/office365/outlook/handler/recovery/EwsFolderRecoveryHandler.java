// Stand-in for the sibling Outlook module's EWS folder recovery: a whole feature of that module, so it logs what it was asked and restores nothing.
package com.company.office365.outlook.handler.recovery;

import com.company.core.dao.model.PointRow;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.product.exception.CommonException;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.ContactGroup;

/**
 * Nothing is created in the target mailbox. {@link #recoveryContainer} records an unsaved folder
 * (without id) as the folder's target, so that the items addressed below it reach their own
 * stand-ins.
 */
public final class EwsFolderRecoveryHandler {

    private EwsFolderRecoveryHandler() {
    }

    public static void recoveryContainer(OutlookSessionFactory<?, ?> sessionFactory, String targetMailbox, UserRow userRow,
            PointRow pointRow, List<String> allPointIds, FolderRow folderRow, ConcurrentMap<String, Folder> recoveredFolders,
            ConcurrentMap<String, ContactGroup> recoveredContactGroups, BlockingQueue<ConcurrentHandler> queue,
            boolean lastItem) {
        sessionFactory.info("Stand-in: recovery of folder \"{}\" into \"{}\" skipped", folderRow.getDisplayName(), targetMailbox);
        try (ExchangeService service = new ExchangeService()) {
            recoveredFolders.put(folderRow.getId(), new Folder(service));
        } catch (Exception ex) {
            throw CommonException.build(ex);
        }
    }

    public static void restoreFolderRecursive(OutlookSessionFactory<?, ?> sessionFactory, String targetMailbox, UserRow userRow,
            PointRow pointRow, List<String> allPointIds, FolderRow parentRow, ConcurrentMap<String, Folder> recoveredFolders,
            ConcurrentMap<String, ContactGroup> recoveredContactGroups, BlockingQueue<ConcurrentHandler> queue) {
        sessionFactory.info("Stand-in: recovery of the mailbox folders of point \"{}\" into \"{}\" skipped", pointRow.getId(),
                targetMailbox);
    }
}
