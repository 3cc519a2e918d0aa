/*
 * Restores deleted Microsoft 365 group posts from a backup into a group mailbox folder through
 * Exchange Web Services. The static restorePostRecursive pages through stored post rows and queues
 * one handler per row. Each handler's executeConcurrentProcess loads the recovery point and then
 * restoreData. restoreData looks for an existing copy of the post, applies the configured
 * overwrite behaviour, then builds and saves a new EWS item, retrying when errors are repeatable.
 * After a successful save it hands the post's stored attachments to an attachment worker, which
 * uses the same EWS connection.
 */
package com.company.office365.groups.handler.recovery;

import com.company.core.ApplicationContextProvider;
import com.company.core.RepositoryProvider;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.data.DetailedInfo;
import com.company.core.handler.Handler;
import com.company.core.handler.VoidHandler;
import com.company.core.util.ProtobufUtil;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.RestUtil;
import com.company.core.util.SessionUtil;
import com.company.core.worker.concurrent.ConcurrentHandler;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Post;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.gate.model.item.Attachment;
import com.company.office365.outlook.gate.model.item.Contact;
import com.company.office365.outlook.gate.model.item.Message;
import com.company.office365.outlook.handler.recovery.EwsItemAttachmentRecoveryWorker;
import com.company.office365.outlook.util.EwsUtil;
import com.company.office365.util.Office365Util;
import com.company.product.api.plugin.factory.services.notification.NotificationService;
import com.company.product.api.plugin.features.itemrestore.data.OverwriteBehaviour;
import com.company.product.api.plugin.features.itemrestore.data.RecoveryType;
import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.BlobPrefix;
import com.company.product.dto.ImmutablePair;
import com.company.product.dto.Pair;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.company.product.util.QueueUtils;
import com.company.product.util.ThreadUtils;
import com.company.product.utils.CollectionUtils;
import com.nakivo.nbr.controller.data.ExtendedInfo;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.property.DefaultExtendedPropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceResponseException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.PostItem;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.StringList;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.mina.util.Base64;
import org.joda.time.DateTime;

/**
 * Restores one backed-up post row; handlers are created and queued by restorePostRecursive and run
 * later by the concurrent worker.
 */
public class EwsRecoveryPostHandler
        extends VoidHandler<GroupsSessionFactory<?, ?>>
        implements ConcurrentHandler {

    /**
     * Mailbox address used only to find its Drafts folder when saving straight into the target
     * folder fails.
     */
    private final String targetMailbox;
    private final UserRow userRow;
    /**
     * Folder that receives the restored item and is searched for an earlier restored copy.
     */
    private final FolderId targetFolderId;
    /**
     * Row being restored; its subject and external id can be changed during restore (rename,
     * malformed-id conversion), and later steps read the changed values.
     */
    private final PostRow postRow;
    /**
     * Filled by executeConcurrentProcess, so restoreData and the attachment worker may only run
     * after it.
     */
    private PointRow pointRow;
    private OverwriteBehaviour overwriteBehaviour;

    public EwsRecoveryPostHandler(String targetMailbox,
                                  UserRow userRow,
                                  FolderId targetFolderId,
                                  PostRow postRow) {
        this.targetMailbox = targetMailbox;
        this.userRow = userRow;
        this.targetFolderId = targetFolderId;
        this.postRow = postRow;
    }

    public void executeConcurrentProcess() {
        // Read before restoreData because checkBehavior switches on this value and would fail on a
        // null field.
        overwriteBehaviour = OverwriteBehaviour.valueOf(ProtobufUtil.getRecoveryOverwriteBehavior(getSessionFactory()));
        // The recovery point is looked up by the post row's point id; a missing point stops this
        // post with an exception before any EWS call is made.
        PointRow pointFilter = new PointRow();
        pointFilter.setId(postRow.getPointId());
        pointRow = getSessionFactory()
                .getDaoFactory()
                .getPointDao()
                .get(pointFilter);
        if (Objects.isNull(pointRow)) {
            throw CommonException.build("RecoveryPoint not received \"%s\".", postRow.getPointId());
        }
        restoreData();
    }

    /**
     * Builds and queues one handler per matching post row, one page at a time, and logs how many
     * were queued in total.
     */
    public static void restorePostRecursive(GroupsSessionFactory<?, ?> sessionFactory,
                                     String targetMailbox,
                                     UserRow userRow,
                                     PointRow pointRow,
                                     List<String> allPointIds,
                                     FolderId targetGroupFolderId,
                                     BlockingQueue<ConcurrentHandler> queue) {
        PostRow postFilter = new PostRow();
        // Rows are filtered by a status condition built from Status.DELETE and by every point id
        // in allPointIds.
        postFilter.setColumnValue(PostRow.STATUS_INDEX, Condition.create(Status.DELETE));
        postFilter.setColumnValue(PostRow.POINT_ID_INDEX, allPointIds);
        // The page size is 100 rows for a stream repository and 500 otherwise.
        final int take = ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(sessionFactory) ? 100 : 500;
        DaoCriteria.Builder criteria = DaoCriteria.newBuilder()
                .setOffset(0)
                .setLimit(take);
        List<PostRow> postRows;
        int count = 0;
        do {
            postRows = sessionFactory
                    .getDaoFactory()
                    .getPostDao()
                    .getRecursive(postFilter, criteria);
            // The offset moves on by one page after each query; for example, 250 rows with a page
            // size of 100 are read as 100, 100, 50 and then an empty page, which ends the loop
            // after four queries with count 250.
            criteria.setOffset(criteria.getOffset() + criteria.getLimit());
            // In a stream repository the blobs for the whole page are prepared before any of its
            // handlers are built.
            if (ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(sessionFactory)) {
                RepositoryUtil.prepareBlobsForRows(sessionFactory, postRows, pointRow, BlobPrefix.OFFICE365_POST);
            }
            for (PostRow postRow : postRows) {
                EwsRecoveryPostHandler handler = new EwsRecoveryPostHandler(
                        targetMailbox,
                        userRow,
                        targetGroupFolderId,
                        postRow
                );
                // Each handler is passed to Handler.handle with the session factory before it is
                // offered to the queue.
                Handler.handle(handler, sessionFactory);
                QueueUtils.offer(handler, queue);
            }
            count += postRows.size();
        } while (!postRows.isEmpty());
        sessionFactory.info("Run recovery for {} posts", count);
    }

    /**
     * Finds any existing copy, applies the overwrite behaviour once, saves a newly built item and
     * then restores attachments; repeatable errors are retried with waits, and a direct-save
     * failure falls back once to saving via Drafts.
     */
    private void restoreData() {
        RecoveryType recoveryType = RecoveryType.valueOf(ProtobufUtil.getRecoveryType(getSessionFactory()));
        getSessionFactory().info("Original item: id=\"{}\", subject=\"{}\"", postRow.getExternalId(), postRow.getSubject());
        Item item;
        int attempts = 0;
        // Becomes true after the first pass through the behaviour check, so a retry never skips,
        // renames or deletes a second time.
        boolean needApplyBehavior = false;
        // Starts with saving straight into the target folder and switches permanently to the
        // Drafts-then-move path after the first failure that ends the direct attempts.
        boolean isDirectSave = true;
        // Attachment rows are read once, before the retry loop, and are reused by the attachment
        // worker after the save.
        List<PostAttachmentRow> attachmentRows = getAttachmentRows();
        try (ExchangeService exchangeService = EwsUtil.getEwsService(getSessionFactory(), userRow)) {
            do {
                getSessionFactory().isAborted();
                try {
                    // The request timeout depends on the attempt number, so later retries can
                    // allow longer calls.
                    exchangeService.setTimeout(RestUtil.getTimeoutByAttempt(attempts));
                    EwsUtil.addHeaderToken(getSessionFactory(), exchangeService);
                    // The original item is looked up first; when that yields nothing, the folder
                    // is searched for a copy this code restored earlier, found by its
                    // OriginalExternalId property.
                    item = tryToGetOriginalItem(exchangeService, recoveryType);
                    if (Objects.isNull(item)) {
                        item = findEwsItemByOriginalExternalIdProperty(exchangeService, targetFolderId);
                    }
                    // When the item exists, SKIP, or an OVERWRITE whose delete fails, returns
                    // here, and no item or attachments are restored.
                    if (!needApplyBehavior && checkBehavior(item)) {
                        return;
                    }
                    needApplyBehavior = true;
                    // A new item is built from backup data on every attempt, so a failed save
                    // never reuses a partly saved item.
                    item = prepareEwsItem(exchangeService);
                    if (isDirectSave) {
                        item.save(targetFolderId);
                    } else {
                        // Fallback path: the item is saved into the mailbox's Drafts folder and
                        // then moved into the target folder.
                        FolderId mailDraftFolder = EwsUtil.getFolderIdLinkedToMailbox(targetMailbox, WellKnownFolderName.Drafts);
                        item.save(mailDraftFolder);
                        getSessionFactory().info("Move to \"{}\"", targetFolderId.getUniqueId());
                        try {
                            // The move returns the moved item; when it returns null, the Drafts
                            // copy stays as the item used for attachments.
                            Item itemPost = item.move(targetFolderId);
                            if (Objects.nonNull(itemPost)) {
                                item = itemPost;
                            }
                        } catch (Exception ex) {
                            getSessionFactory().warn("Failed to move post item to \"{}\": {}", targetFolderId.getUniqueId(), ex.getMessage());
                            CommonException.ignore(ex);
                        }
                    }
                    // Counted only after a successful save, just before the loop is left with the
                    // saved item.
                    getSessionFactory().getDetailedMessages().getProcessedCount().incrementAndGet();
                    getSessionFactory().info("Successfully saved item \"{}\" to group Inbox folder", item.getId().getUniqueId());
                    break;
                } catch (Exception ex) {
                    // The latest EWS exception is stored in the session cache under EWS_EXCEPTION
                    // for other code to read.
                    getSessionFactory().putCachedValue("EWS_EXCEPTION", ex);
                    boolean repeatableError = EwsUtil.isRepeatableError(ex);
                    // Failure ends the current mode when the error is not repeatable or when the
                    // count was already above 20 before being incremented; the count is not reset
                    // when switching to the Drafts path, so once it has passed 20 one more failure
                    // there throws.
                    if (attempts++ > 20 || !repeatableError) {
                        // The first ending failure in direct mode switches to the Drafts path and
                        // retries right away, without waiting.
                        if (isDirectSave) {
                            getSessionFactory().info("Failed direct save email post, \"{}\"", ex.getMessage());
                            isDirectSave = false;
                            continue;
                        }
                        // The exception message tells whether the error was not repeatable or the
                        // attempt limit was reached.
                        if (!repeatableError) {
                            throw CommonException.build(ex, "Failed to recover post. Exception is not repeatable. Exception: {}", ex.getMessage());
                        } else {
                            throw CommonException.build(ex, "Failed to recover post. Max attempts {} reached. Exception: {}", attempts, ex.getMessage());
                        }
                    } else {
                        // Repeatable errors wait for a delay taken from the attempt count and then
                        // retry the whole lookup, build and save sequence.
                        long ewsTimeoutByAttempt = EwsUtil.getEwsTimeoutByAttempt(attempts);
                        getSessionFactory().info("Retry attempt to recover email post \"{}\". Attempt {}. Waiting {} ms. Exception: {}",
                                postRow.getSubject(), attempts, ewsTimeoutByAttempt, ex.getMessage());
                        ThreadUtils.sleep(ewsTimeoutByAttempt);
                        continue;
                    }
                }
            } while (true);
            // Attachments are restored only after the loop has broken with a saved item, using the
            // same EWS service before it is closed.
            if (!attachmentRows.isEmpty()) {
                EwsItemAttachmentRecoveryWorker<PostAttachmentRow> worker = getAttachmentHandler(getSessionFactory(), exchangeService, item, attachmentRows);
                worker.recoverAttachments();
            }
        }
    }

    /**
     * Loads the stored attachment rows of this post and sorts them by size, largest first; for
     * example, sizes 10, 500 and 40 are processed as 500, 40, 10.
     */
    private List<PostAttachmentRow> getAttachmentRows() {
        PostAttachmentRow attachmentFilter = new PostAttachmentRow();
        attachmentFilter.setPostId(postRow.getId());
        List<PostAttachmentRow> attachmentRows = getSessionFactory()
                .getDaoFactory()
                .getPostAttachmentDao()
                .getRows(attachmentFilter);
        attachmentRows.sort(Comparator.comparingLong(PostAttachmentRow::getSize).reversed());
        return attachmentRows;
    }

    /**
     * Creates the attachment worker for the saved item, with post-specific item type, blob prefix
     * and detailed-info counters.
     */
    private EwsItemAttachmentRecoveryWorker<PostAttachmentRow> getAttachmentHandler(GroupsSessionFactory<?, ?> sessionFactory,
                                                                                    ExchangeService exchangeService,
                                                                                    Item targetItem,
                                                                                    List<PostAttachmentRow> attachmentRows) {
        return new EwsItemAttachmentRecoveryWorker<>(
                sessionFactory,
                exchangeService,
                pointRow,
                null,
                targetItem,
                attachmentRows
        ) {
            public String getItemType() {
                return "post";
            }

            public BlobPrefix getAttachmentBlobPrefix() {
                return BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT;
            }

            public DetailedInfo getAttachmentDetailedInfo() {
                return sessionFactory.getDetailedMessageAttachments();
            }

            @Override
            @SuppressWarnings("unchecked")
            protected Pair<FileAttachment, Long> prepareFileAttachment(AttachmentCollection collection,
                                                                       PointRow pointRow,
                                                                       PostAttachmentRow attachmentRow) {
                FileAttachment fileAttachment;
                long size;
                // Backups flagged as old MS Graph versions first try to read a stored Attachment
                // object and decode its Base64 content; other backups read raw bytes under the
                // content prefix.
                if (GroupsUtil.isOldMsGraphVersionGroupBackup(pointRow)) {
                    try {
                        Attachment<?> att = sessionFactory
                                .getDaoFactory()
                                .getFileDao()
                                .read(attachmentRow, pointRow, Attachment.class, true, BlobPrefix.OFFICE365_POST_ATTACHMENT);
                        // The Base64 text of contentBytes is encoded as UTF-8 bytes and decoded to
                        // the file content.
                        byte[] content = Base64.decodeBase64(att.getContentBytes().getBytes(StandardCharsets.UTF_8));
                        fileAttachment = collection.addFileAttachment(attachmentRow.getName(), content);
                        // The size is the length of the decoded bytes, not of the Base64 text.
                        size = content.length;
                    } catch (CommonException ex) {
                        // Only a CONVERT error falls back to reading the blob under the same
                        // prefix as raw bytes; any other error code is thrown again.
                        if (Objects.equals(ExceptionCode.CONVERT, ex.getCode())) {
                            byte[] bytes = sessionFactory
                                    .getDaoFactory()
                                    .getFileDao()
                                    .readFull(attachmentRow, pointRow, true, BlobPrefix.OFFICE365_POST_ATTACHMENT);
                            fileAttachment = collection.addFileAttachment(attachmentRow.getName(), bytes);
                            size = bytes.length;
                        } else {
                            throw ex;
                        }
                    }
                } else {
                    byte[] bytes = sessionFactory
                            .getDaoFactory()
                            .getFileDao()
                            .readFull(attachmentRow, pointRow, true, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT);
                    fileAttachment = collection.addFileAttachment(attachmentRow.getName(), bytes);
                    size = bytes.length;
                }
                // Returns the added attachment with its byte length, which is the decoded or raw
                // content size.
                return new ImmutablePair<>(fileAttachment, size);
            }
        };
    }

    /**
     * Binds to the item at the post's original EWS id; this is only tried for ORIGINAL recovery,
     * and every other recovery type returns null at once.
     */
    private Item tryToGetOriginalItem(ExchangeService service, RecoveryType recoveryType) {
        int attempts = 0;
        // The loop repeats only to retry the bind, after a malformed-id conversion or a repeatable
        // error.
        while (Objects.equals(recoveryType, RecoveryType.ORIGINAL)) {
            try {
                return service.bindToItem(EwsUtil.convertToEwsId(postRow.getExternalId()), PropertySet.getFirstClassProperties());
            } catch (Exception ex) {
                // A malformed id is converted under the user's path and the bind is retried with
                // the converted id, which is also stored on the row; when no conversion is found,
                // the item is treated as not present.
                if (ex instanceof ServiceResponseException && EwsUtil.isInvalidIdMalformedError((ServiceResponseException) ex)) {
                    String basePath = String.join("/", "users", userRow.getExternalId());
                    String externalId = EwsUtil.tryToConvertMalformedId((ServiceResponseException) ex, getSessionFactory(), basePath, postRow.getExternalId());
                    if (Objects.nonNull(externalId)) {
                        postRow.setExternalId(externalId);
                    } else {
                        return null;
                    }
                } else if (ex instanceof ServiceResponseException && Objects.equals(ServiceError.ErrorItemNotFound, ((ServiceResponseException) ex).getErrorCode())) {
                    return null;
                } else if (attempts++ > 20 || !EwsUtil.isRepeatableError(ex)) {
                    throw CommonException.build(ex, "Failed to bind post item");
                } else {
                    ThreadUtils.sleep(EwsUtil.getEwsTimeoutByAttempt(attempts));
                    getSessionFactory().info("Retry bind post item");
                }
            }
        }
        return null;
    }

    /**
     * Reads the backed-up post and builds an unsaved EWS item from it; the item type depends on
     * the backup format and stored message type.
     */
    private Item prepareEwsItem(ExchangeService service) throws Exception {
        // Backups flagged as old MS Graph versions store a Post object, which is always restored
        // as an email message.
        if (GroupsUtil.isOldMsGraphVersionGroupBackup(pointRow)) {
            Post postRestoreItem = getSessionFactory()
                    .getDaoFactory()
                    .getFileDao()
                    .read(postRow, pointRow, Post.class,
                            SessionUtil.isV3(getSessionFactory(), pointRow), BlobPrefix.OFFICE365_POST);
            return fillInfo(new EmailMessage(service), postRestoreItem);
        }
        Message postRestoreItem = getSessionFactory()
                .getDaoFactory()
                .getFileDao()
                .read(postRow, pointRow, Message.class,
                        SessionUtil.isV3(getSessionFactory(), pointRow), BlobPrefix.OFFICE365_POST);
        Item item;
        // Stored messages of type IPM.Post become PostItem; all others become EmailMessage, which
        // fillInfo relies on when it casts.
        if (Objects.equals("IPM.Post", postRestoreItem.getType())) {
            item = new PostItem(service);
        } else {
            item = new EmailMessage(service);
        }
        return fillInfo(item, postRestoreItem);
    }

    /**
     * Copies an old-format Post onto an email message, including all recipient lists.
     */
    private Item fillInfo(EmailMessage emailMessage, Post postRestoreItem) throws Exception {
        // The item class is always IPM.Note here, whatever type the backed-up post had.
        emailMessage.setItemClass("IPM.Note");
        emailMessage.setSubject(postRow.getSubject());
        emailMessage.setImportance(EwsUtil.convertImportance(postRestoreItem.getImportance()));
        emailMessage.setCategories(new StringList(postRestoreItem.getCategories()));
        emailMessage.setBody(EwsUtil.convertBody(postRestoreItem.getBody()));
        emailMessage.setFrom(EwsUtil.getEmailAddress(postRestoreItem.getFrom()));
        emailMessage.setSender(EwsUtil.getEmailAddress(postRestoreItem.getSender()));
        for (Contact toRecipient : postRestoreItem.getToRecipients()) {
            emailMessage.getToRecipients().add(EwsUtil.getEmailAddress(toRecipient));
        }
        for (Contact bccRecipient : postRestoreItem.getBccRecipients()) {
            emailMessage.getBccRecipients().add(EwsUtil.getEmailAddress(bccRecipient));
        }
        for (Contact ccRecipient : postRestoreItem.getCcRecipients()) {
            emailMessage.getCcRecipients().add(EwsUtil.getEmailAddress(ccRecipient));
        }
        // MAPI message delivery time, which the search for an earlier restored copy matches
        emailMessage.setExtendedProperty(new ExtendedPropertyDefinition(0x0E06, MapiPropertyType.SystemTime), new DateTime(postRestoreItem.getReceivedDateTime()).toDate());
        // Stores the backup's external id so findEwsItemByOriginalExternalIdProperty can find this
        // restored copy in a later run.
        emailMessage.setExtendedProperty(
                new ExtendedPropertyDefinition(DefaultExtendedPropertySet.PublicStrings, "OriginalExternalId", MapiPropertyType.String),
                postRow.getExternalId()
        );
        return emailMessage;
    }

    /**
     * Copies a stored Message onto a PostItem or EmailMessage; the subject comes from the row, so
     * a rename from checkBehavior is applied.
     */
    private Item fillInfo(Item item, Message postRestoreItem) throws Exception {
        item.setItemClass(postRestoreItem.getType());
        item.setSubject(postRow.getSubject());
        item.setImportance(EwsUtil.convertImportance(postRestoreItem.getImportance()));
        // These two properties are set only for messages that were not drafts, since a draft has
        // no sent time.
        if (!postRestoreItem.getDraft()) {
            // MAPI message flags and client submit time
            item.setExtendedProperty(new ExtendedPropertyDefinition(0x0E07, MapiPropertyType.Integer), 1);
            item.setExtendedProperty(new ExtendedPropertyDefinition(0x0039, MapiPropertyType.SystemTime), new DateTime(postRestoreItem.getSentDateTime()).toDate());
        }
        // MAPI message delivery time
        item.setExtendedProperty(new ExtendedPropertyDefinition(0x0E06, MapiPropertyType.SystemTime), new DateTime(postRestoreItem.getReceivedDateTime()).toDate());
        // Same marker property as for old-format posts, so either format can be found again by the
        // folder search.
        item.setExtendedProperty(
                new ExtendedPropertyDefinition(DefaultExtendedPropertySet.PublicStrings, "OriginalExternalId", MapiPropertyType.String),
                postRow.getExternalId()
        );
        item.setCategories(new StringList(postRestoreItem.getCategories()));
        item.setBody(EwsUtil.convertBody(postRestoreItem.getBody()));
        // Post items get read state, sender and from only; recipient lists and receipt requests
        // are set only for email messages.
        if (item instanceof PostItem) {
            ((PostItem) item).setIsRead(postRestoreItem.getRead());
            ((PostItem) item).setFrom(EwsUtil.getEmailAddress(postRestoreItem.getFrom()));
            ((PostItem) item).setSender(EwsUtil.getEmailAddress(postRestoreItem.getSender()));
        } else {
            EmailMessage emailMessage = ((EmailMessage) item);
            emailMessage.setIsRead(postRestoreItem.getRead());
            emailMessage.setIsReadReceiptRequested(postRestoreItem.getReadReceiptRequested());
            emailMessage.setIsDeliveryReceiptRequested(postRestoreItem.getDeliveryReceiptRequested());
            emailMessage.setFrom(EwsUtil.getEmailAddress(postRestoreItem.getFrom()));
            emailMessage.setSender(EwsUtil.getEmailAddress(postRestoreItem.getSender()));
            for (Contact toRecipient : postRestoreItem.getToRecipients()) {
                emailMessage.getToRecipients().add(EwsUtil.getEmailAddress(toRecipient));
            }
            for (Contact bccRecipient : postRestoreItem.getBccRecipients()) {
                emailMessage.getBccRecipients().add(EwsUtil.getEmailAddress(bccRecipient));
            }
            for (Contact ccRecipient : postRestoreItem.getCcRecipients()) {
                emailMessage.getCcRecipients().add(EwsUtil.getEmailAddress(ccRecipient));
            }
        }
        return item;
    }

    /**
     * Returns true when restoring this post must stop because a copy exists and is skipped or
     * could not be deleted; returns false when the restore should go on.
     */
    private boolean checkBehavior(Item item) throws ServiceLocalException {
        if (Objects.nonNull(item)) {
            String itemClass = item.getItemClass();
            getSessionFactory().info("Destination {} exists!", itemClass);
            // RENAME changes the row's subject and goes on to create a new item beside the old
            // one.
            switch (overwriteBehaviour) {
                case SKIP:
                    getSessionFactory().info("Skip {}!", itemClass);
                    return true;
                case RENAME:
                    // The new subject is limited to 255 characters.
                    String newMessageSubject = Office365Util.rename(postRow.getSubject(), 255);
                    getSessionFactory().info("Rename {} \"{}\" => \"{}\"!", itemClass, postRow.getSubject(), newMessageSubject);
                    postRow.setSubject(newMessageSubject);
                    break;
                // OVERWRITE hard-deletes the existing item; after a successful delete control
                // falls through to default and returns false, so a new item is created.
                case OVERWRITE:
                    try {
                        getSessionFactory().info("Remove {}!", itemClass);
                        item.delete(DeleteMode.HardDelete);
                    } catch (Throwable th) {
                        CommonException.ignore(th);
                        String errorLog;
                        String errorDescription;
                        // A delete refused with "Object cannot be deleted" gets a fixed
                        // user-facing description; other failures report the raw message.
                        if (th.getMessage().contains("Object cannot be deleted")) {
                            errorDescription = "Some items could not be recovered because Microsoft does not allow removing existing items for the specific overwrite behaviour";
                            errorLog = String.format("Skip \"%s\" message because Microsoft does not allow removing inside the specific folder", postRow.getSubject());
                        } else {
                            errorDescription = th.getMessage();
                            errorLog = String.format("Failed to remove existing message \"%s\": %s", postRow.getSubject(), th.getMessage());
                        }
                        getSessionFactory().warn(errorLog);
                        getSessionFactory().addWarning(NotificationService.ID.error390, new ExtendedInfo()
                                .setLocation("Inbox")
                                .setInternalId(postRow.getExternalId())
                                .setDateTime(DateTime.now())
                                .setSourceObject("Inbox")
                                .setSystemErrorCode(NotificationService.ID.error390.name())
                                .setErrorDescription(errorDescription)
                        );
                        // A failed delete leaves the existing item in place and skips this post
                        // after raising a warning.
                        return true;
                    }
                default:
            }
        } else {
            getSessionFactory().info("Destination item NOT exists!");
        }
        return false;
    }

    /**
     * Searches the folder for a copy restored earlier, matching all three of OriginalExternalId,
     * subject and received time.
     */
    private Item findEwsItemByOriginalExternalIdProperty(ExchangeService service, FolderId orgFolderId) throws Exception {
        ExtendedPropertyDefinition externalIdProp =
                new ExtendedPropertyDefinition(DefaultExtendedPropertySet.PublicStrings, "OriginalExternalId", MapiPropertyType.String);
        SearchFilter filterExternalId = new SearchFilter.IsEqualTo(externalIdProp, postRow.getExternalId());
        SearchFilter filterSubject = new SearchFilter.IsEqualTo(ItemSchema.Subject, postRow.getSubject());
        SearchFilter filterReceivedDate = new SearchFilter.IsEqualTo(ItemSchema.DateTimeReceived, postRow.getReceived());

        SearchFilter.SearchFilterCollection filters =
                new SearchFilter.SearchFilterCollection(LogicalOperator.And, filterExternalId, filterSubject, filterReceivedDate);
        // The view asks for at most one item, since any match is enough to trigger the overwrite
        // behaviour.
        FindItemsResults<Item> findResults = service.findItems(orgFolderId, filters, new ItemView(1));

        // Returns the first match, or null when the result or its item list is null or empty.
        return findResults != null && CollectionUtils.isNotNullAndNotEmpty(findResults.getItems())
                ? findResults.getItems().get(0)
                : null;
    }
}
