// Stand-in for the sibling Outlook module's Graph OneNote gate (notebooks, sections, pages).
package com.company.office365.outlook.gate.impl;

import com.company.core.data.SessionFactory;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.office365.outlook.gate.AbstractOffice365Gate;
import com.company.office365.outlook.gate.model.item.OneNote;

public class OneNoteGateImpl extends AbstractOffice365Gate<OneNote> {

    @SuppressWarnings("rawtypes")
    public OneNoteGateImpl(OutlookSessionFactory<?, ?> sessionFactory) {
        super((SessionFactory) sessionFactory);
    }
}
