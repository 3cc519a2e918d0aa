// Stand-in for the sibling OneDrive module's drive DAO: the members the Groups module calls.
package com.company.office365.onedrive.dao;

import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.outlook.dao.OutlookDao;

public interface DriveDao extends OutlookDao<DriveRow> {

    /**
     * The drive row with this internal id, or null.
     */
    default DriveRow get(String id) {
        DriveRow row = new DriveRow();
        row.setId(id);
        return get(row);
    }
}
