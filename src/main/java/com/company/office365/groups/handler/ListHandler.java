/*
 * Answers a listing request inside one group of the source savepoint. It reads the group id and a
 * slash-separated folder path from the exchange list request and writes the answer into the
 * session status. The last path segment picks the branch. An empty segment gives the group's
 * top-level entries. Otherwise the segment's vid prefix and id route the request to drive
 * listings, OneNote listings, planner tasks, mail folders, posts or nested Outlook folders.
 * Several branches hand the same savepoint and request to the Outlook or OneDrive list handlers.
 * Each branch returns once the status is set, and a segment that matches no branch raises an
 * unsupported error.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.OneNoteType;
import com.company.core.dao.model.data.Status;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.ProtobufUtil;
import com.company.core.util.RepositoryUtil;
import com.company.office365.groups.dao.PlanDao;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.OneNoteRow;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.exception.CommonException;
import com.company.product.row.Row;
import com.company.product.util.CommonUtils;
import com.company.product.util.RowUtils;
import com.company.product.util.StringUtils;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ListHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    /**
     * Every drive entry in the top-level listing gets this one display name, whatever the drive's
     * own name is.
     */
    private static final String FILES_LABEL = "Files";

    @Override
    protected void voidHandle() {
        // The savepoint is resolved first because most branches filter rows by its id or by its
        // parent ids.
        final PointRow pointRow = RepositoryUtil.getSourceSavepoint(getSessionFactory());
        final OlrProtocol.ExchangeList exchangeList = ProtobufUtil.getExchangeList(getSessionFactory());
        String groupId = exchangeList.getMailbox();
        String path = CommonUtils.valueOrEmpty(exchangeList.getFolder());
        // A leading slash is dropped so "/a/b" and "a/b" split the same way.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String folder = null;
        // Only the last segment is kept, so "a/b/c" gives "c". A path with no slash gives the
        // whole path, because lastIndexOf returns -1 and substring starts at 0. A path equal to
        // the mailbox leaves folder null, which selects the top-level listing.
        if (StringUtils.notEmpty(path) && !Objects.equals(path, exchangeList.getMailbox())) {
            folder = path.substring(path.lastIndexOf("/") + 1);
        }

        // The mailbox field must hold a GroupRow vid. Only its id part is used for the lookup, and
        // an unknown id fails with an error naming that id.
        RowUtils.validVid(GroupRow.class, groupId);
        groupId = RowUtils.getVidId(groupId);
        GroupRow group = getSessionFactory()
            .getDaoFactory()
            .getGroupDao()
            .get(groupId);
        if (Objects.isNull(group)) {
            throw CommonException.build("Invalid group id \"%s\"", groupId);
        }

        // Top-level view: one synthetic Mail entry with a fixed id, plus one entry per drive from
        // the OneDrive open handler. A later request carrying the Mail vid built here is routed to
        // the fake mail folder branch below.
        if (StringUtils.isEmpty(folder)) {
            final JavaProtocol.Office365Info.GroupInfo.Builder groupInfoBuilder = JavaProtocol.Office365Info.GroupInfo.newBuilder();
            final FolderRow folderRow = new FolderRow();
            folderRow.setDisplayName("Mail");
            folderRow.setId("fake_mail_folder_id");
            groupInfoBuilder.addFolder(JavaProtocol.BaseItem.newBuilder()
                    .setId(folderRow.toVid())
                    .setName(folderRow.getDisplayName())
            );
            // Drive entries keep the drive's own id and flags, so a follow-up request for them
            // reaches the drive branch.
            final List<JavaProtocol.Office365Info.DriveItem> driveItemList = com.company.office365.onedrive.handler.OpenHandler.getDriveRow(getSessionFactory()).getDriveList();
            for (final JavaProtocol.Office365Info.DriveItem driveItem : driveItemList) {
                groupInfoBuilder.addFolder(JavaProtocol.BaseItem.newBuilder()
                        .setId(driveItem.getId())
                        .setName(FILES_LABEL)
                        .setFlags(driveItem.getFlags())
                );
            }

            getSessionFactory()
                    .getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder()
                                    .setGroupInfo(groupInfoBuilder)
                            ));
            return;
        }

        // The segment is split into a vid prefix and an id, and the branches below match on both.
        // Order matters for the shared OutlookFolders prefix: the fixed fake ids must be tested
        // before the general OutlookFolders branch, which would otherwise treat them as real
        // parent folder ids.
        final String folderId = RowUtils.getVidId(folder);
        final String rowPrefix = RowUtils.getVidPrefix(folder);

        if (Objects.equals("OutlookFolders", rowPrefix)
                && Objects.equals("fake_one_notes_folder_id", folderId)) {
            // A null parent with the NOTEBOOKS type lists the notebooks at the root of the OneNote
            // hierarchy.
            com.company.office365.outlook.handler.ListHandler.listOneNotes(getSessionFactory(), pointRow, null, OneNoteType.NOTEBOOKS);
            return;
        }

        if (Objects.equals("Office365Drives", rowPrefix)) {
            // Handle drive listing of groups
            if (Objects.isNull(getSessionFactory().getDaoFactory().getDriveDao().get(folderId))) {
                throw CommonException.build("Invalid drive id \"%s\"", folderId);
            }
            getSessionFactory()
                    .getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder()
                                    .setOnedriveInfo(
                                            com.company.office365.onedrive.handler.ListHandler.getResult(getSessionFactory(), folderId, pointRow, exchangeList, null)
                                    )));
            return;
        }

        // Same delegation as the drive branch, but the item id goes in the last argument and the
        // drive id is null.
        if (Objects.equals("Office365DriveItems", rowPrefix)) {
            if (Objects.isNull(getSessionFactory().getDaoFactory().getDriveItemDao().get(folderId))) {
                throw CommonException.build("Invalid drive item id \"%s\"", folderId);
            }
            getSessionFactory()
                    .getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder()
                                    .setOnedriveInfo(
                                            com.company.office365.onedrive.handler.ListHandler.getResult(getSessionFactory(), null, pointRow, exchangeList, folderId)
                                    )));
            return;
        }

        // Tasks: every plan found for the savepoint is loaded, then the tasks of each plan are
        // queried and added to one flat list. Tasks therefore carry no grouping by plan in the
        // response.
        if (Objects.equals("OutlookFolders", rowPrefix)
                && Objects.equals("fake_tasks_folder_id", folderId)) {
            final PointRow pointFilter = new PointRow();
            // The filter carries only the point id, so plans are matched by savepoint alone.
            pointFilter.setId(pointRow.getId());
            final List<PlanRow> planRows = getSessionFactory()
                    .getDaoFactory()
                    .getPlanDao()
                    .getRecursiveFull(pointFilter, PlanDao.EMPTY_CRITERIA);
            final JavaProtocol.Office365Info.GroupInfo.Builder builder = JavaProtocol.Office365Info.GroupInfo.newBuilder();
            for (final PlanRow planRow : planRows) {
                final TaskRow filter = new TaskRow();
                // Tasks are matched against the ids returned by getAllParentIds for the savepoint,
                // not the single savepoint id, together with a status condition built from DELETE
                // and the current plan's id.
                filter.setColumnValue(TaskRow.POINT_ID_INDEX,
                        getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
                filter.setColumnValue(TaskRow.STATUS_INDEX, Condition.create(Status.DELETE));
                filter.setPlanId(planRow.getId());
                final List<TaskRow> taskRows = getSessionFactory()
                        .getDaoFactory()
                        .getTaskDao()
                        .getRecursive(filter, DaoCriteria.newBuilder());
                for (final TaskRow taskRow : taskRows) {
                    builder.addTask(GroupsUtil.taskRowToProtobufBuilder(taskRow));
                }
            }
            getSessionFactory().getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder()
                                    .setGroupInfo(builder)));
            return;
        }

        if (Objects.equals("OutlookFolders", rowPrefix)
                && Objects.equals("fake_mail_folder_id", folderId)) {
            final JavaProtocol.Office365Info.GroupInfo.Builder builder = JavaProtocol.Office365Info.GroupInfo.newBuilder();
            // When this check holds for the point, real folder rows are read from the database.
            // The filter uses raw column indexes, and 9 and 7 receive the same status condition
            // and point ids that the general OutlookFolders branch sets at those indexes.
            // Otherwise one synthetic Inbox with a fixed id is returned, and the next branch lists
            // that Inbox as posts.
            if (GroupsUtil.isAllMBDataViaEWSApproach(pointRow)) {
                final FolderRow filter = new FolderRow();
                filter.setColumnValue(9, Condition.create(Status.DELETE));
                filter.setColumnValue(6, Row.NULL_VALUE);
                filter.setColumnValue(7,
                        getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
                final List<FolderRow> folders = getSessionFactory().getDaoFactory()
                        .getFolderDao()
                        .getRecursiveByParent(filter, DaoCriteria.newBuilder());
                for (final FolderRow folderRow : folders) {
                    builder.addFolder(JavaProtocol.BaseItem.newBuilder()
                            .setId(folderRow.toVid())
                            .setName(folderRow.getDisplayName())
                    );
                }
            } else {
                final FolderRow folderRow = new FolderRow();
                folderRow.setDisplayName("Inbox");
                folderRow.setId("fake_inbox_mail_folder_id");
                builder.addFolder(JavaProtocol.BaseItem.newBuilder()
                        .setId(folderRow.toVid())
                        .setName(folderRow.getDisplayName())
                );
            }

            getSessionFactory()
                    .getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder()
                                    .setGroupInfo(builder)));
            return;
        }

        if (Objects.equals("OutlookFolders", rowPrefix)
                && Objects.equals("fake_inbox_mail_folder_id", folderId)) {
            // The Inbox is served from group posts rather than folder rows, and each post is
            // converted to an exchange message.
            final PostRow postFilter = new PostRow();
            postFilter.setColumnValue(PostRow.STATUS_INDEX, Condition.create(Status.DELETE));
            postFilter.setColumnValue(PostRow.POINT_ID_INDEX,
                    getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
            // The page is taken from the request's start and limit. The total uses the same filter
            // without paging, so it counts all matching posts, not just this page.
            final List<PostRow> postRows = getSessionFactory().getDaoFactory().getPostDao()
                    .getRecursive(postFilter, DaoCriteria.newBuilder()
                            .setOffset(Long.valueOf(exchangeList.getStart()))
                            .setLimit(Long.valueOf(exchangeList.getLimit()))
                    );
            // This branch fills the OLR part of the status, not the Java part.
            getSessionFactory()
                    .getStatus()
                    .setOlr(PrimaryProtocol.Status.OlrResults.newBuilder()
                            .setTotal(getSessionFactory().getDaoFactory().getPostDao().getRecursiveCount(postFilter))
                            .addAllExchangeMessages(
                                    GroupsUtil.getPostsAsMessages(postRows)
                                            .stream()
                                            .map(OlrProtocol.ExchangeMessage.Builder::build)
                                            .collect(Collectors.toList())));
            return;
        }

        // General folder branch: the folder's messages come from the Outlook list handler with the
        // request's paging, and its child folders are those whose parent is this folder's id. Both
        // status parts are set in one chain.
        if (Objects.equals("OutlookFolders", rowPrefix)) {
            folder = null;
            // This recomputes the segment from the unchanged path, so it yields the same value as
            // at the top.
            if (StringUtils.notEmpty(path) && !Objects.equals(path, exchangeList.getMailbox())) {
                folder = path.substring(path.lastIndexOf("/") + 1);
            }
            final PrimaryProtocol.Status.OlrResults.Builder olrBuilder = com.company.office365.outlook.handler.ListHandler.getResult(getSessionFactory(), pointRow, folder, exchangeList.getStart(), exchangeList.getLimit());

            // The vid's id part is the parent id that child folders are matched against.
            final String parentId = RowUtils.getVidId(folder);
            final FolderRow filter = new FolderRow();
            filter.setColumnValue(9,
                    Condition.create(Status.DELETE));
            filter.setParentId(parentId);
            filter.setColumnValue(7,
                    getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
            final List<FolderRow> folders = getSessionFactory().getDaoFactory()
                    .getFolderDao()
                    .getRecursiveByParent(filter, DaoCriteria.newBuilder());
            final JavaProtocol.Office365Info.GroupInfo.Builder builder = JavaProtocol.Office365Info.GroupInfo.newBuilder();
            for (final FolderRow folderRow : folders) {
                builder.addFolder(JavaProtocol.BaseItem.newBuilder()
                        .setId(folderRow.toVid())
                        .setName(folderRow.getDisplayName())
                );
            }
            getSessionFactory()
                    .getStatus()
                    .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                            .setOffice365(JavaProtocol.Office365Info.newBuilder()
                                    .setGroupInfo(builder)))
                    .setOlr(olrBuilder);
            return;
        }

        // The OneNote row must exist. Its children are then listed with the type one level below
        // its own, as given by getChildOneNoteType.
        if (Objects.equals("Office365OneNotes", rowPrefix)) {
            OneNoteRow oneNoteRow = getSessionFactory()
                    .getDaoFactory()
                    .getOneNoteDao()
                    .get(folderId);
            if (Objects.isNull(oneNoteRow)) {
                throw CommonException.build("Invalid OneNote id \"%s\"", folderId);
            }
            com.company.office365.outlook.handler.ListHandler.listOneNotes(
                getSessionFactory(),
                pointRow,
                oneNoteRow.getId(),
                OutlookUtil.getChildOneNoteType(oneNoteRow.getType())
            );
            return;
        }

        // Reached by any prefix the branches above do not handle; the error carries the unmatched
        // segment.
        throw CommonException.unsupported(folder);
    }
}
