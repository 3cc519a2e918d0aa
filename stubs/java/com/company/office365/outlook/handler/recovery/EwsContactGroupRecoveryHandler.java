// Stand-in for the sibling Outlook module's EWS contact group recovery: a whole feature of that module, so it logs what it was asked and restores nothing.
package com.company.office365.outlook.handler.recovery;

import com.company.office365.outlook.dao.model.ContactRow;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.data.OutlookSessionFactory;

import java.util.List;

import microsoft.exchange.webservices.data.core.service.item.ContactGroup;

public final class EwsContactGroupRecoveryHandler {

    private EwsContactGroupRecoveryHandler() {
    }

    public static void restoreContactGroupMembers(OutlookSessionFactory<?, ?> sessionFactory, UserRow userRow, FolderRow groupRow,
            ContactGroup targetGroup, List<ContactRow> contactRows) {
        sessionFactory.info("Stand-in: recovery of {} members of contact group \"{}\" skipped", contactRows.size(),
                groupRow.getDisplayName());
    }
}
