/*
 * Prepares the rows and blob files of a groups backup point for copying, and saves copied rows on
 * the target side. prepareCopyData reads the point's group, conversation, post and post attachment
 * rows page by page. It pairs each row with its blob files and offers a CopyHolder for each into
 * the holders queue inherited from the base class. Outlook and OneDrive row types are fed into the
 * same queue through shared helpers. processRow saves a single row through the DAO for its type,
 * and processIncremental reports blobs held by parent points to the pipe provider as unchanged.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointAttributeRow;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.entry.AbstractEntry;
import com.company.core.handler.AbstractCopyHandler;
import com.company.core.util.CopyHolder;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.dao.model.ConversationRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.handler.backup.BackupHandler;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.util.OneDriveBackupCopyUtil;
import com.company.office365.outlook.dao.model.AttendeeRow;
import com.company.office365.outlook.dao.model.CalendarAttachmentRow;
import com.company.office365.outlook.dao.model.CalendarBodyRow;
import com.company.office365.outlook.dao.model.CalendarRow;
import com.company.office365.outlook.dao.model.ContactRow;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.MailAttachmentRow;
import com.company.office365.outlook.dao.model.MailBodyRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.OneNoteResourceRow;
import com.company.office365.outlook.dao.model.OneNoteRow;
import com.company.office365.outlook.dao.model.RecipientRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.util.OutlookBackupCopyUtil;
import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.row.Row;
import com.company.product.util.QueueUtils;
import com.company.product.util.RowUtils;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.tuple.Pair;

public class CopyHandler extends AbstractCopyHandler<GroupsSessionFactory<?, ?>> {

    public CopyHandler() {
        super(new BackupHandler());
    }

    @Override
    protected GroupsSessionFactory<?, ?> createTargetSessionFactory(final PrimaryProtocol.Request request) {
        // The target session is built from the request with a null second argument. Its DAO
        // factory is the GroupsDaoFactory bean, so every save in processRow goes through that
        // factory.
        final GroupsSessionFactory<GroupsDaoFactory, ?> sessionFactory = new GroupsSessionFactory<>(request, null);
        sessionFactory.setDaoFactory(AbstractEntry.getBean(GroupsDaoFactory.class));

        return sessionFactory;
    }

    /**
     * The order of the passes sets the order of holders in the queue: groups, conversations, then
     * posts with their attachments. After those come users, folders, messages, contacts, calendar,
     * OneNote, drives and drive items.
     */
    @Override
    protected void prepareCopyData(GroupsSessionFactory<?, ?> sessionFactory, PointRow pointRow) {
        {
            // Each block has its own builder, starting at offset 0 with pages of 500. After each
            // fetch the offset grows by the limit (0, 500, 1000, ...) and the loop ends on the
            // first empty page. So a point with 1200 groups takes four fetches, the last one
            // empty.
            final DaoCriteria.Builder criteriaBuilder = DaoCriteria.newBuilder()
                    .setOffset(0)
                    .setLimit(500);
            List<GroupRow> rows;
            GroupRow filter = new GroupRow();
            // The filter selects only rows whose point id is this point's id.
            filter.setPointId(pointRow.getId());

            do {
                rows = sessionFactory.getDaoFactory().getGroupDao().getRows(filter, criteriaBuilder);
                criteriaBuilder.setOffset(criteriaBuilder.getOffset().longValue() + criteriaBuilder.getLimit().longValue());

                for (GroupRow row : rows) {
                    sessionFactory.isAborted();
                    List<Pair<File, BlobPrefix>> blobFiles = new ArrayList<>();
                    // Each group carries exactly one photo entry. If the stored file does not
                    // exist, EMPTY_FILE is paired with the photo prefix instead, so the holder
                    // still has that entry.
                    File photo = sessionFactory.getDaoFactory().getFileDao().getFile(row, pointRow, BlobPrefix.OFFICE365_GROUP_PHOTO);
                    if (!photo.exists()) {
                        photo = EMPTY_FILE;
                    }
                    blobFiles.add(Pair.of(photo, BlobPrefix.OFFICE365_GROUP_PHOTO));

                    // The holder goes into the holders queue shared with the base class.
                    QueueUtils.offer(new CopyHolder(row, blobFiles), holders);
                }
            } while (!rows.isEmpty());
        }

        {
            final DaoCriteria.Builder criteriaBuilder = DaoCriteria.newBuilder()
                    .setOffset(0)
                    .setLimit(500);
            List<ConversationRow> rows;
            ConversationRow filter = new ConversationRow();
            filter.setPointId(pointRow.getId());

            do {
                rows = sessionFactory.getDaoFactory().getConversationDao().getRows(filter, criteriaBuilder);
                criteriaBuilder.setOffset(criteriaBuilder.getOffset().longValue() + criteriaBuilder.getLimit().longValue());

                for (ConversationRow row : rows) {
                    sessionFactory.isAborted();
                    // Conversations have no blobs, so the holder is built from the row alone.
                    QueueUtils.offer(new CopyHolder(row), holders);
                }
            } while (!rows.isEmpty());
        }

        {
            final DaoCriteria.Builder criteriaBuilder = DaoCriteria.newBuilder()
                    .setOffset(0)
                    .setLimit(500);
            List<PostRow> rows;
            PostRow filter = new PostRow();
            filter.setPointId(pointRow.getId());

            do {
                rows = sessionFactory.getDaoFactory().getPostDao().getRows(filter, criteriaBuilder);
                criteriaBuilder.setOffset(criteriaBuilder.getOffset().longValue() + criteriaBuilder.getLimit().longValue());

                for (PostRow row : rows) {
                    sessionFactory.isAborted();
                    List<Pair<File, BlobPrefix>> blobFiles = new ArrayList<>();
                    // A deleted post is still queued as a row, but with an empty blob list and
                    // without its attachments. The blob of a live post is added as found, with no
                    // existence check, unlike the group photo and the attachment content.
                    if (!Objects.equals(row.getStatus(), Status.DELETE)) {
                        blobFiles.add(Pair.of(sessionFactory.getDaoFactory().getFileDao().getFile(row, pointRow, BlobPrefix.OFFICE365_POST), BlobPrefix.OFFICE365_POST));
                    }

                    QueueUtils.offer(new CopyHolder(row, blobFiles), holders);

                    if (Objects.equals(row.getStatus(), Status.DELETE)) {
                        continue;
                    }

                    {
                        // Attachments are selected by post id, not by point id. Their 500-row
                        // paging restarts at offset 0 for every post.
                        PostAttachmentRow attachmentFilter = new PostAttachmentRow();
                        attachmentFilter.setPostId(row.getId());
                        final DaoCriteria.Builder attachmentCriteriaBuilder = DaoCriteria.newBuilder()
                                .setOffset(0)
                                .setLimit(500);
                        List<PostAttachmentRow> attachmentRows;

                        do {
                            attachmentRows = sessionFactory.getDaoFactory().getPostAttachmentDao().getRows(attachmentFilter, attachmentCriteriaBuilder);
                            attachmentCriteriaBuilder.setOffset(attachmentCriteriaBuilder.getOffset().longValue() + attachmentCriteriaBuilder.getLimit().longValue());

                            for (PostAttachmentRow attachmentRow : attachmentRows) {
                                sessionFactory.isAborted();
                                List<Pair<File, BlobPrefix>> files = new ArrayList<>();
                                // Each attachment gets two entries in fixed order. The attachment
                                // blob is used as found, and the content blob falls back to
                                // EMPTY_FILE when it does not exist.
                                files.add(Pair.of(sessionFactory.getDaoFactory().getFileDao().getFile(attachmentRow, pointRow, BlobPrefix.OFFICE365_POST_ATTACHMENT), BlobPrefix.OFFICE365_POST_ATTACHMENT));
                                File attBlob = sessionFactory.getDaoFactory().getFileDao().getFile(attachmentRow, pointRow, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT);
                                if (!attBlob.exists()) {
                                    attBlob = EMPTY_FILE;
                                }
                                files.add(Pair.of(attBlob, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT));
                                QueueUtils.offer(new CopyHolder(attachmentRow, files), holders);
                            }
                        } while (!attachmentRows.isEmpty());
                    }
                }
            } while (!rows.isEmpty());
        }

        // Users, folders and drives go through the base class's generic pass, given their DAO and
        // row class. Messages, contacts, calendar, OneNote and drive items use the shared helpers,
        // which offer into the same holders queue.
        processRowForBackCopyDiscrete(sessionFactory.getDaoFactory().getUserDao(), pointRow, UserRow.class, sessionFactory);
        processRowForBackCopyDiscrete(sessionFactory.getDaoFactory().getFolderDao(), pointRow, FolderRow.class, sessionFactory);
        OutlookBackupCopyUtil.processMessageRows(pointRow, getSessionFactory(), holders);
        OutlookBackupCopyUtil.processContactRows(pointRow, getSessionFactory(), holders);
        OutlookBackupCopyUtil.processCalendarRows(pointRow, getSessionFactory(), holders);
        OutlookBackupCopyUtil.processOneNoteRows(pointRow, sessionFactory, holders);
        processRowForBackCopyDiscrete(sessionFactory.getDaoFactory().getDriveDao(), pointRow, DriveRow.class, sessionFactory);
        OneDriveBackupCopyUtil.processDriveItemRowRows(pointRow, sessionFactory, holders);
    }

    /**
     * Dispatches on the row's runtime class to the DAO that saves that type. Any class not listed
     * raises CommonException.unsupported with its class name, so every row type that
     * prepareCopyData or the helpers queue needs a branch here.
     */
    @Override
    protected void processRow(GroupsSessionFactory<?, ?> sessionFactory, Row row) {
        if (row instanceof UserRow) {
            sessionFactory.getDaoFactory().getUserDao().save((UserRow) row);
        } else if (row instanceof GroupRow) {
            sessionFactory.getDaoFactory().getGroupDao().save((GroupRow) row);
        } else if (row instanceof ConversationRow) {
            sessionFactory.getDaoFactory().getConversationDao().save((ConversationRow) row);
        } else if (row instanceof PostRow) {
            sessionFactory.getDaoFactory().getPostDao().save((PostRow) row);
        } else if (row instanceof PostAttachmentRow) {
            sessionFactory.getDaoFactory().getPostAttachmentDao().save((PostAttachmentRow) row);
        } else if (row instanceof FolderRow) {
            sessionFactory.getDaoFactory().getFolderDao().save((FolderRow) row);
        } else if (row instanceof MessageRow) {
            sessionFactory.getDaoFactory().getMessageDao().save((MessageRow) row);
        } else if (row instanceof MailBodyRow) {
            sessionFactory.getDaoFactory().getMailBodyDao().save((MailBodyRow) row);
        } else if (row instanceof MailAttachmentRow) {
            sessionFactory.getDaoFactory().getMailAttachmentDao().save((MailAttachmentRow) row);
        } else if (row instanceof RecipientRow) {
            sessionFactory.getDaoFactory().getRecipientDao().save((RecipientRow) row);
        } else if (row instanceof ContactRow) {
            sessionFactory.getDaoFactory().getContactDao().save((ContactRow) row);
        } else if (row instanceof CalendarRow) {
            sessionFactory.getDaoFactory().getCalendarDao().save((CalendarRow) row);
        } else if (row instanceof CalendarAttachmentRow) {
            sessionFactory.getDaoFactory().getCalendarAttachmentDao().save((CalendarAttachmentRow) row);
        } else if (row instanceof CalendarBodyRow) {
            sessionFactory.getDaoFactory().getCalendarBodyDao().save((CalendarBodyRow) row);
        } else if (row instanceof AttendeeRow) {
            sessionFactory.getDaoFactory().getAttendeeDao().save((AttendeeRow) row);
        } else if (row instanceof OneNoteRow) {
            sessionFactory.getDaoFactory().getOneNoteDao().save((OneNoteRow) row);
        } else if (row instanceof OneNoteResourceRow) {
            sessionFactory.getDaoFactory().getOneNoteResourceDao().save((OneNoteResourceRow) row);
        } else if (row instanceof DriveRow) {
            sessionFactory.getDaoFactory().getDriveDao().save((DriveRow) row);
        } else if (row instanceof DriveItemRow) {
            sessionFactory.getDaoFactory().getDriveItemDao().save((DriveItemRow) row);
        } else if (row instanceof PointAttributeRow) {
            sessionFactory.getDaoFactory().getPointAttributeDao().save((PointAttributeRow) row);
        } else {
            throw CommonException.unsupported(row.getClass().getName());
        }
    }

    /**
     * Runs this class's group and post blob passes, then the Outlook and OneDrive incremental
     * passes, all on the same session factory and point.
     */
    @Override
    protected void processIncremental(GroupsSessionFactory<?, ?> sessionFactory, PointRow pointRow) {
        processIncrementalGroupRowBlobs(pointRow, sessionFactory);
        processIncrementalPostRowBlobs(pointRow, sessionFactory);
        OutlookBackupCopyUtil.processIncrementalMessageRowBlobs(pointRow, sessionFactory);
        OutlookBackupCopyUtil.processIncrementalContactRowBlobs(pointRow, sessionFactory);
        OutlookBackupCopyUtil.processIncrementalCalendarRowBlobs(pointRow, sessionFactory);
        OutlookBackupCopyUtil.processIncrementalOneNoteRowBlobs(pointRow, sessionFactory);
        OneDriveBackupCopyUtil.processIncrementalDriveItemRowBlobs(pointRow, sessionFactory);
    }

    private void processIncrementalGroupRowBlobs(final PointRow pointRow, GroupsSessionFactory<?, ?> sessionFactory) {
        GroupRow filter = new GroupRow();
        // Filters by status and by every parent point id. DeleteBackupHandler uses the same
        // columns for GroupRow.
        filter.setColumnValue(GroupRow.STATUS_INDEX, Condition.create(Status.DELETE));
        filter.setColumnValue(GroupRow.POINT_ID_INDEX, sessionFactory.getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));

        // Only the id, point id and external id columns are loaded. Pages hold 1000 rows and are
        // read until an empty page comes back.
        DaoCriteria.Builder builder = DaoCriteria.newBuilder()
                .setOutColumns(RowUtils.buildColumns(GroupRow.class, new int[]{GroupRow.ID_INDEX, GroupRow.POINT_ID_INDEX, GroupRow.EXTERNAL_ID_INDEX}))
                .setOffset(0)
                .setLimit(1000);
        List<GroupRow> rows;

        do {
            // getRecursive is used here, and the point id filter holds the list of all parent ids
            // rather than a single id.
            rows = sessionFactory.getDaoFactory().getGroupDao().getRecursive(filter, builder);
            builder.setOffset(builder.getOffset().longValue() + builder.getLimit().longValue());

            for (GroupRow row : rows) {
                // Rows stored on the current point are skipped. For a row of any other point in
                // the list, the group photo is reported to the pipe provider as unchanged for this
                // point.
                if (Objects.equals(row.getPointId(), pointRow.getId())) {
                    continue;
                }
                sessionFactory.getPipeProvider().fileNotChanged(row, pointRow, BlobPrefix.OFFICE365_GROUP_PHOTO);
            }
        } while (!rows.isEmpty());
    }

    /**
     * Works like the group pass. For each post held by another point, it reports the post blob and
     * then both attachment blobs as unchanged.
     */
    private void processIncrementalPostRowBlobs(final PointRow pointRow, GroupsSessionFactory<?, ?> sessionFactory) {
        PostRow filter = new PostRow();
        // Same filter as for groups, on the status and point id columns that DeleteBackupHandler
        // uses for PostRow.
        filter.setColumnValue(PostRow.STATUS_INDEX, Condition.create(Status.DELETE));
        filter.setColumnValue(PostRow.POINT_ID_INDEX, sessionFactory.getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));

        DaoCriteria.Builder builder = DaoCriteria.newBuilder()
                .setOutColumns(RowUtils.buildColumns(PostRow.class, new int[]{PostRow.ID_INDEX, PostRow.POINT_ID_INDEX, PostRow.EXTERNAL_ID_INDEX}))
                .setOffset(0)
                .setLimit(1000);
        List<PostRow> rows;

        do {
            rows = sessionFactory.getDaoFactory().getPostDao().getRecursive(filter, builder);
            builder.setOffset(builder.getOffset().longValue() + builder.getLimit().longValue());

            for (PostRow row : rows) {
                if (Objects.equals(row.getPointId(), pointRow.getId())) {
                    continue;
                }
                sessionFactory.getPipeProvider().fileNotChanged(row, pointRow, BlobPrefix.OFFICE365_POST);

                {
                    PostAttachmentRow attachmentFilter = new PostAttachmentRow();
                    // Attachments are looked up by post id alone, with no point filter, in pages
                    // of 500 read until an empty page comes back.
                    attachmentFilter.setPostId(row.getId());
                    final DaoCriteria.Builder attachmentCriteriaBuilder = DaoCriteria.newBuilder()
                            .setOffset(0)
                            .setLimit(500);
                    List<PostAttachmentRow> attachmentRows;

                    do {
                        attachmentRows = sessionFactory.getDaoFactory().getPostAttachmentDao().getRows(attachmentFilter, attachmentCriteriaBuilder);
                        attachmentCriteriaBuilder.setOffset(attachmentCriteriaBuilder.getOffset().longValue() + attachmentCriteriaBuilder.getLimit().longValue());

                        for (PostAttachmentRow attachmentRow : attachmentRows) {
                            // Both attachment prefixes are reported, the same two prefixes that
                            // prepareCopyData pairs with each attachment.
                            sessionFactory.getPipeProvider().fileNotChanged(attachmentRow, pointRow, BlobPrefix.OFFICE365_POST_ATTACHMENT);
                            sessionFactory.getPipeProvider().fileNotChanged(attachmentRow, pointRow, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT);
                        }
                    } while (!attachmentRows.isEmpty());
                }
            }
        } while (!rows.isEmpty());
    }
}
