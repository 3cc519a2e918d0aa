// Stand-in for the sibling Outlook module's CalendarBody DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.BaseOutlookDao;
import com.company.office365.outlook.dao.model.CalendarBodyRow;

import org.springframework.stereotype.Component;

@Component
public class CalendarBodyDaoImpl extends AbstractDao<CalendarBodyRow> implements BaseOutlookDao<CalendarBodyRow> {

    public CalendarBodyDaoImpl() {
        super("com/company/office365/outlook/script/calendarbody/%s");
    }
}
