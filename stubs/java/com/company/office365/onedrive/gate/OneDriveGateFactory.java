// Stand-in for the sibling OneDrive module's gate factory: adds the drive gate.
package com.company.office365.onedrive.gate;

import com.company.office365.onedrive.gate.impl.DriveGateImpl;
import com.company.office365.outlook.gate.OutlookGateFactory;

public abstract class OneDriveGateFactory extends OutlookGateFactory {

    public DriveGate getDriveGate() {
        return (DriveGate) getInstance(DriveGateImpl.class);
    }
}
