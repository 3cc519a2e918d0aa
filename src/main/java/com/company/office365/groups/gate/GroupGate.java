/*
 * Gate interface for Group items that adds createPhoto to the inherited Office365Gate operations
 * and declares three path constants.
 */
package com.company.office365.groups.gate;

import com.company.core.data.GateCriteria;
import com.company.office365.groups.gate.model.Group;
import com.company.office365.outlook.gate.Office365Gate;

public interface GroupGate extends Office365Gate<Group> {
    String GROUP_PATH = "groups";
    String PHOTO_PATH = "photo";
    String POST_PATH = "posts";

    void createPhoto(GateCriteria criteria);
}
