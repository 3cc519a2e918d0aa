// Stand-in for the sibling Outlook module's gate factory: the Graph user and OneNote gates.
package com.company.office365.outlook.gate;

import com.company.core.gate.GateFactory;
import com.company.office365.outlook.gate.impl.OneNoteGateImpl;
import com.company.office365.outlook.gate.impl.UserGateImpl;
import com.company.office365.outlook.gate.model.item.OneNote;
import com.company.office365.outlook.gate.model.item.User;

public abstract class OutlookGateFactory extends GateFactory {

    @SuppressWarnings("unchecked")
    public Office365Gate<User> getUserGate() {
        return (Office365Gate<User>) getInstance(UserGateImpl.class);
    }

    @SuppressWarnings("unchecked")
    public Office365Gate<OneNote> getOneNoteGate() {
        return (Office365Gate<OneNote>) getInstance(OneNoteGateImpl.class);
    }
}
