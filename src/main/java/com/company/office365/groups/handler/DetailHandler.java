/*
 * Fills the status's OLR results with the details of group posts named by the export requests.
 * voidHandle splits the first object id of each export into a prefix and an id, sends post ids to
 * obtainPost and hands any other prefix to DetailInfoHandler. obtainPost loads the post row and
 * its recovery point, reads the stored post body in the format that point's backup uses, and
 * builds a protobuf message with attachment metadata. It calls readAttachment to add content for
 * inline attachments only.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.ProtobufUtil;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.SessionUtil;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Post;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.outlook.gate.model.item.Attachment;
import com.company.office365.outlook.gate.model.item.Message;
import com.company.office365.outlook.handler.DetailInfoHandler;
import com.company.product.data.BlobPrefix;
import com.company.product.util.CommonUtils;
import com.company.product.util.FileUtils;
import com.company.product.util.RowUtils;
import com.company.product.util.StringUtils;
import com.google.protobuf.ByteString;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;

public class DetailHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

	@Override
	protected void voidHandle() {
		List<OlrProtocol.ExchangeExport> exports = ProtobufUtil.getExports(getSessionFactory());
		for (OlrProtocol.ExchangeExport export : exports) {
			// Only the first object of each export is looked at; an export with no objects makes
			// getObjects(0) throw an IndexOutOfBoundsException.
			String objectId = export.getObjects(0);
			String prefix = RowUtils.getVidPrefix(objectId);
			String id = RowUtils.getVidId(objectId);
			// On the first export whose prefix is not Office365Posts the child handler runs and
			// the loop ends, so later exports are not read here, while posts added for earlier
			// exports stay in the status.
			if (!Objects.equals("Office365Posts", prefix)) {
				handleChild(new DetailInfoHandler());
				break;
			}
			obtainPost(id);
		}
	}

	private void obtainPost(String id) {
		GroupsDaoFactory daoFactory = getSessionFactory().getDaoFactory();
		PostRow postRow = daoFactory.getPostDao().get(id);
		PointRow pointFilter = new PointRow();
		pointFilter.setId(postRow.getPointId());
		PointRow pointRow = daoFactory.getPointDao().get(pointFilter);

		PostAttachmentRow postAttachmentFilter = new PostAttachmentRow();
		postAttachmentFilter.setPostId(postRow.getId());

		OlrProtocol.ExchangeMessage.Builder builder;
		// The point decides the stored format: old MS Graph group backups hold a Post, newer ones
		// a Message, both under the OFFICE365_POST blob prefix, each with its own
		// postRowToProtobufBuilder overload.
		if (GroupsUtil.isOldMsGraphVersionGroupBackup(pointRow)) {
			Post post = getSessionFactory().getDaoFactory().getFileDao().read(postRow, pointRow, Post.class,
					SessionUtil.isV3(getSessionFactory(), pointRow), BlobPrefix.OFFICE365_POST);
			builder = GroupsUtil.postRowToProtobufBuilder(postRow, post);
		} else {
			Message post = getSessionFactory().getDaoFactory().getFileDao().read(postRow, pointRow, Message.class,
					SessionUtil.isV3(getSessionFactory(), pointRow), BlobPrefix.OFFICE365_POST);
			builder = GroupsUtil.postRowToProtobufBuilder(postRow, post);
		}

		List<PostAttachmentRow> postAttachmentRows = daoFactory.getPostAttachmentDao().getRows(postAttachmentFilter);
		// Blobs for all attachment rows of the post are prepared in one call before the mapping
		// below reads any inline content.
		RepositoryUtil.prepareBlobsForRows(getSessionFactory(), postAttachmentRows, pointRow,
				BlobPrefix.OFFICE365_POST_ATTACHMENT);
		builder.addAllAttachments(postAttachmentRows.stream().map(attachmentRow -> {
			// A null content id becomes an empty string here; for inline attachments
			// readAttachment later overwrites it with the id stored in the attachment blob.
			OlrProtocol.ExchangeAttachment.Builder attBuilder = OlrProtocol.ExchangeAttachment.newBuilder()
					.setContentId(CommonUtils.valueOrEmpty(attachmentRow.getContentId()))
					.setContentType(attachmentRow.getContentType().toString()).setName(attachmentRow.getName())
					.setSize(attachmentRow.getSize()).setId(attachmentRow.toVid());
			// Attachments that are not inline go out with metadata only.
			if (attachmentRow.isInline()) {
				readAttachment(pointRow, attachmentRow, attBuilder);
			}
			return attBuilder.build();
		}).collect(Collectors.toList()));

		// Each post is added to the status's OlrResults, after the posts of earlier exports, with
		// a new random helper.
		getSessionFactory().getStatus().getOlrBuilder()
				.addExchangeMessages(builder).setHelper(StringUtils.uuid());
	}

	private void readAttachment(PointRow pointRow, PostAttachmentRow postAttachmentRow,
			OlrProtocol.ExchangeAttachment.Builder attBuilder) {
		// Old backups keep the whole attachment in one blob, and its Base64 content is decoded
		// into raw bytes.
		if (GroupsUtil.isOldMsGraphVersionGroupBackup(pointRow)) {
			File file = getSessionFactory().getDaoFactory().getFileDao().getFile(postAttachmentRow, pointRow,
					BlobPrefix.OFFICE365_POST_ATTACHMENT);
			try {
				Attachment<?> attachment = FileUtils.read(file);
				attBuilder
						.setContent(ByteString.copyFrom(Base64.decodeBase64(attachment.getContentBytes())))
						.setContentId(attachment.getContentId());
			} catch (Throwable th) {
				// the file is not a serialized attachment, so send its raw bytes
				attBuilder.setContent(ByteString.copyFrom(FileUtils.readAll(file)));
			}
		} else {
			// Newer backups split the attachment: metadata comes from OFFICE365_POST_ATTACHMENT
			// and the bytes from a separate OFFICE365_POST_ATTACHMENT_CONTENT blob.
			Attachment<?> attachment = getSessionFactory().getDaoFactory().getFileDao().read(postAttachmentRow,
					pointRow, Attachment.class, true, BlobPrefix.OFFICE365_POST_ATTACHMENT);
			attBuilder.setContentId(attachment.getContentId());
			// A failure reading the content blob is only logged, so the attachment is still
			// returned with its content id but without content.
			try {
				File fileContent = getSessionFactory().getDaoFactory().getFileDao().getFile(postAttachmentRow,
						pointRow, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT);
				attBuilder.setContent(FileUtils.read(fileContent));
			} catch (Throwable th) {
				getSessionFactory().info("Can't read fileContent");
			}
		}
	}

}
