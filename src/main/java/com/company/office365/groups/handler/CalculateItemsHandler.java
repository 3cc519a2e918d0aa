/*
 * Counts what a Microsoft 365 group contains and estimates its storage size, adding both to
 * counters on the shared session factory. For groups other than distribution groups, it sums
 * OneNote notebook and section sizes, recursive EWS folder sizes for each supplied folder id, and
 * a plan size, then adds the sum to the session's total size. Owner and member discovery runs for
 * every group type and only increments the member counter. The session factory holds all shared
 * state: detailed counters, the total size, cached values (including a flag that stops further
 * OneNote sizing) and warnings.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.data.OneNoteType;
import com.company.core.data.GateCriteria;
import com.company.core.gate.IteratorGate;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.RestUtil;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupType;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.dao.model.data.UserType;
import com.company.office365.outlook.gate.model.item.OneNote;
import com.company.office365.outlook.gate.model.item.User;
import com.company.office365.outlook.util.EwsUtil;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.api.plugin.factory.services.notification.NotificationService;
import com.company.product.exception.CommonException;
import com.company.product.util.ByteUtils;
import com.company.product.util.CommonUtils;
import com.company.product.util.ConverterUtils;
import com.company.product.util.StringUtils;
import com.company.product.util.ThreadUtils;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.util.List;
import java.util.Objects;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FolderView;

/**
 * One instance handles one group; folderIds are the roots of the folder trees to size, and userRow
 * is the account each EWS service is opened for.
 */
public class CalculateItemsHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    private final GroupRow groupRow;
    private final List<FolderId> folderIds;
    private final UserRow userRow;

    private final int planLimit = 100;
    private final int taskLimit = 100;
    /**
     * Passed along with the OneNote path when the OneNote gate criteria are built.
     */
    private final int oneNoteLimit = 100;

    public CalculateItemsHandler(GroupRow groupRow, List<FolderId> folderIds, UserRow userRow) {
        this.groupRow = groupRow;
        this.folderIds = folderIds;
        this.userRow = userRow;
    }

    @Override
    protected void voidHandle() {
        // The group is counted before any sizing runs, so it stays counted even if sizing later
        // throws.
        getSessionFactory().getDetailedGroups().getDiscoveredCount().incrementAndGet();

        // calculating one notes, posts and plans sizes, skipped for distribution groups
        if (!Objects.equals(GroupType.DISTRIBUTION, GroupsUtil.getGroupType(groupRow))) {
            // OneNote sizing runs first and may set the shared OneNote flag to false, which
            // changes what later groups in the same session compute.
            long oneNotesSize = calculateOneNoteSize();
            getSessionFactory().info("Total one-notes size: \"{}\"", ConverterUtils.formatExtendedSize(oneNotesSize));

            long postsSize = 0L;
            for (FolderId folderId : folderIds) {
                postsSize += calcEwsItemsSize(folderId);
            }
            getSessionFactory().info("Total posts size: \"{}\"", ConverterUtils.formatExtendedSize(postsSize));

            long plansSize = calculatePlanSize();
            getSessionFactory().info("Total plans size: \"{}\"", ConverterUtils.formatExtendedSize(plansSize));

            // Example: 2,048 bytes of posts, 0 bytes of plans and 5,000 bytes of OneNote add 7,048
            // to the session total.
            long totalGroupSize = postsSize + plansSize + oneNotesSize;
            getSessionFactory().getTotalSize().addAndGet(totalGroupSize);
        }


        // calculating group members
        discoveryMembers();
    }

    /**
     * Owners and members are queried separately, each with its own paged gate, and both add to the
     * same member counter.
     */
    private void discoveryMembers() {
        discoveryMember(UserType.OWNER);
        discoveryMember(UserType.MEMBER);
    }

    private void discoveryMember(UserType userType) {
        // Builds the path groups/{externalId}/{member path for the type}; the grant type is also
        // chosen by the user type.
        GateCriteria criteria = Office365Util.createCriteriaV1(String.join("/", "groups",
                groupRow.getExternalId(), GroupsUtil.getMemberPathByType(userType))
        ).setGrantType(Office365Util.getGrantType(userType));

        // Both callers pass OWNER or MEMBER, so every query built here uses a page size of 500.
        if (Objects.equals(UserType.MEMBER, userType) || Objects.equals(UserType.OWNER, userType)) {
            criteria.setParam("$top", 500);
        }
        IteratorGate<User> iteratorGate = getSessionFactory().getGateFactory().getUserGate().bind(criteria);


        // Only the size of each page is used; the users themselves are not kept.
        while (iteratorGate.hasNext()) {
            List<User> users = iteratorGate.next();

            getSessionFactory().getDetailedMembers().getDiscoveredCount().addAndGet(users.size());
        }
    }

    /**
     * Binds the folder, counts its items at 1024 bytes each, then pages through its direct
     * subfolders and recurses into the named ones. Example: 10 items plus one named subfolder with
     * 3 items and no children gives 13,312.
     */
    private long calcEwsItemsSize(FolderId folderId) {
        long totalSize = 0;
        // The view starts at offset 0 and pages of 100; its offset persists across pages and
        // across retries of this call.
        FolderView folderView = new FolderView(100, 0);

        int attempts = 0;
        // The loop ends only through the break after a full enumeration, or by a throw.
        while (true) {
            getSessionFactory().isAborted();
            // Every attempt, and every recursion level, opens its own service, which
            // try-with-resources closes.
            try (ExchangeService service = EwsUtil.getEwsService(getSessionFactory(), userRow)) {
                // The timeout is chosen by the current attempt count.
                service.setTimeout(RestUtil.getTimeoutByAttempt(attempts));
                Folder folder = service.bindToFolder(folderId, PropertySet.getFirstClassProperties());
                getSessionFactory().getDetailedMessages().getDiscoveredCount().addAndGet(folder.getTotalCount());
                getSessionFactory().getDetailedMailFolders().getDiscoveredCount().incrementAndGet();
                // Example: a folder holding 37 items adds 37,888.
                totalSize += folder.getTotalCount() * 1024;


                FindFoldersResults results;
                do {
                    results = service.findFolders(folderId, folderView);
                    for (Folder msFolder : results.getFolders()) {
                        // The view is reused across pages, so the offset moves by one for each
                        // subfolder returned, named or not, and the next request starts after them.
                        folderView.setOffset(folderView.getOffset() + 1);
                        // A subfolder without a display name still advances the offset but is not
                        // sized.
                        if (StringUtils.isEmpty(msFolder.getDisplayName())) {
                            continue;
                        }
                        totalSize += calcEwsItemsSize(msFolder.getId());

                    }
                } while (results.isMoreAvailable());

                break;
            } catch (Exception ex) {
                // Every failure is cached under this key before it is classified, whatever its
                // type.
                getSessionFactory().putCachedValue("EWS_EXCEPTION", ex);
                if (ex instanceof ServiceResponseException) {
                    ServiceError errorCode = ((ServiceResponseException) ex).getErrorCode();

                    switch (errorCode) {
                        // A missing folder ends discovery with ITEM_NOT_FOUND; the message names
                        // the folder's unique id, or its well-known folder name when the unique id
                        // is absent.
                        case ErrorFolderNotFound:
                            throw CommonException.newBuilder().setMessage("%s. Folder \"%s\"",
                                    ex.getMessage(), CommonUtils.valueOrDefault(folderId.getUniqueId(), () -> folderId.getFolderName().name())
                            ).setId(PrimaryProtocolExtender.ErrorCode.ITEM_NOT_FOUND.getCode()).build();
                        default:
                            getSessionFactory().warn("Received error code {}", errorCode);
                            break;
                    }
                }

                // EWS request and response errors are retried without limit: attempts 0 to 20 log
                // and retry; on the 22nd straight failure the counter resets to 0 and the view
                // skips one offset position.
                if (ex instanceof ServiceResponseException || ex instanceof ServiceRequestException) {
                    if (attempts++ > 20) {
                        attempts = 0;
                        folderView.setOffset(folderView.getOffset() + 1);
                    } else {
                        CommonException.ignore(ex);
                        getSessionFactory().info("Endless repetition to discover EWS folder. {}", ex.getMessage());
                    }
                } else if (attempts++ <= 20 && EwsUtil.isRepeatableError(ex)) {
                    getSessionFactory().info("Retry attempt to discover EWS folder {}", attempts);
                    continue;
                } else {
                    throw CommonException.build(ex, "Failed to discover EWS folder");
                }

                // Reached only after EWS request or response errors; the delay depends on the
                // updated attempt count.
                ThreadUtils.sleep(EwsUtil.getEwsTimeoutByAttempt(attempts));
            }
        }

        return totalSize;
    }

    /**
     * Always returns 0, so plans add nothing to the group total.
     */
    private long calculatePlanSize() {
        return 0;

    }

    /**
     * Notebooks and then sections are sized, each only while the cached value under key 128 is
     * true. A too-many-OneNotes error sets it to false, adds a warning and skips the remaining
     * OneNote sizing; any other CommonException propagates.
     */
    private long calculateOneNoteSize() {
        long notebooksSize = 0;
        if ((Boolean) getSessionFactory().peekCachedValue(128)) {

            try {
                notebooksSize = calculateOneNote(OneNoteType.NOTEBOOKS);
            } catch (CommonException ex) {
                if (!OutlookUtil.isTooManyOneNotesException(ex)) {
                    throw ex;
                }
                getSessionFactory().info("Skip calculate OneNote notebooks");
                getSessionFactory().putCachedValue(128, false);
                getSessionFactory().addWarning(NotificationService.ID.error329);
            }
        }


        long sectionsSize = 0;
        if ((Boolean) getSessionFactory().peekCachedValue(128)) {

            try {
                sectionsSize = calculateOneNote(OneNoteType.SECTIONS);
            } catch (CommonException ex) {
                if (!OutlookUtil.isTooManyOneNotesException(ex)) {
                    throw ex;
                }
                getSessionFactory().info("Skip calculate OneNote sections");
                getSessionFactory().putCachedValue(128, false);
                getSessionFactory().addWarning(NotificationService.ID.error329);
            }
        }

        // Pages are never fetched, so they contribute 0.
        long pagesSize = 0;

        return notebooksSize + sectionsSize + pagesSize;
    }

    private long calculateOneNote(OneNoteType type) {
        // Both the connect and read timeouts are fixed at the attempt-2 level instead of growing
        // with retries.
        GateCriteria oneNoteCriteria = Office365Util.createCriteriaV1(String.join("/", "groups",
                groupRow.getExternalId(), "onenote", OutlookUtil.getOneNotePath(type)), oneNoteLimit
        ).setConnectTimeout(RestUtil.getTimeoutByAttempt(2)).setReadTimeout(RestUtil.getTimeoutByAttempt(2));


        long totalSize = 0;
        long totalCount = 0;
        IteratorGate<OneNote> oneNoteIteratorGate = getSessionFactory().getGateFactory().getOneNoteGate().bind(oneNoteCriteria);
        while (oneNoteIteratorGate.hasNext()) {
            List<OneNote> oneNotes = oneNoteIteratorGate.next();
            // Each type has its own discovered counter, taken from OutlookUtil.
            OutlookUtil.getOneNoteDetailedInfo(getSessionFactory(), type).getDiscoveredCount().addAndGet(oneNotes.size());
            totalCount += oneNotes.size();
            // Each item counts as the length of its ByteUtils.bytes array; a page of items of 400,
            // 512 and 88 bytes adds 1,000.
            totalSize += oneNotes.stream().map(ByteUtils::bytes).mapToLong(n -> n.length).sum();
        }

        getSessionFactory().info("Total {} size: \"{}\", count: {}", type, ConverterUtils.formatExtendedSize(totalSize), totalCount);
        return totalSize;
    }

}
