/*
 * Restores a group's backed-up content from a recovery point into a target group. It resolves the
 * target group once, then walks each requested item path and sends each path segment, by its vid
 * prefix, to drive, Outlook/EWS folder, message, contact, calendar, post, planner task or OneNote
 * handling. Drive items and EWS items are offered to two bounded blocking queues, which two pools
 * of ConcurrentHandleProcessor workers drain; the pools start before the walk. The shared finished
 * flag is set after the walk ends, and the handler then waits for both pools. State set up during
 * the walk (target group row and mail, a group user, the inbox id, the drive id) is reused by
 * later segments, and maps of recovered folders, contact groups and drive item ids link child
 * items to the targets made for their parents.
 */
package com.company.office365.groups.handler.recovery;

import com.company.core.ApplicationContextProvider;
import com.company.core.RepositoryProvider;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.data.GrantType;
import com.company.core.gate.OAuth2Gate;
import com.company.core.gate.model.TokenInfo;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.handler.Handler;
import com.company.core.util.ProtobufUtil;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.SessionUtil;
import com.company.core.worker.concurrent.ConcurrentHandleProcessor;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.groups.dao.GroupDao;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.handler.ObtainGroupHandler;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.onedrive.dao.DriveDao;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.gate.model.item.Drive;
import com.company.office365.onedrive.handler.recovery.RecoveryDriveItemHandler;
import com.company.office365.outlook.dao.CalendarDao;
import com.company.office365.outlook.dao.ContactDao;
import com.company.office365.outlook.dao.MessageDao;
import com.company.office365.outlook.dao.model.CalendarRow;
import com.company.office365.outlook.dao.model.ContactRow;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.OneNoteRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.dao.model.data.FolderType;
import com.company.office365.outlook.handler.recovery.EwsCalendarRecoveryHandler;
import com.company.office365.outlook.handler.recovery.EwsContactGroupRecoveryHandler;
import com.company.office365.outlook.handler.recovery.EwsContactRecoveryHandler;
import com.company.office365.outlook.handler.recovery.EwsFolderRecoveryHandler;
import com.company.office365.outlook.handler.recovery.EwsMessageRecoveryHandler;
import com.company.office365.outlook.util.EwsUtil;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.api.plugin.features.itemrestore.data.RecoveryType;
import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.util.QueueUtils;
import com.company.product.util.RowUtils;
import com.company.product.util.StringUtils;
import com.company.product.util.ThreadUtils;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.ContactGroup;
import microsoft.exchange.webservices.data.property.complex.FolderId;

import org.apache.logging.log4j.util.Strings;

/**
 * The path walk runs on the calling thread, and queued items run on pooled workers. init must run
 * before voidHandle, because pointRow and allPointIds are read throughout.
 */
public class RecoveryHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    // ONE DRIVE: static data
    private final int recoveryConcurrentCount = ApplicationContextProvider.getIntProperty("odRecoveryConcurrentCount", 30);

    // ONE DRIVE: item queue management
    private final int recoveryDriveItemQueueCapacity = ApplicationContextProvider.getProperty("group.recovery.file.queue.capacity",
            int.class, 1_000);
    /**
     * Holds at most recoveryDriveItemQueueCapacity (default 1000) pending handlers. Each
     * RecoveryDriveItemHandler created in process is given this queue.
     */
    private final BlockingQueue<RecoveryDriveItemHandler> recoveryDriveItemQueue = new LinkedBlockingQueue<>(recoveryDriveItemQueueCapacity);

    // EWS: static data
    private final int recoveryEwsItemConcurrentProcessCount = ApplicationContextProvider.getIntProperty("ewsRecoveryConcurrentCount", 6);

    // EWS: item queue management
    private final int recoveryEwsItemQueueCapacity = ApplicationContextProvider.getProperty("group.recovery.ews.item.queue.capacity",
            int.class, 1_000);
    /**
     * Shared by the EWS folder, message, contact, calendar and post branches. It holds at most
     * recoveryEwsItemQueueCapacity (default 1000) handlers and is read by
     * recoveryEwsItemConcurrentProcessCount workers (default 6).
     */
    private final BlockingQueue<ConcurrentHandler> recoveryEwsItemQueue = new LinkedBlockingQueue<>(recoveryEwsItemQueueCapacity);
    /**
     * Keyed by source folder id, as the lookups by getFolderId show. It is passed to
     * EwsFolderRecoveryHandler and read by the message, contact and calendar branches to find the
     * target parent, so a folder segment has to come before the items inside it.
     */
    private final ConcurrentMap<String, Folder> recoveredFolderPaths = new ConcurrentHashMap<>();
    /**
     * Keyed by the source contact-group folder id. The contact branch reads it to add members to a
     * contact group recovered earlier on the same path.
     */
    private final ConcurrentMap<String, ContactGroup> recoveredContactGroupPaths = new ConcurrentHashMap<>();

    // AUX: queue management
    private final AtomicBoolean finished = new AtomicBoolean(false);
    // SETUP: pointRow
    private PointRow pointRow;
    // SETUP: allPointIds
    private List<String> allPointIds;
    // ONE DRIVE: item ids conformity
    private final ConcurrentMap<String, String> recoveredDriveItemIds = new ConcurrentHashMap<>();
    // SETUP: cached entities
    private GroupRow sourceGroupRow;
    /**
     * The target group as loaded by ObtainGroupHandler. Its mail address is passed to every EWS
     * handler.
     */
    private GroupRow targetGroupRow;
    /**
     * One user of the target group, taken from GroupsUtil.getAnyGroupUser and passed to each EWS
     * handler together with the group mail.
     */
    private UserRow someTargetUserRow;
    /**
     * The Inbox of the target group's mailbox, where posts are recovered.
     */
    private FolderId targetInboxGroupFolderId;

    /**
     * Stays null until the first group segment. getTargetGroupEid fills it once, and the Graph
     * paths built by getBaseMsGraphPath depend on it.
     */
    private String targetGroupEid = null;
    /**
     * Set from the Graph drive lookup in the Office365Drives branch. Drive item segments build
     * their drives/{id} path from it, so a drive segment has to come earlier in the path.
     */
    private String targetDriveEid = null;

    @Override
    public void init(GroupsSessionFactory<?, ?> sessionFactory) {
        super.init(sessionFactory);
        // Reuses the point lookup of the Outlook recovery handler with the same session factory.
        this.pointRow = com.company.office365.outlook.handler.recovery.RecoveryHandler.getPointRow(sessionFactory);
        // Passed as the point-id filter to the plan, task, folder and post lookups further down.
        this.allPointIds = sessionFactory.getDaoFactory().getPointDao().getAllParentIds(pointRow.getId());
    }

    @Override
    protected void voidHandle() {
        // EXPORT is rejected before any token is requested or any worker is started. Every other
        // recovery type goes on.
        RecoveryType recoveryType = RecoveryType.valueOf(ProtobufUtil.getRecoveryType(getSessionFactory()));
        if (recoveryType == RecoveryType.EXPORT) {
            throw CommonException.build("Unsupported recovery type!");
        }
        OAuth2Gate<TokenInfo> authGate = getSessionFactory().getGateFactory().getOAuth2Gate();
        // The token is requested for the EWS resource with client credentials.
        String token = authGate.authorizationToken(false, EwsUtil.getPsResource(), GrantType.CLIENT_CREDENTIALS);
        // full_access_as_app is checked against that token, while the notes, files and group
        // scopes are checked on the gate without it. If any one is missing, the run stops with
        // NOT_ENOUGH_PERMISSION.
        if (!(authGate.hasPermissions(token, new String[]{"full_access_as_app"})
                && authGate.hasPermission(new String[]{"Notes.ReadWrite.All"})
                && authGate.hasPermission(new String[]{"Files.ReadWrite.All"})
                && authGate.hasPermission(new String[]{"Group.ReadWrite.All"}))) {
            throw CommonException.newBuilder()
                    .setId(PrimaryProtocolExtender.ErrorCode.NOT_ENOUGH_PERMISSION.getCode())
                    .setMessage("The client doesn't have permissions to modify Groups info.")
                    .build();
        }
        // Workers start before the walk, so they can take queued items while recover is still
        // producing them. With default settings that is 30 drive workers and 6 EWS workers.
        List<Future<?>> futuresDriveItemRecovery = createRecoveryDriveItemHandlers();
        List<Future<?>> futuresEwsItemRecovery = createRecoveryEwsItemHandlers();

        try {
            recover();
        } finally {
            // finished is shared with every worker. It is set before the waits, and it is also set
            // when recover throws.
            finished.set(true);
            getSessionFactory().info("Waiting finished drive item recovery handlers...");
            // Drive workers are awaited first, then EWS workers. An exception from recover still
            // propagates after both waits return.
            ThreadUtils.waitCompleteFutures(futuresDriveItemRecovery);
            getSessionFactory().info("Waiting finished ews item recovery handlers...");
            ThreadUtils.waitCompleteFutures(futuresEwsItemRecovery);
        }
    }

    private void recover() {
        // A fresh uuid is set as the helper of the OLR results before any item is handled.
        getSessionFactory().getStatus().setOlr(PrimaryProtocol.Status.OlrResults.newBuilder().setHelper(StringUtils.uuid()));
        List<OlrProtocol.ExchangeExport> exchangeExports = ProtobufUtil.getExports(getSessionFactory());
        // Runs before the walk, so blobs for posts and messages named anywhere in the exports are
        // prepared in one pass.
        preloadRelatedDataFromStreamRepo(exchangeExports);
        for (OlrProtocol.ExchangeExport exchangeExport : exchangeExports) {
            for (String pathToItem : exchangeExport.getObjectsList()) {
                // Strips every leading slash, so //A/B becomes A/B and the split below does not
                // yield an empty first segment.
                while (pathToItem.startsWith("/")) {
                    pathToItem = pathToItem.substring(1);
                }

                // An empty path after stripping means the whole group. The last group row of the
                // recursive query is used, and its vid alone becomes the path, with no child
                // segments.
                if (StringUtils.isEmpty(pathToItem)) {
                    // full group case
                    List<GroupRow> groupRows = getSessionFactory().getDaoFactory().getGroupDao()
                            .getRecursiveFull(pointRow, GroupDao.EMPTY_CRITERIA);
                    if (groupRows.isEmpty()) {
                        throw CommonException.build("Cannot detect group for recovery process");
                    }
                    GroupRow groupRow = groupRows.get(groupRows.size() - 1);
                    pathToItem = groupRow.toVid();
                }
                // Example: A/B/C splits into [A, B, C]. A is removed as the root and must be a
                // group vid, which leaves [B, C] to process in order.
                List<String> vIds = Stream.of(pathToItem.split("/")).collect(Collectors.toList());
                String rootVid = vIds.remove(0);
                this.targetGroupEid = getTargetGroupEid(rootVid);

                // Only the group vid was given. Every drive of the point, then the OneNote folder
                // id, then the mail folder id are each processed as a last item.
                if (vIds.isEmpty()) {
                    List<DriveRow> driveRows = getSessionFactory().getDaoFactory().getDriveDao()
                            .getRecursiveFull(pointRow, DriveDao.EMPTY_CRITERIA);
                    for (DriveRow driveRow : driveRows) {
                        process(driveRow.toVid(), true);
                    }
                    // OneNote items
                    process(getVid("fake_one_notes_folder_id"), true);
                    // EWS recovery
                    process(getVid("fake_mail_folder_id"), true);
                    // Skips the per-segment loop, which would have nothing to iterate.
                    continue;
                }
                for (String vId : vIds) {
                    // A segment gets lastItem true only when it equals the final segment, so [B,
                    // C] gives B false and C true. Earlier segments record their parents (drive
                    // id, drive item ids, recovered folders) for the segments after them.
                    process(vId, Objects.equals(vId, vIds.get(vIds.size() - 1)));
                }
            }
        }
    }

    private void preloadRelatedDataFromStreamRepo(List<OlrProtocol.ExchangeExport> exchangeExports) {
        boolean isSaaS = ApplicationContextProvider.getBean(RepositoryProvider.class).isSaaS(getSessionFactory());
        // SaaS repositories return at once; only other repositories get blobs prepared here.
        if (isSaaS) {
            return;
        }
        // sort ids by item type
        List<String> postIds = new ArrayList<>();
        List<String> messageIds = new ArrayList<>();
        for (OlrProtocol.ExchangeExport exchangeExport : exchangeExports) {
            for (String pathToItem : exchangeExport.getObjectsList()) {
                // Splits the raw path, so empty segments from leading or doubled slashes are
                // skipped below.
                List<String> vIds = Stream.of(pathToItem.split("/")).collect(Collectors.toList());
                for (String vId : vIds) {
                    if (Strings.isEmpty(vId)) {
                        continue;
                    }
                    // Only post and message vids are collected here; all other prefixes are left
                    // for process.
                    String prefix = RowUtils.getVidPrefix(vId);
                    if (Objects.equals("Office365Posts", prefix)) {
                        postIds.add(RowUtils.getVidId(vId));
                    } else if (Objects.equals("OutlookMessages", prefix)) {
                        messageIds.add(RowUtils.getVidId(vId));
                    }
                }
            }
        }
        if (!postIds.isEmpty()) {
            PostRow postFilter = new PostRow();
            // The id column is set to the whole id list, so one getRows call fetches every
            // requested post.
            postFilter.setColumnValue(PostRow.ID_INDEX, postIds);
            List<PostRow> postRows = getSessionFactory().getDaoFactory().getPostDao().getRows(postFilter);
            RepositoryUtil.prepareBlobsForRows(getSessionFactory(), postRows, pointRow, BlobPrefix.OFFICE365_POST);
        }
        if (!messageIds.isEmpty()) {
            MessageRow messageFilter = new MessageRow();
            // Column 0 takes the list of message ids, and one getRows call returns the matching
            // messages for preloading.
            messageFilter.setColumnValue(0, messageIds);
            List<MessageRow> messageRows = getSessionFactory().getDaoFactory().getMessageDao().getRows(messageFilter);
            OutlookUtil.preloadMessageRelatedBlobsForStreamRepo(getSessionFactory(), pointRow, messageRows);
        }
    }

    private String getTargetGroupEid(String rootVid) {
        String sourceGroupId = RowUtils.getVidId(rootVid);
        String prefix = RowUtils.getVidPrefix(rootVid);
        // Only a group vid is accepted as the path root; any other prefix is rejected as
        // unsupported.
        if (!Objects.equals("Office365Groups", prefix)) {
            throw CommonException.unsupported(rootVid);
        }
        // Setup runs once per handler. Once targetGroupEid is set, later calls return it without
        // reading the group of rootVid again.
        if (this.targetGroupEid == null) {
            // SETUP: sourceGroupRow && targetGroupRow && targetGroupEid
            this.sourceGroupRow = getSessionFactory().getDaoFactory().getGroupDao().get(sourceGroupId);
            if (Objects.isNull(sourceGroupRow)) {
                throw CommonException.build("Group not found");
            }
            // RecoveryGroupHandler yields the target group eid, and ObtainGroupHandler then loads
            // that group. The order matters, because the second call needs the first call's
            // result.
            this.targetGroupEid = handleChild(new RecoveryGroupHandler(sourceGroupRow));
            this.targetGroupRow = handleChild(new ObtainGroupHandler(targetGroupEid));
            // SETUP: someTargetUserRow and targetInboxGroupFolderId
            this.someTargetUserRow = GroupsUtil.getAnyGroupUser(getSessionFactory(), targetGroupEid);
            // The inbox id is linked to the target group's mailbox through its mail address.
            this.targetInboxGroupFolderId = EwsUtil.getFolderIdLinkedToMailbox(targetGroupRow.getMail(), WellKnownFolderName.Inbox);
        }
        return targetGroupEid;
    }

    /**
     * Wraps an id in a FolderRow and returns its vid, which process then matches by id prefix.
     */
    private String getVid(String id) {
        FolderRow folderRow = new FolderRow();
        folderRow.setId(id);
        return folderRow.toVid();
    }


    /**
     * Routes one segment by its vid prefix and id. Each branch returns once it finds its row, so a
     * vid with no handling branch, or whose row is missing, falls through to the unknown vid
     * exception.
     */
    private void process(String vId, boolean lastItem) {
        String id = RowUtils.getVidId(vId);
        String prefix = RowUtils.getVidPrefix(vId);
        if (Objects.equals("OutlookFolders", prefix)) {
            // The special folder ids are matched with startsWith, and each one does work only as
            // the last item. As an inner segment it is accepted and skipped.
            if (id.startsWith("fake_one_notes_folder_id")) {
                if (lastItem) {
                    recoveryAllOneNotes();
                }
                return;
            }
            if (id.startsWith("fake_mail_folder_id")) {
                if (lastItem) {
                    restoreMessageRecursive();
                }
                return;
            }
            if (id.startsWith("fake_tasks_folder_id")) {
                if (lastItem) {
                    restorePlanRecursive(sourceGroupRow);
                }
                return;
            }
            if (id.startsWith("fake_inbox_mail_folder_id")) {
                if (lastItem) {
                    EwsRecoveryPostHandler.restorePostRecursive(getSessionFactory(), targetGroupRow.getMail(),
                            someTargetUserRow, pointRow, allPointIds, targetInboxGroupFolderId, recoveryEwsItemQueue);
                }
                return;
            }
            // Any other folder id is looked up as a stored folder; if no folder is found, the vid
            // falls through to the checks below.
            FolderRow folderRow = getSessionFactory().getDaoFactory().getFolderDao().get(id);
            if (Objects.nonNull(folderRow)) {
                // THIS IS THE MAIN CASE: EWS FOLDER RECOVERY FOR ALL TYPES OF DATA
                EwsFolderRecoveryHandler.recoveryContainer(getSessionFactory(), targetGroupRow.getMail(), someTargetUserRow, pointRow, allPointIds,
                        folderRow, recoveredFolderPaths, recoveredContactGroupPaths, recoveryEwsItemQueue, lastItem);
                return;
            }
        }
        if (Objects.equals("Office365Drives", prefix)) {
            DriveRow driveRow = getSessionFactory().getDaoFactory().getDriveDao().get(id);
            if (Objects.nonNull(driveRow)) {
                // target group drive
                Drive drive = getSessionFactory().getGateFactory().getDriveGate()
                        .get(Office365Util.createCriteriaV1(String.join("/", getBaseMsGraphPath(), "drive")));
                if (Objects.isNull(drive)) {
                    throw CommonException.build("There is no drive in the group");
                }
                // Recorded even for an inner segment, because drive item segments that follow
                // build drives/{targetDriveEid} from it.
                this.targetDriveEid = drive.getId();
                if (lastItem) {
                    // ONE-DRIVE
                    String driveEidPath = String.join("/", "drives", targetDriveEid);
                    List<DriveItemRow> driveItemRows = getSessionFactory().getDaoFactory().getDriveItemDao()
                            .getActiveRootItemRows(pointRow, id);
                    for (DriveItemRow driveItemRow : driveItemRows) {
                        handleChild(new RecoveryDriveItemHandler(driveItemRow, driveEidPath, "root", true, recoveryDriveItemQueue));
                    }
                }
                return;
            }
        }
        if (Objects.equals("Office365DriveItems", prefix)) {
            DriveItemRow driveItemRow = getSessionFactory().getDaoFactory().getDriveItemDao().get(id);
            if (Objects.nonNull(driveItemRow)) {
                // ONE-DRIVE
                String driveEidPath = String.join("/", "drives", targetDriveEid);
                // A root-level item goes under root. Otherwise the parent's target eid comes from
                // the map filled by the previous drive item segment.
                String parentItemEid = Objects.isNull(driveItemRow.getParentId()) ? "root" : recoveredDriveItemIds.get(driveItemRow.getParentId());
                String itemEid = handleChild(new RecoveryDriveItemHandler(driveItemRow, driveEidPath, parentItemEid, lastItem, recoveryDriveItemQueue, false));
                // Records source id to target eid, so the next segment on the path can find its
                // parent.
                recoveredDriveItemIds.put(driveItemRow.getId(), itemEid);
                return;
            }
        }
        if (Objects.equals("Office365Posts", prefix)) {
            PostRow postRow = getSessionFactory().getDaoFactory().getPostDao().get(id);
            if (Objects.nonNull(postRow)) {
                // Posts go to the target inbox. The handler passes through Handler.handle and is
                // then offered to the EWS queue for the workers.
                EwsRecoveryPostHandler handler = new EwsRecoveryPostHandler(targetGroupRow.getMail(), someTargetUserRow, targetInboxGroupFolderId, postRow);
                Handler.handle(handler, getSessionFactory());
                QueueUtils.offer(handler, recoveryEwsItemQueue);
                return;
            }
        }
        if (Objects.equals("OutlookMessages", prefix)) {
            MessageDao messageDao = getSessionFactory().getDaoFactory().getMessageDao();
            MessageRow messageRow = messageDao.get(id);
            if (Objects.nonNull(messageRow)) {
                // The parent must already be in recoveredFolderPaths from an earlier folder
                // segment on the same path.
                Folder targetParentFolder = recoveredFolderPaths.get(messageRow.getFolderId());
                FolderRow sourceParentFolderRow = getSessionFactory().getDaoFactory().getFolderDao().get(messageRow.getFolderId());
                EwsMessageRecoveryHandler handler = new EwsMessageRecoveryHandler(targetGroupRow.getMail(), someTargetUserRow,
                        sourceParentFolderRow, targetParentFolder.getId(), messageRow);
                Handler.handle(handler, getSessionFactory());
                QueueUtils.offer(handler, recoveryEwsItemQueue);
                return;
            }
        }
        if (Objects.equals("OutlookContacts", prefix)) {
            ContactDao contactDao = getSessionFactory().getDaoFactory().getContactDao();
            ContactRow contactRow = contactDao.get(id);
            if (Objects.nonNull(contactRow)) {
                FolderRow sourceParentFolderRow = getSessionFactory().getDaoFactory().getFolderDao().get(contactRow.getFolderId());
                // A contact inside a contact group is added at once as a member of the recovered
                // contact group. Any other contact is handled and queued like a message.
                if (Objects.equals(sourceParentFolderRow.getType(), FolderType.CONTACT_GROUP)) {
                    ContactGroup targetContactGroup = recoveredContactGroupPaths.get(sourceParentFolderRow.getId());
                    EwsContactGroupRecoveryHandler.restoreContactGroupMembers(getSessionFactory(),
                            someTargetUserRow, sourceParentFolderRow, targetContactGroup, Collections.singletonList(contactRow));
                } else {
                    Folder targetParentFolder = recoveredFolderPaths.get(sourceParentFolderRow.getId());
                    EwsContactRecoveryHandler handler = new EwsContactRecoveryHandler(targetGroupRow.getMail(), someTargetUserRow,
                            sourceParentFolderRow, targetParentFolder.getId(), contactRow);
                    Handler.handle(handler, getSessionFactory());
                    QueueUtils.offer(handler, recoveryEwsItemQueue);
                }
                return;
            }
        }
        if (Objects.equals("OutlookCalendars", prefix)) {
            CalendarDao calendarDao = getSessionFactory().getDaoFactory().getCalendarDao();
            CalendarRow calendarRow = calendarDao.get(id);
            if (Objects.nonNull(calendarRow)) {
                // Same parent lookup as for messages, keyed by the calendar row's folder id.
                Folder targetParentFolder = recoveredFolderPaths.get(calendarRow.getFolderId());
                FolderRow sourceParentFolderRow = getSessionFactory().getDaoFactory().getFolderDao().get(calendarRow.getFolderId());
                EwsCalendarRecoveryHandler handler = new EwsCalendarRecoveryHandler(targetGroupRow.getMail(), someTargetUserRow,
                        sourceParentFolderRow, targetParentFolder.getId(), calendarRow);
                Handler.handle(handler, getSessionFactory());
                QueueUtils.offer(handler, recoveryEwsItemQueue);
                return;
            }
        }
        if (Objects.equals("Office365Tasks", prefix)) {
            TaskRow taskRow = getSessionFactory().getDaoFactory().getTaskDao().get(id);
            if (Objects.nonNull(taskRow)) {
                // The task is recovered together with its plan row under the target group's Graph
                // path.
                PlanRow planRow = getSessionFactory().getDaoFactory().getPlanDao().get(taskRow.getPlanId());
                String path = getBaseMsGraphPath();
                handleChild(new RecoveryPlanTaskHandler(path, planRow, taskRow));
                return;
            }
        }
        if (Objects.equals("Office365OneNotes", prefix)) {
            OneNoteRow oneNoteRow = getSessionFactory().getDaoFactory().getOneNoteDao().get(id);
            if (Objects.nonNull(oneNoteRow)) {
                // OneNote is never recovered. A last-item OneNote row is only logged with its type
                // and display name.
                if (lastItem) {
                    getSessionFactory().info("Recovery OneNote disabled by MS limitations, skipped item: {} \"{}\"!",
                            oneNoteRow.getType(), oneNoteRow.getDisplayName());
                }
                return;
            }
        }
        throw CommonException.build("Unknown vid \"%s\"!", vId);
    }


    private void restoreMessageRecursive() {
        // The point's backup route decides the method. Either all mailbox folders are recovered
        // recursively from the root (null parent), or only group posts go into the target inbox.
        if (GroupsUtil.isAllMBDataViaEWSApproach(this.pointRow)) {
            // mailbox data was backed up via EWS: recover all folders recursively
            EwsFolderRecoveryHandler.restoreFolderRecursive(getSessionFactory(), this.targetGroupRow.getMail(), this.someTargetUserRow, this.pointRow,
                    this.allPointIds, null, this.recoveredFolderPaths, this.recoveredContactGroupPaths, this.recoveryEwsItemQueue);
        } else {
            // otherwise recover group posts into the target inbox
            EwsRecoveryPostHandler.restorePostRecursive(getSessionFactory(), this.targetGroupRow.getMail(), this.someTargetUserRow,
                    this.pointRow, this.allPointIds, this.targetInboxGroupFolderId, this.recoveryEwsItemQueue);
        }
    }

    private void recoveryAllOneNotes() {
        // Only logs; no OneNote content is read or written.
        getSessionFactory().info("Recovery OneNote disabled by MS limitations, skip all OneNote items!");
    }

    /**
     * Pages through the group's plans 100 at a time and stops on the first empty page. For
     * example, 150 plans take queries at offsets 0, 100 and 200.
     */
    private void restorePlanRecursive(GroupRow groupRow) {
        PlanRow planFilter = new PlanRow();
        planFilter.setColumnValue(PlanRow.STATUS_INDEX, Condition.create(Status.DELETE));
        planFilter.setColumnValue(PlanRow.POINT_ID_INDEX, allPointIds);
        // Filtered by the source group's id, because the rows are read from the backed-up data.
        planFilter.setGroupId(groupRow.getId());
        DaoCriteria.Builder criteria = DaoCriteria.newBuilder().setOffset(0).setLimit(100);
        List<PlanRow> planRows;
        do {
            planRows = getSessionFactory().getDaoFactory().getPlanDao().getRecursive(planFilter, criteria);
            // The offset advances before the rows of the current page are recovered, so the next
            // query starts past them.
            criteria.setOffset(criteria.getOffset().longValue() + criteria.getLimit().longValue());
            for (PlanRow planRow : planRows) {
                restoreTaskRecursive(planRow);
            }
        } while (!planRows.isEmpty());
    }

    /**
     * The plan's tasks are paged the same way, 100 per page, until a page comes back empty.
     */
    private void restoreTaskRecursive(PlanRow planRow) {
        TaskRow taskFilter = new TaskRow();
        taskFilter.setColumnValue(TaskRow.STATUS_INDEX, Condition.create(Status.DELETE));
        taskFilter.setColumnValue(TaskRow.POINT_ID_INDEX, this.allPointIds);
        taskFilter.setPlanId(planRow.getId());
        DaoCriteria.Builder criteria = DaoCriteria.newBuilder().setOffset(0).setLimit(100);
        List<TaskRow> taskRows;
        // The Graph path is built once for all pages, since targetGroupEid does not change inside
        // the loop.
        String path = getBaseMsGraphPath();
        do {
            taskRows = getSessionFactory().getDaoFactory().getTaskDao().getRecursive(taskFilter, criteria);
            criteria.setOffset(criteria.getOffset().longValue() + criteria.getLimit().longValue());
            for (TaskRow taskRow : taskRows) {
                // Each task is recovered through its own child handler together with its plan row.
                handleChild(new RecoveryPlanTaskHandler(path, planRow, taskRow));
            }
        } while (!taskRows.isEmpty());
    }

    private String getBaseMsGraphPath() {
        // For example, eid g1 gives groups/g1.
        return String.join("/", "groups", targetGroupEid);
    }

    /**
     * Starts recoveryConcurrentCount workers on the drive item queue. They share one
     * ignorableExceptions list and the finished flag.
     */
    private List<Future<?>> createRecoveryDriveItemHandlers() {
        List<CommonException> ignorableExceptions = new CopyOnWriteArrayList<>();
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 0; i < recoveryConcurrentCount; i++) {
            ConcurrentHandleProcessor processor = new ConcurrentHandleProcessor(getSessionFactory(), recoveryDriveItemQueue,
                    finished, ignorableExceptions);
            // The futures are returned so voidHandle can wait for them.
            futures.add(SessionUtil.async(processor, ConcurrentHandleProcessor.class.getSimpleName()));
        }
        return futures;
    }

    /**
     * Same as the drive workers, but on the EWS queue, with recoveryEwsItemConcurrentProcessCount
     * workers and a separate ignorable exceptions list.
     */
    private List<Future<?>> createRecoveryEwsItemHandlers() {
        List<CommonException> ignorableExceptions = new CopyOnWriteArrayList<>();
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 0; i < recoveryEwsItemConcurrentProcessCount; i++) {
            ConcurrentHandleProcessor processor = new ConcurrentHandleProcessor(getSessionFactory(), recoveryEwsItemQueue,
                    finished, ignorableExceptions);
            futures.add(SessionUtil.async(processor, ConcurrentHandleProcessor.class.getSimpleName()));
        }
        return futures;
    }

}
