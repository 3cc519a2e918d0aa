// Stand-in for the sibling Outlook module's MailAttachment DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.BaseOutlookDao;
import com.company.office365.outlook.dao.model.MailAttachmentRow;

import org.springframework.stereotype.Component;

@Component
public class MailAttachmentDaoImpl extends AbstractDao<MailAttachmentRow> implements BaseOutlookDao<MailAttachmentRow> {

    public MailAttachmentDaoImpl() {
        super("com/company/office365/outlook/script/mailattachment/%s");
    }
}
