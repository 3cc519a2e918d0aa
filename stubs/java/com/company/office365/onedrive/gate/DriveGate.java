// Stand-in for the sibling OneDrive module's drive gate: reads a drive from the Graph service.
package com.company.office365.onedrive.gate;

import com.company.office365.onedrive.gate.model.item.Drive;
import com.company.office365.outlook.gate.Office365Gate;

public interface DriveGate extends Office365Gate<Drive> {
}
