// Stand-in for the sibling Outlook module's message recipient DAO.
package com.company.office365.outlook.dao;

import com.company.office365.outlook.dao.model.RecipientRow;

import java.util.Collection;
import java.util.List;

public interface RecipientDao extends BaseOutlookDao<RecipientRow> {

    /**
     * The recipients of these messages; empty ids give an empty list without a query.
     */
    List<RecipientRow> getRows(Collection<String> messageIds);
}
