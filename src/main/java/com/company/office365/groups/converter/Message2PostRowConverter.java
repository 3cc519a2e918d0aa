/*
 * Builds a PostRow from an Outlook Message; turning a row back into a Message is not supported and
 * throws. The mapping follows PostConverter but also copies subject, internet message id and
 * in-reply-to. It takes the immutable id from getImmutableId rather than from getId. Post size is
 * taken from a specific single-value extended property, and 0 is kept when that property is
 * absent.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.outlook.gate.model.item.Contact;
import com.company.office365.outlook.gate.model.item.EmailAddress;
import com.company.office365.outlook.gate.model.item.Message;
import com.company.office365.outlook.gate.model.item.extendedproperty.ExtendedProperty;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.product.exception.CommonException;
import com.company.product.util.DatetimeUtils;
import com.company.product.util.StringUtils;

import java.util.Objects;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class Message2PostRowConverter extends AbstractConverter<Message, PostRow> {

    @Override
    protected Converter<PostRow, Message> row2dto() {
        return new Converter<PostRow, Message>() {
            @Override
            public Message convert(PostRow source) {
                // Any call throws the unsupported exception, so this converter only works toward
                // PostRow.
                throw CommonException.unsupported();
            }
        };
    }

    @Override
    protected Converter<Message, PostRow> dto2row() {
        return new Converter<Message, PostRow>() {
            @Override
            public PostRow convert(Message source) {
                PostRow row = new PostRow();
                row.setExternalId(source.getId());
                row.setChangeKey(source.getChangeKey());
                row.setSubject(source.getSubject());
                // Sender address and name are set only when both the sender and its email address
                // are non-null; otherwise those two columns keep the values new PostRow gave them.
                Contact sender = source.getSender();
                if (Objects.nonNull(sender)) {
                    EmailAddress messageSender = sender.getEmailAddress();
                    if (Objects.nonNull(messageSender)) {
                        row.setSenderAddress(messageSender.getAddress());
                        row.setSenderName(messageSender.getName());
                    }
                }
                row.setModified(DatetimeUtils.getDateTimeZone(source.getLastModifiedDateTime()));
                row.setCreated(DatetimeUtils.getDateTimeZone(source.getCreatedDateTime()));
                row.setReceived(DatetimeUtils.getDateTimeZone(source.getReceivedDateTime()));
                row.setHasAttachment(source.getHasAttachments());
                row.setInternetMessageId(source.getInternetMessageId());
                row.setInReplyTo(source.getInReplyTo());
                // The immutable id goes through correctValue with "" and 255, the same bound this
                // package uses for names.
                row.setImmutableId(StringUtils.correctValue(source.getImmutableId(), "", 255));
                row.setImportance(source.getImportance());
                // The size starts at 0 and is replaced only when the matching extended property is
                // found below.
                row.setSize(0L);
                if (Objects.nonNull(source.getSingleValueExtendedProperties())) {
                    // The first property whose id equals OutlookUtil.pidTagHex(3592L) has its
                    // value parsed with Long.valueOf; break keeps that first match. A null
                    // property list, or no match, leaves the size at 0L.
                    for (ExtendedProperty extendedProperty : source.getSingleValueExtendedProperties()) {
                        if (Objects.equals(OutlookUtil.pidTagHex(3592L), extendedProperty.getId())) {
                            row.setSize(Long.valueOf(extendedProperty.getValue()));
                            break;
                        }
                    }
                }
                return row;
            }
        };
    }

}
