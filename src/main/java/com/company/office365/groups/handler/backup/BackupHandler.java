/*
 * Backs up one Microsoft 365 group. It checks the app permissions, resolves the group and one
 * member account, and collects the mailbox folders to read. It then sizes the job, runs child
 * handlers for the group's data, and writes count attributes on the backup point. getBackupItem
 * must run before getBackupSize and backupItems, because it sets memberRow and caches the folder
 * id list under FOLDER_IDS_2_PROCESS, and both of those methods read them back. hasPermissions
 * sets cached value 128, which backupItems reads to decide whether OneNote runs. Drive work
 * happens only when bit 0x2000 of the request flags is set; getDriveRow checks this for both the
 * size step and the backup step.
 */
package com.company.office365.groups.handler.backup;

import com.company.core.dao.model.PointAttributeRow;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.AttributeCode;
import com.company.core.dao.model.data.Status;
import com.company.core.data.GrantType;
import com.company.core.gate.OAuth2Gate;
import com.company.core.gate.model.TokenInfo;
import com.company.core.handler.AbstractBackupHandler;
import com.company.core.util.BackupUtil;
import com.company.core.util.ProtobufUtil;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.SessionUtil;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupType;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.handler.CalculateItemsHandler;
import com.company.office365.groups.handler.DeleteBackupHandler;
import com.company.office365.groups.handler.ObtainGroupHandler;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.onedrive.dao.model.DriveRelationship;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.gate.model.item.Drive;
import com.company.office365.onedrive.handler.ObtainDriveHandler;
import com.company.office365.onedrive.handler.backup.DriveBackupHandler;
import com.company.office365.onedrive.handler.backup.DriveItemDeltaBackupHandler;
import com.company.office365.onedrive.handler.backup.RemoveMissingDriveHandler;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.handler.backup.BackupOneNoteHandler;
import com.company.office365.outlook.handler.backup.EwsComplexBackupHandler;
import com.company.office365.outlook.util.EwsUtil;
import com.company.office365.util.Office365Util;
import com.company.product.dao.data.Condition;
import com.company.product.exception.CommonException;
import com.company.product.row.IndexDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.Mailbox;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FolderView;

public class BackupHandler extends AbstractBackupHandler<Void, GroupsSessionFactory<?, ?>, GroupRow> {

    /**
     * Cache key shared between getBackupItem, which writes the folder id list, and getBackupSize
     * and backupItems, which read it back with peekCachedValue; all three must use the same key.
     */
    private static final String FOLDER_IDS_2_PROCESS = "FolderIds2Process";

    /**
     * Folders whose display name is in this list are never added. List.contains matches the exact,
     * case-sensitive string, so "sent items" would not be skipped.
     */
    private static final List<String> IGNORED_FOLDER_NAMES = Stream.of("Archive", "Calendar", "Contacts", "Conversation Action Settings",
                                                                    "Conversation History", "Drafts", "ExternalContacts", "Files",
                                                                    "Journal", "Junk Email", "Notes", "Outbox", "PersonMetadata", "Sent Items",
                                                                    "Tasks", "Yammer Root")
        .collect(Collectors.toList());

    /**
     * Null until getBackupItem assigns it. It is the account used to open the EWS service, and the
     * same row is later handed to the mailbox count and EWS backup child handlers.
     */
    private UserRow memberRow;

    public BackupHandler() {
        super(new DeleteBackupHandler());
    }

    @Override
    protected boolean hasPermissions(GroupsSessionFactory<?, ?> sessionFactory) {
        // Sets cached flag 128 to true on every permission check, which passes only with a notes
        // permission. The size step turns it off when OneNote has too many items; backupItems runs
        // the OneNote backup only when this value reads true.
        getSessionFactory().putCachedValue(128, true);
        OAuth2Gate<TokenInfo> oAuth2Gate = sessionFactory.getGateFactory().getOAuth2Gate();
        // The EWS token is fetched with client credentials and checked for full_access_as_app.
        // Because && short-circuits, the Graph permission checks run only when that passes, and
        // all four conditions must hold for the method to return true.
        String ewsToken = oAuth2Gate.authorizationToken(false, EwsUtil.getPsResource(), GrantType.CLIENT_CREDENTIALS);
        return oAuth2Gate.hasPermissions(ewsToken, "full_access_as_app") && oAuth2Gate.hasPermission("Notes.Read.All", "Notes.ReadWrite.All")
               && oAuth2Gate.hasPermission("Files.ReadWrite.All") && oAuth2Gate.hasPermission("Group.ReadWrite.All");
    }

    @Override
    protected GroupRow getBackupItem(GroupsSessionFactory<?, ?> sessionFactory) {
        // The group id is the first (index 0) source mailbox in the request.
        String groupId = ProtobufUtil.getSourceOffice365Mailbox(sessionFactory, 0);
        GroupRow groupRow = handleChild(new ObtainGroupHandler(groupId));
        GroupType type = GroupsUtil.getGroupType(groupRow);
        // Only Microsoft 365 groups go on; any other type throws an unsupported exception whose
        // message names the type.
        if (!Objects.equals(GroupType.MICROSOFT_365, type)) {
            throw CommonException.unsupported(String.format("group type \"%s\"", type));
        }
        // Any one user of the group is picked and stored in the field for the later steps.
        memberRow = GroupsUtil.getAnyGroupUser(sessionFactory, groupRow.getExternalId());
        // Well-known folder ids for the group mailbox, used below to keep those folders out of the
        // list.
        List<FolderId> wellKnownFolderWithIds = EwsUtil.getWellKnownFolderWithIds(sessionFactory, memberRow, groupRow.getMail());
        // Requested as an extra property so that the loaded property definitions of each folder
        // show whether the folder carries it.
        ExtendedPropertyDefinition hasRulesProp = new ExtendedPropertyDefinition(26170, MapiPropertyType.Boolean);
        List<FolderId> folderIds2Process = new ArrayList<>();
        // Inbox and Deleted Items are seeded before the search. They stay in the list even when
        // the folder search below fails.
        folderIds2Process.add(EwsUtil.getFolderIdLinkedToMailbox(groupRow.getMail(), WellKnownFolderName.Inbox));
        folderIds2Process.add(EwsUtil.getFolderIdLinkedToMailbox(groupRow.getMail(), WellKnownFolderName.DeletedItems));
        try (ExchangeService exchangeService = EwsUtil.getEwsService(sessionFactory, memberRow)) {
            // Pages of at most 100 folders; the view's offset is moved by hand inside the loop.
            FolderView folderView = new FolderView(100);
            folderView.setPropertySet(new PropertySet(PropertySet.getFirstClassProperties().getBasePropertySet(), hasRulesProp));
            FindFoldersResults folders;
            do {
                // Get the subfolders of the mailbox root folder, page by page.
                folders = exchangeService.findFolders(new FolderId(WellKnownFolderName.MsgFolderRoot, new Mailbox(groupRow.getMail())),
                                                      folderView);
                for (Folder folder : folders.getFolders()) {
                    FolderId folderId = folder.getId();
                    // A folder is added only when all three tests pass: its name is not ignored,
                    // it is not a well-known folder, and the extended property was not loaded. For
                    // example, a plain "Projects" folder is added, while "Sent Items" is dropped
                    // by name.
                    if (!IGNORED_FOLDER_NAMES.contains(folder.getDisplayName()) && !wellKnownFolderWithIds.contains(folderId)
                        && !folder.getLoadedPropertyDefinitions().contains(hasRulesProp)) {
                        folderIds2Process.add(folderId);
                    }
                    // The offset grows by one per returned folder, so after a full first page of
                    // 100 the next request starts at offset 100.
                    folderView.setOffset(folderView.getOffset() + 1);
                }
            } while (folders.isMoreAvailable());
        } catch (Exception ex) {
            // Any failure while opening the service or listing folders is swallowed. The cached
            // list then holds whatever was collected so far, at least Inbox and Deleted Items. The
            // service is closed by try-with-resources either way.
            CommonException.ignore(ex);
        }
        // Cached for getBackupSize and backupItems, which both pass the same list to their child
        // handlers.
        sessionFactory.putCachedValue(FOLDER_IDS_2_PROCESS, folderIds2Process);
        return groupRow;
    }

    @Override
    protected String getBackupName(GroupsSessionFactory<?, ?> sessionFactory, GroupRow groupRow) {
        return groupRow.getDisplayName();
    }

    @Override
    protected String getPointName(GroupsSessionFactory<?, ?> sessionFactory, GroupRow groupRow) {
        return groupRow.getExternalId();
    }

    @Override
    protected Long getBackupSize(GroupsSessionFactory<?, ?> sessionFactory, GroupRow groupRow) {
        // Uses the folder list and memberRow set by getBackupItem, so this step depends on that
        // one having run.
        handleChild(new CalculateItemsHandler(groupRow, sessionFactory.peekCachedValue(FOLDER_IDS_2_PROCESS), memberRow));
        if (!Objects.equals(GroupType.DISTRIBUTION, GroupsUtil.getGroupType(groupRow))) {
            // Passing true makes the "Skip backup drive files" message appear during sizing.
            // backupItems passes false, so the message is not logged twice.
            DriveRow driveRow = getDriveRow(groupRow, true);
            if (Objects.nonNull(driveRow)) {
                // The fully qualified name selects the OneDrive item counter, not the groups
                // CalculateItemsHandler imported above.
                handleChild(new com.company.office365.onedrive.handler.backup.CalculateItemsHandler(driveRow));
            }
        }
        // Returns whatever total the session factory holds after the child handlers have run;
        // nothing is summed here.
        return sessionFactory.getTotalSize().get();
    }

    /**
     * Writes the count attributes of the finished point. DRIVE_COUNT comes from the drive saved
     * counter and DRIVE_COUNT_FULL from the processed counter. MAIL_MESSAGE_COUNT comes from the
     * message saved counter, while MAIL_MESSAGE_COUNT_FULL is counted from the message table.
     */
    @SuppressWarnings("rawtypes")
    protected void createPointAttributes(PointRow pointRow) {
        // Only for synthetic backups are the message and attachment item counts acquired before
        // the attributes are built.
        if (BackupUtil.isSyntheticType(getSessionFactory())) {
            SessionUtil.acquireItemsCount(getSessionFactory().getDetailedMessages());
            SessionUtil.acquireItemsCount(getSessionFactory().getDetailedMessageAttachments());
        }
        // Drive and file attributes are written by the OneDrive handler's static method on this
        // same session.
        com.company.office365.onedrive.handler.backup.BackupHandler.createPointAttributes(pointRow,
                                                                                          getSessionFactory());
        PointAttributeRow pointDriveAttributeRow = RepositoryUtil.createLongPointAttribute(getSessionFactory(), pointRow, AttributeCode.DRIVE_COUNT,
                                                                                           getSessionFactory().getDetailedDrives()
                                                                                               .getSavedCount()
                                                                                               .get());
        getSessionFactory().getDaoFactory().getPointAttributeDao().save(pointDriveAttributeRow);
        PointAttributeRow pointDriveFullAttributeRow = RepositoryUtil.createLongPointAttribute(getSessionFactory(), pointRow,
                                                                                               AttributeCode.DRIVE_COUNT_FULL,
                                                                                               getSessionFactory().getDetailedDrives()
                                                                                                   .getProcessedCount()
                                                                                                   .get());
        getSessionFactory().getDaoFactory().getPointAttributeDao().save(pointDriveFullAttributeRow);

        PointAttributeRow pointPostAttributeRow = RepositoryUtil.createLongPointAttribute(getSessionFactory(), pointRow,
                                                                                           AttributeCode.MAIL_MESSAGE_COUNT,
                                                                                           getSessionFactory().getDetailedMessages()
                                                                                               .getSavedCount()
                                                                                               .get());
        getSessionFactory().getDaoFactory().getPointAttributeDao().save(pointPostAttributeRow);
        // The full message count is a DAO count, not a session counter. It is filtered on column
        // 22 by the status condition and on column 20 by the ids returned for this point by
        // getAllParentIds.
        List<String> allPointIds = getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId());
        MessageRow messageFilter = new MessageRow();
        messageFilter.setColumnValue(22, Condition.create(Status.DELETE));
        messageFilter.setColumnValue(20, allPointIds);
        long countAllAliveMessages = getSessionFactory().getDaoFactory().getMessageDao().getRecursiveCount(messageFilter);
        PointAttributeRow pointPostFullAttributeRow = RepositoryUtil.createLongPointAttribute(getSessionFactory(), pointRow,
                                                                                               AttributeCode.MAIL_MESSAGE_COUNT_FULL,
                                                                                               countAllAliveMessages);
        getSessionFactory().getDaoFactory().getPointAttributeDao().save(pointPostFullAttributeRow);
    }

    private DriveRow getDriveRow(GroupRow groupRow, boolean log) {
        int flags = ProtobufUtil.getRequestFlags(getSessionFactory());
        // Drive backup depends on bit 0x2000 of the request flags. For example, flags 0x2001
        // enable it, while 0x0001 gives null here.
        boolean backupDriveFlagEnabled = 0 != (flags & 0x2000);
        if (!backupDriveFlagEnabled) {
            if (log) {
                getSessionFactory().info("Skip backup drive files");
            }
            return null;
        }
        // Graph path built from the group's external id; for an id "abc" it is "groups/abc/drive".
        Drive drive = getSessionFactory().getGateFactory().getDriveGate().get(
            Office365Util.createCriteriaV1(String.join("/", "groups", groupRow.getExternalId(), "drive")));
        DriveRow driveRow = handleChild(new ObtainDriveHandler(drive.getId()));
        // The obtained drive row is marked as belonging to a group before it is returned.
        driveRow.setRelationship(DriveRelationship.GROUP);
        return driveRow;
    }

    @Override
    protected void backupItems(GroupsSessionFactory<?, ?> sessionFactory, PointRow pointRow, GroupRow groupRow) {
        // Group and member data are backed up first; plans, buckets and tasks follow in that order
        // unless planning is disabled.
        handleChild(new BackupGroupHandler(pointRow, groupRow));
        handleChild(new BackupGroupMemberHandler(pointRow, groupRow));
        if (!GroupsUtil.PLAN_DISABLED) {
            handleChild(new BackupPlanHandler(pointRow));
            handleChild(new BackupBucketHandler(pointRow));
            handleChild(new BackupTaskHandler(pointRow));
        }
        if (!Objects.equals(GroupType.DISTRIBUTION, GroupsUtil.getGroupType(groupRow))) {
            UserRow userFilter = new UserRow();
            // Reads the user rows stored under the ids returned for this point by getAllParentIds.
            userFilter.setColumnValue(IndexDefinition.POINT_ID, sessionFactory.getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
            List<UserRow> userRows = sessionFactory.getDaoFactory().getUserDao().getRows(userFilter);
            // Keeps only users whose type is null.
            userRows.removeIf(userRow -> Objects.nonNull(userRow.getType()));
            // Of the remaining users, the one with the largest id is handed to the EWS backup
            // together with memberRow and the cached folder list. At least one user must remain,
            // since get() on an empty max throws NoSuchElementException.
            handleChild(new EwsComplexBackupHandler(pointRow, memberRow, userRows.stream().max(Comparator.comparing(UserRow::getId)).get(),
                                                    sessionFactory.peekCachedValue(FOLDER_IDS_2_PROCESS)));

            // log is false here because the skip message was already written while sizing.
            DriveRow driveRow = getDriveRow(groupRow, false);
            if (Objects.nonNull(driveRow)) {
                handleChild(new DriveBackupHandler(pointRow, driveRow));
                handleChild(new DriveItemDeltaBackupHandler(pointRow, groupRow.getDisplayName()));
            } else {
                // Without a drive, the drive cleanup handler runs with an empty list instead of
                // the drive backup.
                handleChild(new RemoveMissingDriveHandler(pointRow, Collections.emptyList()));
            }

            // Reads the flag that hasPermissions set to true.
            if (sessionFactory.<Boolean>peekCachedValue(128)) {
                handleChild(new BackupOneNoteHandler(pointRow, "groups", 17,
                                                     0, 1, sessionFactory.getDaoFactory().getGroupDao()));
            }
        }
    }

    @Override
    protected void logBackupDetails(GroupsSessionFactory<?, ?> sessionFactory, GroupRow groupRow) {
        // Group, attachment and user counters are logged for every group; the rest only for
        // non-distribution groups.
        logDetails("Groups", sessionFactory.getDetailedGroups());
        logDetails("Group attachments", sessionFactory.getDetailedGroupAttachments());
        logDetails("Users", sessionFactory.getDetailedUsers());
        if (!Objects.equals(GroupType.DISTRIBUTION, GroupsUtil.getGroupType(groupRow))) {
            logDetails("Message folders", sessionFactory.getDetailedMailFolders());
            logDetails("Message items", sessionFactory.getDetailedMessages());
            logDetails("Message attachments", sessionFactory.getDetailedMessageAttachments());
            logDetails("Contact folders", sessionFactory.getDetailedContactFolders());
            logDetails("Contact items", sessionFactory.getDetailedContacts());
            logDetails("Contact attachments", sessionFactory.getDetailedContactAttachments());
            logDetails("Calendar folders", sessionFactory.getDetailedCalendarFolders());
            logDetails("Calendar items", sessionFactory.getDetailedCalendars());
            logDetails("Calendar attachments", sessionFactory.getDetailedCalendarAttachments());
            logDetails("Plans", sessionFactory.getDetailedPlans());
            logDetails("Buckets", sessionFactory.getDetailedBuckets());
            logDetails("Tasks", sessionFactory.getDetailedTasks());
            logDetails("Notebooks", sessionFactory.getDetailedNotebooks());
            logDetails("Sections", sessionFactory.getDetailedSections());
            logDetails("Pages", sessionFactory.getDetailedPages());
            logDetails("Resources", sessionFactory.getDetailedResources());
            logDetails("Folders", sessionFactory.getDetailedFolders());
            logDetails("Files", sessionFactory.getDetailedFiles());
        }
    }
}
