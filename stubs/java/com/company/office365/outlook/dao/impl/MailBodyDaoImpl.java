// Stand-in for the sibling Outlook module's MailBody DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.BaseOutlookDao;
import com.company.office365.outlook.dao.model.MailBodyRow;

import org.springframework.stereotype.Component;

@Component
public class MailBodyDaoImpl extends AbstractDao<MailBodyRow> implements BaseOutlookDao<MailBodyRow> {

    public MailBodyDaoImpl() {
        super("com/company/office365/outlook/script/mailbody/%s");
    }
}
