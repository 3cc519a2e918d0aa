// Stand-in for the sibling Outlook module's Calendar DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.CalendarDao;
import com.company.office365.outlook.dao.model.CalendarRow;

import org.springframework.stereotype.Component;

@Component
public class CalendarDaoImpl extends AbstractDao<CalendarRow> implements CalendarDao {

    public CalendarDaoImpl() {
        super("com/company/office365/outlook/script/calendar/%s");
    }
}
