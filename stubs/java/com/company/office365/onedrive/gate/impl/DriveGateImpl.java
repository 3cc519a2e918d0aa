// Stand-in for the sibling OneDrive module's drive gate implementation (Graph over HTTP through the base gate).
package com.company.office365.onedrive.gate.impl;

import com.company.core.data.SessionFactory;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.company.office365.onedrive.gate.DriveGate;
import com.company.office365.onedrive.gate.model.item.Drive;
import com.company.office365.outlook.gate.AbstractOffice365Gate;

public class DriveGateImpl extends AbstractOffice365Gate<Drive> implements DriveGate {

    @SuppressWarnings("rawtypes")
    public DriveGateImpl(OneDriveSessionFactory<?, ?> sessionFactory) {
        super((SessionFactory) sessionFactory);
    }
}
