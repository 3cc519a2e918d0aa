/*
 * Answers a search request against a group's backup recovery point and writes the results into the
 * session status. voidHandle reads the search and the source savepoint from the session factory,
 * takes the last segment of the requested folder path, splits it with RowUtils into an id and a
 * prefix, and picks a branch from them. The mail branches collect ExchangeMessage results through
 * findDataInMBStructure or findDataInPostStructure; the drive branches delegate to the OneDrive
 * SearchHandler helper. Result ids are rebuilt as slash-joined paths, and getFullPath walks folder
 * parents to build them for mailbox messages.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.OneNoteType;
import com.company.core.dao.model.data.Status;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.ProtobufUtil;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.util.OneDriveUtil;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.MailBodyRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.OneNoteRow;
import com.company.office365.outlook.dao.model.RecipientRow;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.util.CommonUtils;
import com.company.product.util.RowUtils;
import com.company.product.util.StringUtils;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class SearchHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    @Override
    protected void voidHandle() {
        // The search request and the recovery point both come from the session factory. The point
        // row is then loaded by the savepoint id, and every later query is scoped to it.
        OlrProtocol.ExchangeSearch exchangeSearch = ProtobufUtil.getSearch(getSessionFactory());
        BackupProtocol.RecoveryPoint savepoint = ProtobufUtil.getSourceSavepoint(getSessionFactory());
        String directorSavepointId = savepoint.getId();
        PointRow pointRow = getSessionFactory().getDaoFactory().getPointDao().get(directorSavepointId);
        String path = CommonUtils.valueOrEmpty(exchangeSearch.getFolder());
        // Dropping one leading slash keeps the later segment arithmetic relative, e.g. "/g1/a/b"
        // becomes "g1/a/b".
        path = path.startsWith("/") ? path.substring(1) : path;
        String itemId = null;
        // itemId stays null when the path is empty or equals the mailbox name. Otherwise it is the
        // text after the last slash, e.g. "g1/a/b" gives "b", and a path with no slash gives the
        // whole path because lastIndexOf returns -1.
        if (StringUtils.notEmpty(path) && !Objects.equals(path, exchangeSearch.getMailbox())) {
            itemId = path.substring(path.lastIndexOf("/") + 1);
        }
        String id = RowUtils.getVidId(itemId);
        String prefix = RowUtils.getVidPrefix(itemId);
        // search in group messages or posts
        if (Objects.equals(id, "fake_mail_folder_id")) {
            List<OlrProtocol.ExchangeMessage> results;
            // For the group mail root, the point decides which store is searched: either the
            // mailbox structure with no folder restriction, so the whole point is searched, or the
            // group posts.
            if (GroupsUtil.isAllMBDataViaEWSApproach(pointRow)) {
                results = findDataInMBStructure(exchangeSearch, pointRow, null, path);
            } else {
                results = findDataInPostStructure(exchangeSearch, pointRow, path);
            }
            // Only the OLR part of the status is set here; no Java response is attached.
            getSessionFactory().getStatus().setOlr(
                    PrimaryProtocol.Status.OlrResults.newBuilder().addAllExchangeMessages(results));
        //OneNote search returns an empty group info
        } else if (Objects.equals(id, "fake_one_notes_folder_id")) {
            // For the OneNote root, the status gets an empty GroupInfo and no messages.
            getSessionFactory().getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder().setGroupInfo(JavaProtocol.Office365Info.GroupInfo.newBuilder())));
        //search in MailBox group
        } else if (Objects.equals(prefix, "OutlookFolders")) {
            // The folder row restricts the message search to that folder, and its vid marks where
            // getFullPath stops climbing.
            FolderRow folderRow = getSessionFactory().getDaoFactory().getFolderDao().get(id);
            List<OlrProtocol.ExchangeMessage> results = findDataInMBStructure(exchangeSearch, pointRow, folderRow, path);
            String folder = null;
            // This repeats the itemId derivation above, so folder holds the same last path
            // segment.
            if (StringUtils.notEmpty(path) && !Objects.equals(path, exchangeSearch.getMailbox())) {
                folder = path.substring(path.lastIndexOf("/") + 1);
            }
            String vidId = RowUtils.getVidId(folder);
            FolderRow folderFilter = new FolderRow();
            // The filter for getRecursiveByParent combines the parent id with a Status.DELETE
            // condition on column 9 and the point's ancestor ids from getAllParentIds on column 7.
            folderFilter.setColumnValue(9, Condition.create(Status.DELETE));
            folderFilter.setParentId(vidId);
            folderFilter.setColumnValue(7, getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
            List<FolderRow> folderRows = getSessionFactory().getDaoFactory().getFolderDao().getRecursiveByParent(folderFilter, DaoCriteria.newBuilder());
            JavaProtocol.Office365Info.GroupInfo.Builder groupBuilder = JavaProtocol.Office365Info.GroupInfo.newBuilder();
            for (FolderRow fldRow : folderRows) {
                // Folder names are matched case-insensitively against the first filter's pattern
                // only. List.getFirst throws NoSuchElementException when the messages list is
                // empty, and folders with a null display name are skipped.
                if (Objects.nonNull(fldRow.getDisplayName()) &&
                        org.apache.commons.lang3.StringUtils.containsIgnoreCase(fldRow.getDisplayName(), exchangeSearch.getMessagesList().getFirst().getPattern())) {
                    groupBuilder.addFolder(JavaProtocol.BaseItem.newBuilder().setId(fldRow.toVid()).setName(fldRow.getDisplayName()));
                }
            }
            // Matching subfolders go in the Java response and matching messages in the OLR results
            // of the same status.
            getSessionFactory().getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder().setGroupInfo(groupBuilder)))
                    .setOlr(PrimaryProtocol.Status.OlrResults.newBuilder().addAllExchangeMessages(results));
        } else if (Objects.equals(prefix, "Office365OneNotes")) {
            // A OneNote item prefix also yields an empty GroupInfo.
            getSessionFactory().getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder().setGroupInfo(JavaProtocol.Office365Info.GroupInfo.newBuilder())));
        //search in the list of files or folders of a drive
        } else if (Objects.equals(prefix, "Office365Drives")) {
            JavaProtocol.Office365Info.Builder office365Info = JavaProtocol.Office365Info.newBuilder();
            JavaProtocol.Office365Info.OneDriveInfo.Builder oneDriveInfo = JavaProtocol.Office365Info.OneDriveInfo.newBuilder();
            // Items are searched across the whole drive by passing the drive id with a null
            // parent, capped by the request limit, then turned into builders by the OneDrive
            // handler.
            List<JavaProtocol.Office365Info.DriveItem.Builder> items =
                    com.company.office365.onedrive.handler.SearchHandler.fillOneDriveInfoBuilder(getSessionFactory(), OneDriveUtil.getDriveItemRows(
                            getSessionFactory(), exchangeSearch.getMessagesList(),
                            id, null, exchangeSearch.getLimit()));
            for (JavaProtocol.Office365Info.DriveItem.Builder item : items) {
                // Each id gets "/" plus the first path segment in front. For path "g1/x",
                // String.join gives "/g1", and item id "/d/i" becomes "/g1/d/i". A path without a
                // slash makes substring(0, -1) throw StringIndexOutOfBoundsException.
                item.setId(String.join("/", "", path.substring(0, path.indexOf("/"))) + item.getId());
            }
            oneDriveInfo.addAllDrive(items.stream().map(JavaProtocol.Office365Info.DriveItem.Builder::build).collect(Collectors.toList()));
            office365Info.setOnedriveInfo(oneDriveInfo);
            getSessionFactory().getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder().setOffice365(office365Info));
        //search in the list of items inside folder
        } else if (Objects.equals(prefix, "Office365DriveItems")) {
            // The drive item's own drive id and id narrow the search to the items under that
            // folder.
            DriveItemRow driveItemRow = getSessionFactory().getDaoFactory().getDriveItemDao().get(id);
            JavaProtocol.Office365Info.Builder office365Info = JavaProtocol.Office365Info.newBuilder();
            JavaProtocol.Office365Info.OneDriveInfo.Builder oneDriveInfo = JavaProtocol.Office365Info.OneDriveInfo.newBuilder();
            Set<DriveItemRow> driveItemRows = OneDriveUtil.getDriveItemRows(
                    getSessionFactory(), exchangeSearch.getMessagesList(),
                    driveItemRow.getDriveId(), driveItemRow.getId(), exchangeSearch.getLimit());
            List<JavaProtocol.Office365Info.DriveItem.Builder> items = com.company.office365.onedrive.handler.SearchHandler.fillOneDriveInfoBuilder(
                    getSessionFactory(), driveItemRows);
            for (JavaProtocol.Office365Info.DriveItem.Builder item : items) {
                // The first path segment is prefixed here in the same way as in the drive branch.
                item.setId(String.join("/", "", path.substring(0, path.indexOf("/"))) + item.getId());
            }
            oneDriveInfo.addAllDrive(items.stream().map(JavaProtocol.Office365Info.DriveItem.Builder::build).collect(Collectors.toList()));
            office365Info.setOnedriveInfo(oneDriveInfo);
            getSessionFactory().getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder().setOffice365(office365Info));
        }
    }

    /**
     * Runs one Subject search on the post DAO per filter pattern and appends each filter's matches
     * in turn. Each id is rewritten to "/" + path + "/" + id, e.g. path "g1/f" and id "p7" give
     * "/g1/f/p7".
     */
    private List<OlrProtocol.ExchangeMessage> findDataInPostStructure(OlrProtocol.ExchangeSearch exchangeSearch,
                                                                      PointRow pointRow, String path) {
        List<OlrProtocol.ExchangeMessage> results = new ArrayList<>();
        for (OlrProtocol.ExchangeSearch.StringFilter filter : exchangeSearch.getMessagesList()) {
            List<PostRow> postRows = getSessionFactory().getDaoFactory().getPostDao()
                    .search(pointRow, "Subject", filter.getPattern());
            List<OlrProtocol.ExchangeMessage.Builder> messageBuilders = GroupsUtil.getPostsAsMessages(postRows);
            for (OlrProtocol.ExchangeMessage.Builder messageBuilder : messageBuilders) {
                messageBuilder.setId(String.join("/", "", path, messageBuilder.getId()));
                results.add(messageBuilder.build());
            }
        }
        return results;
    }

    /**
     * Searches recipients, bodies and subjects within the point, and within folderRow when one is
     * given. Results are gathered in a map keyed by message id, so a message matched by several
     * fields or patterns appears once.
     */
    private List<OlrProtocol.ExchangeMessage> findDataInMBStructure(OlrProtocol.ExchangeSearch exchangeSearch,
                                                                    PointRow pointRow, FolderRow folderRow,
                                                                    String path) {
        MessageRow messageFilter = new MessageRow();
        messageFilter.setPointId(pointRow.getId());
        if (Objects.nonNull(folderRow)) {
            messageFilter.setFolderId(folderRow.getId());
        }
        //search in recipient
        Map<String, MessageRow> messageRowsMap = new HashMap<>();
        for (OlrProtocol.ExchangeSearch.StringFilter stringFilter : exchangeSearch.getMessagesList()) {
            RecipientRow recipientFilter = new RecipientRow();
            recipientFilter.setAddress(stringFilter.getPattern());
            List<MessageRow> recipientSearchResult = getSessionFactory().getDaoFactory().getMessageDao()
                    .searchMessages(recipientFilter, messageFilter);
            // put overwrites by id, so a later hit on the same message replaces the earlier row
            // instead of adding a second one.
            recipientSearchResult.forEach(m -> messageRowsMap.put(m.getId(), m));
            // search in body
            MailBodyRow bodyFilter = new MailBodyRow();
            bodyFilter.setBody(stringFilter.getPattern());
            List<MessageRow> bodySearchResult = getSessionFactory().getDaoFactory().getMessageDao()
                    .searchMessages(bodyFilter, messageFilter);
            bodySearchResult.forEach(m -> messageRowsMap.put(m.getId(), m));
            // search in subject
            messageFilter.setSubject(stringFilter.getPattern());
            List<MessageRow> subjectSearchResult = getSessionFactory().getDaoFactory().getMessageDao()
                    .search(messageFilter);
            subjectSearchResult.forEach(m -> messageRowsMap.put(m.getId(), m));
            messageFilter.setSubject(null);
        }

        // Recipients for all matched messages are loaded in one call, and messageToProtobuf is
        // given the full list for each message.
        List<String> messageIds = new ArrayList<>(messageRowsMap.keySet());
        List<RecipientRow> recipientRows = getSessionFactory().getDaoFactory().getRecipientDao()
                .getRows(messageIds);
        // A null vid makes getFullPath climb to a folder with no parent instead of stopping at a
        // search folder.
        String searchFolderVid = Objects.nonNull(folderRow) ? folderRow.toVid() : null;
        List<OlrProtocol.ExchangeMessage> results = new ArrayList<>();
        for (MessageRow messageRow : messageRowsMap.values()) {
            String pathId = getFullPath(path, searchFolderVid, messageRow.toVid(), messageRow.getFolderId());
            OlrProtocol.ExchangeMessage.Builder builder = OutlookUtil
                    .messageToProtobuf(messageRow, recipientRows)
                    .setId(pathId);
            results.add(builder.build());
        }
        return results;
    }

    /**
     * Starts at the item's folder and collects vids upward until it reaches the search folder,
     * which is left out, or a folder with an empty parent id, which is kept. It then adds basePath
     * and reverses the list. For item m1 in folder C under B with search folder B, the list is
     * [m1, C, base], and the result is "base/C/m1".
     */
    private String getFullPath(String basePath, String searchFolderVid, String itemVid, String itemFolderId) {
        FolderRow folderRow = getSessionFactory().getDaoFactory().getFolderDao().get(itemFolderId);
        List<String> paths = new ArrayList<>();
        paths.add(itemVid);
        // The loop also continues when the folder vid is null; that null is added to the path and
        // only an empty parent id ends the walk.
        while (folderRow.toVid() == null || searchFolderVid == null || !searchFolderVid.equals(folderRow.toVid())) {
            paths.add(folderRow.toVid());
            if (StringUtils.isEmpty(folderRow.getParentId())) {
                break;
            }
            folderRow = getSessionFactory().getDaoFactory().getFolderDao().get(folderRow.getParentId());
        }
        paths.add(basePath);
        Collections.reverse(paths);
        return String.join("/", paths);
    }

    private static boolean isNotChildOf(OneNoteRow receivedOneNoteRow, OneNoteRow oneNoteRow) {
        // True when oneNoteRow's parent id differs from the received row's id; two null values
        // count as equal.
        return !Objects.equals(oneNoteRow.getParentId(), receivedOneNoteRow.getId());
    }

    private static boolean isUnlistedPage(List sectionIds, OneNoteRow oneNoteRow) {
        // True for a PAGES row whose id is not in sectionIds.
        return Objects.equals(oneNoteRow.getType(), OneNoteType.PAGES) && !sectionIds.contains(oneNoteRow.getId());
    }

    private static boolean isSection(OneNoteRow oneNoteRow) {
        // True only when the row's type equals OneNoteType.SECTIONS.
        return Objects.equals(oneNoteRow.getType(), OneNoteType.SECTIONS);
    }

    private static boolean isSectionNotChildOf(OneNoteRow receivedOneNoteRow, OneNoteRow oneNoteRow) {
        // True for a SECTIONS row whose parent is not the received row.
        return Objects.equals(oneNoteRow.getType(), OneNoteType.SECTIONS) &&
                !Objects.equals(oneNoteRow.getParentId(), receivedOneNoteRow.getId());
    }

    private static boolean isTypeExcluded(Set types, OneNoteRow oneNoteRow) {
        // True when the row's type is absent from types.
        return !types.contains(oneNoteRow.getType());
    }
}
