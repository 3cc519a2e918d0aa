// Stand-in for the sibling Outlook module's OneNoteResource DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.BaseOutlookDao;
import com.company.office365.outlook.dao.model.OneNoteResourceRow;

import org.springframework.stereotype.Component;

@Component
public class OneNoteResourceDaoImpl extends AbstractDao<OneNoteResourceRow> implements BaseOutlookDao<OneNoteResourceRow> {

    public OneNoteResourceDaoImpl() {
        super("com/company/office365/outlook/script/onenoteresource/%s");
    }
}
