/*
 * Spring component backing the deprecated ConversationDao with AbstractDao, to which its
 * constructor passes the conversation script folder pattern; it adds no query logic of its own.
 */
package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.groups.dao.ConversationDao;
import com.company.office365.groups.dao.model.ConversationRow;

import org.springframework.stereotype.Component;

@Component
public class ConversationDaoImp extends AbstractDao<ConversationRow> implements ConversationDao {
    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/groups/script/conversation/%s";

    public ConversationDaoImp() {
        super(PATH_SCRIPT_FOLDER);
    }
}
