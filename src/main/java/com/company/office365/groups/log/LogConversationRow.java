/*
 * Renders a stored conversation row for the Log base by passing its id, external id and topic to
 * the inherited concat, as a deprecated Spring component.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.dao.model.ConversationRow;

import org.springframework.stereotype.Component;

@Deprecated
@Component
public class LogConversationRow extends Log<ConversationRow> {

    @Override
    public String toString(ConversationRow conversationRow) {
        return concat(conversationRow.getId(), conversationRow.getExternalId(), conversationRow.getTopic());
    }
}
