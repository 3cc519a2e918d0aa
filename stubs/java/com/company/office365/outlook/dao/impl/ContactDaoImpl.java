// Stand-in for the sibling Outlook module's Contact DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.ContactDao;
import com.company.office365.outlook.dao.model.ContactRow;

import org.springframework.stereotype.Component;

@Component
public class ContactDaoImpl extends AbstractDao<ContactRow> implements ContactDao {

    public ContactDaoImpl() {
        super("com/company/office365/outlook/script/contact/%s");
    }
}
