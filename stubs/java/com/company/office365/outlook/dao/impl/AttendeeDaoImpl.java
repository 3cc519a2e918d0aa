// Stand-in for the sibling Outlook module's Attendee DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.BaseOutlookDao;
import com.company.office365.outlook.dao.model.AttendeeRow;

import org.springframework.stereotype.Component;

@Component
public class AttendeeDaoImpl extends AbstractDao<AttendeeRow> implements BaseOutlookDao<AttendeeRow> {

    public AttendeeDaoImpl() {
        super("com/company/office365/outlook/script/attendee/%s");
    }
}
