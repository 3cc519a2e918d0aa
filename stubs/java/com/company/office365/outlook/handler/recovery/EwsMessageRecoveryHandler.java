// Stand-in for the sibling Outlook module's EWS message recovery: a whole feature of that module, so it logs what it was asked and restores nothing.
package com.company.office365.outlook.handler.recovery;

import com.company.core.handler.VoidHandler;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.data.OutlookSessionFactory;

import microsoft.exchange.webservices.data.property.complex.FolderId;

public class EwsMessageRecoveryHandler extends VoidHandler<OutlookSessionFactory<?, ?>> implements ConcurrentHandler {

    private final String targetMailbox;
    private final MessageRow row;

    public EwsMessageRecoveryHandler(String targetMailbox, UserRow userRow, FolderRow sourceFolderRow, FolderId targetFolderId, MessageRow row) {
        this.targetMailbox = targetMailbox;
        this.row = row;
    }

    @Override
    public void executeConcurrentProcess() {
        getSessionFactory().info("Stand-in: recovery of message \"{}\" into \"{}\" skipped", row.getId(), targetMailbox);
    }
}
