/*
 * Deprecated conversation-row DAO type that adds no members of its own to OutlookDao.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.model.ConversationRow;
import com.company.office365.outlook.dao.OutlookDao;

@Deprecated
public interface ConversationDao extends OutlookDao<ConversationRow> {
}
