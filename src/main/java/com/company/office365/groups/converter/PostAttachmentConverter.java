/*
 * Maps group post attachments between the Outlook Attachment model and PostAttachmentRow in both
 * directions. Loading copies stored fields back one to one. Storing bounds the name to 255 and the
 * content id to 1024 through correctValue, falls back to MediaType.ALL for the content type, and
 * passes the type through valueOrEmpty.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.outlook.gate.model.item.Attachment;
import com.company.product.util.CommonUtils;
import com.company.product.util.DatetimeUtils;
import com.company.product.util.StringUtils;

import org.springframework.core.convert.converter.Converter;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;

@Component
public class PostAttachmentConverter extends AbstractConverter<Attachment<?>, PostAttachmentRow> {

    @Override
    protected Converter<PostAttachmentRow, Attachment<?>> row2dto() {
        return new Converter<PostAttachmentRow, Attachment<?>>() {
            @Override
            public Attachment<?> convert(PostAttachmentRow source) {
                // A raw Attachment is built with the row's external id as its id; the content id
                // is not restored.
                Attachment<?> dto = new Attachment<>();
                dto.setLastModifiedDateTime(source.getModified());
                dto.setMediaType(source.getContentType());
                dto.setId(source.getExternalId());
                dto.setInline(source.isInline());
                dto.setType(source.getType());
                dto.setName(source.getName());
                dto.setSize(source.getSize());
                return dto;
            }
        };
    }

    @Override
    protected Converter<Attachment<?>, PostAttachmentRow> dto2row() {
        return new Converter<Attachment<?>, PostAttachmentRow>() {
            @Override
            public PostAttachmentRow convert(Attachment<?> source) {
                PostAttachmentRow row = new PostAttachmentRow();
                // The name is bounded by correctValue with "" and 255; the content id below uses a
                // limit of 1024.
                row.setName(StringUtils.correctValue(source.getName(), "", 255));
                row.setContentType(CommonUtils.valueOrDefault(source.getMediaType(), MediaType.ALL));
                row.setModified(DatetimeUtils.getDateTimeZone(source.getLastModifiedDateTime()));
                row.setType(CommonUtils.valueOrEmpty(source.getType()));
                row.setContentId(StringUtils.correctValue(source.getContentId(), "", 1024));
                // Id, inline flag and size are copied without adjustment.
                row.setExternalId(source.getId());
                row.setInline(source.isInline());
                row.setSize(source.getSize());
                return row;
            }
        };
    }

}
