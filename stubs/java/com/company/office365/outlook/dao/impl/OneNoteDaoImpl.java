// Stand-in for the sibling Outlook module's OneNote DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.OneNoteDao;
import com.company.office365.outlook.dao.model.OneNoteRow;

import org.springframework.stereotype.Component;

@Component
public class OneNoteDaoImpl extends AbstractDao<OneNoteRow> implements OneNoteDao {

    public OneNoteDaoImpl() {
        super("com/company/office365/outlook/script/onenote/%s");
    }
}
