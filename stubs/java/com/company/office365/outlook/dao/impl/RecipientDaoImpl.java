// Stand-in for the sibling Outlook module's message recipient DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.RecipientDao;
import com.company.office365.outlook.dao.model.RecipientRow;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RecipientDaoImpl extends AbstractDao<RecipientRow> implements RecipientDao {

    public RecipientDaoImpl() {
        super("com/company/office365/outlook/script/recipient/%s");
    }

    @Override
    public List<RecipientRow> getRows(Collection<String> messageIds) {
        if (messageIds.isEmpty()) {
            return Collections.emptyList();
        }
        RecipientRow filter = new RecipientRow();
        filter.setColumnValue("MessageId", messageIds);
        return getRows(filter);
    }
}
