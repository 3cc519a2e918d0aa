// Stand-in for the sibling Outlook module's session factory: the user, mailbox and OneNote counters.
package com.company.office365.outlook.data;

import com.company.core.data.DetailedInfo;
import com.company.core.data.SessionFactory;
import com.company.office365.outlook.dao.OutlookDaoFactory;
import com.company.office365.outlook.gate.OutlookGateFactory;
import com.company.product.api.plugin.features.job.JobConstants.EXECUTION_LOGICAL_STEP;
import com.company.util.resources.SharedResourcesProducer;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.Map;

public class OutlookSessionFactory<D extends OutlookDaoFactory, G extends OutlookGateFactory> extends SessionFactory<D, G> {

    private final DetailedInfo detailedUsers = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_USER_DATA);
    private final DetailedInfo detailedMailFolders = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_FOLDER_STRUCTURE);
    private final DetailedInfo detailedContactFolders = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_FOLDER_STRUCTURE);
    private final DetailedInfo detailedCalendarFolders = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_FOLDER_STRUCTURE);
    private final DetailedInfo detailedMessages = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_PROCESS_CONTENT);
    private final DetailedInfo detailedContacts = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_PROCESS_CONTENT);
    private final DetailedInfo detailedCalendars = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_PROCESS_CONTENT);
    private final DetailedInfo detailedNotebooks = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_PROCESS_CONTENT);
    private final DetailedInfo detailedSections = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_PROCESS_CONTENT);
    private final DetailedInfo detailedPages = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_PROCESS_CONTENT);
    private final DetailedInfo detailedResources = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_ATTACHMENT);
    private final DetailedInfo detailedMessageAttachments = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_ATTACHMENT);
    private final DetailedInfo detailedContactAttachments = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_ATTACHMENT);
    private final DetailedInfo detailedCalendarAttachments = new DetailedInfo(EXECUTION_LOGICAL_STEP.MAILBOX_BACKUP_ATTACHMENT);

    public OutlookSessionFactory(PrimaryProtocol.Request request, SharedResourcesProducer<PrimaryProtocol.Status> resources) {
        super(request, resources);
    }

    public DetailedInfo getDetailedUsers() {
        return detailedUsers;
    }

    public DetailedInfo getDetailedMailFolders() {
        return detailedMailFolders;
    }

    public DetailedInfo getDetailedContactFolders() {
        return detailedContactFolders;
    }

    public DetailedInfo getDetailedCalendarFolders() {
        return detailedCalendarFolders;
    }

    public DetailedInfo getDetailedMessages() {
        return detailedMessages;
    }

    public DetailedInfo getDetailedContacts() {
        return detailedContacts;
    }

    public DetailedInfo getDetailedCalendars() {
        return detailedCalendars;
    }

    public DetailedInfo getDetailedNotebooks() {
        return detailedNotebooks;
    }

    public DetailedInfo getDetailedSections() {
        return detailedSections;
    }

    public DetailedInfo getDetailedPages() {
        return detailedPages;
    }

    public DetailedInfo getDetailedResources() {
        return detailedResources;
    }

    public DetailedInfo getDetailedMessageAttachments() {
        return detailedMessageAttachments;
    }

    public DetailedInfo getDetailedContactAttachments() {
        return detailedContactAttachments;
    }

    public DetailedInfo getDetailedCalendarAttachments() {
        return detailedCalendarAttachments;
    }

    @Override
    protected void fillBackupDetails(Map<String, Object> details) {
        super.fillBackupDetails(details);
        fillBackupDetails(details, "cnt_usr", detailedUsers);
        fillBackupDetails(details, "cnt_mfd", detailedMailFolders);
        fillBackupDetails(details, "cnt_cfd", detailedContactFolders);
        fillBackupDetails(details, "cnt_efd", detailedCalendarFolders);
        fillBackupDetails(details, "cnt_msg", detailedMessages);
        fillBackupDetails(details, "cnt_cnt", detailedContacts);
        fillBackupDetails(details, "cnt_evt", detailedCalendars);
        fillBackupDetails(details, "cnt_nbk", detailedNotebooks);
        fillBackupDetails(details, "cnt_sct", detailedSections);
        fillBackupDetails(details, "cnt_pgs", detailedPages);
        fillBackupDetails(details, "cnt_res", detailedResources);
        fillBackupDetails(details, "cnt_msg_att", detailedMessageAttachments);
        fillBackupDetails(details, "cnt_cnt_att", detailedContactAttachments);
        fillBackupDetails(details, "cnt_evt_att", detailedCalendarAttachments);
    }
}
