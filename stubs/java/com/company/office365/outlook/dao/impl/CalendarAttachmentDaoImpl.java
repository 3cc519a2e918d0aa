// Stand-in for the sibling Outlook module's CalendarAttachment DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.BaseOutlookDao;
import com.company.office365.outlook.dao.model.CalendarAttachmentRow;

import org.springframework.stereotype.Component;

@Component
public class CalendarAttachmentDaoImpl extends AbstractDao<CalendarAttachmentRow> implements BaseOutlookDao<CalendarAttachmentRow> {

    public CalendarAttachmentDaoImpl() {
        super("com/company/office365/outlook/script/calendarattachment/%s");
    }
}
