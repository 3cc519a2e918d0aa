// Stand-in for the sibling Outlook module's mail message DAO.
package com.company.office365.outlook.dao;

import com.company.office365.outlook.dao.model.MailBodyRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.RecipientRow;

import java.util.List;

/**
 * The searches take a message filter holding a point id (searched with its parent points), an
 * optional folder id and, for {@link #search(MessageRow)}, a subject pattern; they return the
 * newest live version of each matching message.
 */
public interface MessageDao extends OutlookDao<MessageRow> {

    /**
     * The row with this internal id, or null.
     */
    default MessageRow get(String id) {
        MessageRow row = new MessageRow();
        row.setId(id);
        return get(row);
    }

    /**
     * Messages whose subject contains the filter's subject, ignoring case.
     */
    List<MessageRow> search(MessageRow messageFilter);

    /**
     * Messages with a recipient whose address or name contains the recipient filter's address.
     */
    List<MessageRow> searchMessages(RecipientRow recipientFilter, MessageRow messageFilter);

    /**
     * Messages whose body contains the body filter's body, ignoring case.
     */
    List<MessageRow> searchMessages(MailBodyRow bodyFilter, MessageRow messageFilter);

    /**
     * Counts the newest versions of the messages of the point ids in column 20 that match the
     * filter's status (column 22); it changes column 0 of the filter.
     */
    long getRecursiveCount(MessageRow filter);
}
