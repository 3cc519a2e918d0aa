/*
 * Streams the bytes of group post attachments back to the caller, block by block. voidHandle
 * resolves the first object id of each export to an attachment row, then its post and the post's
 * recovery point, and builds a callback that sends each block as a progress response. The point's
 * backup format picks the reader: obtainAttachmentOld for old MS Graph group backups,
 * obtainAttachment otherwise. An export with any other prefix passes the request to
 * ExportObjectHandler and ends the loop.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.ProtobufUtil;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.outlook.gate.model.item.Attachment;
import com.company.office365.outlook.handler.ExportObjectHandler;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.company.product.util.RowUtils;
import com.google.protobuf.ByteString;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.codec.binary.Base64;

public class DownloadHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

	@Override
	protected void voidHandle() {
		List<OlrProtocol.ExchangeExport> exports = ProtobufUtil.getExports(getSessionFactory());
		for (OlrProtocol.ExchangeExport export : exports) {
			String objectId = export.getObjects(0);
			String prefix = RowUtils.getVidPrefix(objectId);
			String id = RowUtils.getVidId(objectId);
			if (!Objects.equals("Office365PostAttachments", prefix)) {
				handleChild(new ExportObjectHandler());
				break;
			}
			PostAttachmentRow postAttachmentRow = getSessionFactory().getDaoFactory().getPostAttachmentDao().get(id);
			PostRow postRow = getSessionFactory().getDaoFactory().getPostDao().get(postAttachmentRow.getPostId());
			PointRow pointFilter = new PointRow();
			pointFilter.setId(postRow.getPointId());
			PointRow pointRow = getSessionFactory().getDaoFactory().getPointDao().get(pointFilter);
			// A missing point aborts the request with an exception; blocks for earlier exports
			// have already gone to the listener by then.
			if (Objects.isNull(pointRow)) {
				throw CommonException.build("RecoveryPoint not received for download process \"%s\".",
						postRow.getPointId());
			}

			// Each block becomes its own response: the current progress message copied with that
			// block set on it.
			Consumer<byte[]> callback = b -> getSessionFactory().getResponseListener()
					.accept(getSessionFactory().progress().toBuilder().setBlock(ByteString.copyFrom(b)).build());
			if (GroupsUtil.isOldMsGraphVersionGroupBackup(pointRow)) {
				obtainAttachmentOld(pointRow, postAttachmentRow, callback);
			} else {
				obtainAttachment(pointRow, postAttachmentRow, callback);
			}
		}
	}

	private void obtainAttachmentOld(PointRow pointRow, PostAttachmentRow postAttachmentRow,
			Consumer<byte[]> callback) {
		// attachments below 4 MB are first read as a serialized attachment with Base64 content
		if (postAttachmentRow.getSize() < 4 * (1 << 20)) {
			try {
				Attachment<?> attachment = getSessionFactory().getDaoFactory().getFileDao().read(postAttachmentRow,
						pointRow, Attachment.class, true, BlobPrefix.OFFICE365_POST_ATTACHMENT);
				// Reference and item attachments are refused with a NOT_SUPPORTED error code
				// instead of being streamed.
				if (Objects.equals(attachment.getType(), "#microsoft.graph.referenceAttachment")
						|| Objects.equals(attachment.getType(), "#microsoft.graph.itemAttachment")) {
					throw CommonException.newBuilder()
							.setMessage("Can't download reference attachment \"%s\"", postAttachmentRow.getId())
							.setId(PrimaryProtocolExtender.ErrorCode.NOT_SUPPORTED.getCode()).build();
				}
				// The whole decoded content is held in memory and fed through readTo to the
				// callback; the return keeps the raw blob from being sent as well.
				InputStream is = new ByteArrayInputStream(Base64.decodeBase64(attachment.getContentBytes()));
				getSessionFactory().getDaoFactory().getFileDao().readTo(is, callback);
				return;
			} catch (CommonException ex) {
				// a conversion failure falls back to streaming the raw blob
				if (!Objects.equals(ExceptionCode.CONVERT, ex.getCode())) {
					throw ex;
				}
			}
		}
		// Reached for attachments of 4 MB or more, or after a CONVERT failure; streams the stored
		// blob itself.
		getSessionFactory().getDaoFactory().getFileDao().readTo(postAttachmentRow, pointRow, callback, true,
				BlobPrefix.OFFICE365_POST_ATTACHMENT);
	}

	private void obtainAttachment(PointRow pointRow, PostAttachmentRow postAttachmentRow, Consumer<byte[]> callback) {
		// Newer backups keep the attachment type on the row, so the check needs no blob read, and
		// the bytes come from the separate content blob.
		if (Objects.equals(postAttachmentRow.getType(), "#microsoft.graph.referenceAttachment")
				|| Objects.equals(postAttachmentRow.getType(), "#microsoft.graph.itemAttachment")) {
			throw CommonException.newBuilder()
					.setMessage("Can't download reference attachment \"%s\"", postAttachmentRow.getId())
					.setId(PrimaryProtocolExtender.ErrorCode.NOT_SUPPORTED.getCode()).build();
		}
		getSessionFactory().getDaoFactory().getFileDao().readTo(postAttachmentRow, pointRow, callback, true,
				BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT);
	}

}
