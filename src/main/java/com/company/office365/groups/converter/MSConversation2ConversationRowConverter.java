/*
 * Turns an EWS Conversation into a ConversationRow for storage; the opposite direction is not
 * supported. The update time and the conversation id are each read through CommonUtils.readValue
 * with a second argument. The id is then rewritten by EwsUtil before it becomes the row's external
 * id.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.ConversationRow;
import com.company.office365.outlook.util.EwsUtil;
import com.company.product.exception.CommonException;
import com.company.product.util.CommonUtils;
import com.company.product.util.DatetimeUtils;

import java.sql.Timestamp;

import microsoft.exchange.webservices.data.core.service.item.Conversation;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class MSConversation2ConversationRowConverter extends AbstractConverter<Conversation, ConversationRow> {

    @Override
    protected Converter<ConversationRow, Conversation> row2dto() {
        return new Converter<ConversationRow, Conversation>() {
            @Override
            public Conversation convert(ConversationRow source) {
                // Rows are never turned back into EWS conversations; any call throws the
                // unsupported exception.
                throw CommonException.unsupported();
            }
        };
    }

    @Override
    protected Converter<Conversation, ConversationRow> dto2row() {
        return new Converter<Conversation, ConversationRow>() {
            @Override
            public ConversationRow convert(Conversation source) {
                ConversationRow row = new ConversationRow();
                // The last delivery time goes from Date to epoch milliseconds, then to
                // java.sql.Timestamp, then through getUtcDateTime. DatetimeUtils.def() is passed
                // to readValue as the second argument.
                row.setUpdated(CommonUtils.readValue(
                        () -> DatetimeUtils.getUtcDateTime(new Timestamp(source.getLastDeliveryTime().getTime())),
                        DatetimeUtils.def()
                ));
                row.setTopic(CommonUtils.valueOrEmpty(source.getTopic()));
                // The id is read with null as readValue's second argument. When null comes back,
                // the conversion is skipped and the external id is stored as null.
                String conversationEid = CommonUtils.readValue(() -> source.getId().getUniqueId(), null);
                if (conversationEid != null) {
                    // The EWS unique id is passed through EwsUtil.convertToMsGraphFormat before it
                    // is stored.
                    conversationEid = EwsUtil.convertToMsGraphFormat(conversationEid);
                }
                row.setExternalId(conversationEid);
                return row;
            }
        };
    }

}
