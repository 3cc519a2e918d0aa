// Stand-in for the sibling Outlook module's Graph user gate.
package com.company.office365.outlook.gate.impl;

import com.company.core.data.SessionFactory;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.office365.outlook.gate.AbstractOffice365Gate;
import com.company.office365.outlook.gate.model.item.User;

public class UserGateImpl extends AbstractOffice365Gate<User> {

    @SuppressWarnings("rawtypes")
    public UserGateImpl(OutlookSessionFactory<?, ?> sessionFactory) {
        super((SessionFactory) sessionFactory);
    }
}
