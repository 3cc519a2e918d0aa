// Stand-in for the sibling Outlook module's EWS contact recovery: a whole feature of that module, so it logs what it was asked and restores nothing.
package com.company.office365.outlook.handler.recovery;

import com.company.core.handler.VoidHandler;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.ContactRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.data.OutlookSessionFactory;

import microsoft.exchange.webservices.data.property.complex.FolderId;

public class EwsContactRecoveryHandler extends VoidHandler<OutlookSessionFactory<?, ?>> implements ConcurrentHandler {

    private final String targetMailbox;
    private final ContactRow row;

    public EwsContactRecoveryHandler(String targetMailbox, UserRow userRow, FolderRow sourceFolderRow, FolderId targetFolderId, ContactRow row) {
        this.targetMailbox = targetMailbox;
        this.row = row;
    }

    @Override
    public void executeConcurrentProcess() {
        getSessionFactory().info("Stand-in: recovery of contact \"{}\" into \"{}\" skipped", row.getId(), targetMailbox);
    }
}
