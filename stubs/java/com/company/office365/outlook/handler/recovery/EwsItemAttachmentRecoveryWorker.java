// Stand-in for the sibling Outlook module's attachment recovery: adds each backed-up attachment to a saved EWS item.
package com.company.office365.outlook.handler.recovery;

import com.company.core.dao.model.PointRow;
import com.company.core.data.DetailedInfo;
import com.company.office365.outlook.dao.model.AbstractAttachmentRow;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.product.data.BlobPrefix;
import com.company.product.dto.Pair;
import com.company.product.exception.CommonException;
import com.company.product.row.Row;

import java.util.List;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;

/**
 * The subclass reads each row's content and adds it to the item's attachments; the worker then
 * saves the item once with all of them.
 */
public abstract class EwsItemAttachmentRecoveryWorker<A extends AbstractAttachmentRow> {

    private final OutlookSessionFactory<?, ?> sessionFactory;
    private final PointRow pointRow;
    private final Item targetItem;
    private final List<A> attachmentRows;

    /**
     * {@code itemRow} is the backed-up item the attachments belong to, when the caller has it.
     */
    protected EwsItemAttachmentRecoveryWorker(OutlookSessionFactory<?, ?> sessionFactory, ExchangeService service, PointRow pointRow,
            Row itemRow, Item targetItem, List<A> attachmentRows) {
        this.sessionFactory = sessionFactory;
        this.pointRow = pointRow;
        this.targetItem = targetItem;
        this.attachmentRows = attachmentRows;
    }

    /**
     * The kind of item, for the log.
     */
    public abstract String getItemType();

    /**
     * The blob prefix of the attachments' content.
     */
    public abstract BlobPrefix getAttachmentBlobPrefix();

    /**
     * The counter of restored attachments.
     */
    public abstract DetailedInfo getAttachmentDetailedInfo();

    /**
     * Adds the row's attachment to the collection; gives the attachment and its size.
     */
    protected abstract Pair<FileAttachment, Long> prepareFileAttachment(AttachmentCollection collection, PointRow pointRow, A attachmentRow);

    public void recoverAttachments() {
        try {
            for (A attachmentRow : attachmentRows) {
                sessionFactory.isAborted();
                Pair<FileAttachment, Long> attachment = prepareFileAttachment(targetItem.getAttachments(), pointRow, attachmentRow);
                sessionFactory.getProcessedSize().addAndGet(attachment.getRight());
            }
            targetItem.update(ConflictResolutionMode.AlwaysOverwrite);
        } catch (CommonException ex) {
            throw ex;
        } catch (Exception ex) {
            throw CommonException.build(ex, "Failed to recover the attachments of %s \"%s\"", getItemType(), targetItem);
        }
        getAttachmentDetailedInfo().getProcessedCount().addAndGet(attachmentRows.size());
        sessionFactory.info("Recovered {} attachments of {}", attachmentRows.size(), getItemType());
    }
}
