// Stand-in for the sibling Outlook module's EWS calendar event recovery: a whole feature of that module, so it logs what it was asked and restores nothing.
package com.company.office365.outlook.handler.recovery;

import com.company.core.handler.VoidHandler;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.CalendarRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.data.OutlookSessionFactory;

import microsoft.exchange.webservices.data.property.complex.FolderId;

public class EwsCalendarRecoveryHandler extends VoidHandler<OutlookSessionFactory<?, ?>> implements ConcurrentHandler {

    private final String targetMailbox;
    private final CalendarRow row;

    public EwsCalendarRecoveryHandler(String targetMailbox, UserRow userRow, FolderRow sourceFolderRow, FolderId targetFolderId, CalendarRow row) {
        this.targetMailbox = targetMailbox;
        this.row = row;
    }

    @Override
    public void executeConcurrentProcess() {
        getSessionFactory().info("Stand-in: recovery of calendar event \"{}\" into \"{}\" skipped", row.getId(), targetMailbox);
    }
}
