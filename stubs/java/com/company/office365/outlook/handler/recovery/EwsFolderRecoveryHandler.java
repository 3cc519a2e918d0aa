// Stand-in for the sibling Outlook module's EWS folder recovery: a whole feature of that module, so it logs what it was asked and restores nothing.
package com.company.office365.outlook.handler.recovery;

import com.company.core.dao.model.PointRow;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.data.OutlookSessionFactory;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentMap;

import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.ContactGroup;

/**
 * Neither method records a recovered folder, so items addressed below a folder find no target.
 */
public final class EwsFolderRecoveryHandler {

    private EwsFolderRecoveryHandler() {
    }

    public static void recoveryContainer(OutlookSessionFactory<?, ?> sessionFactory, String targetMailbox, UserRow userRow,
            PointRow pointRow, List<String> allPointIds, FolderRow folderRow, ConcurrentMap<String, Folder> recoveredFolders,
            ConcurrentMap<String, ContactGroup> recoveredContactGroups, BlockingQueue<ConcurrentHandler> queue,
            boolean lastItem) {
        sessionFactory.info("Stand-in: recovery of folder \"{}\" into \"{}\" skipped", folderRow.getDisplayName(), targetMailbox);
    }

    public static void restoreFolderRecursive(OutlookSessionFactory<?, ?> sessionFactory, String targetMailbox, UserRow userRow,
            PointRow pointRow, List<String> allPointIds, FolderRow parentRow, ConcurrentMap<String, Folder> recoveredFolders,
            ConcurrentMap<String, ContactGroup> recoveredContactGroups, BlockingQueue<ConcurrentHandler> queue) {
        sessionFactory.info("Stand-in: recovery of the mailbox folders of point \"{}\" into \"{}\" skipped", pointRow.getId(),
                targetMailbox);
    }
}
