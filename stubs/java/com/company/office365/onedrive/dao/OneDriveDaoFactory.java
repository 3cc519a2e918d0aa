// Stand-in for the sibling OneDrive module's DAO factory: adds the drive and drive item DAOs.
package com.company.office365.onedrive.dao;

import com.company.office365.onedrive.dao.impl.DriveDaoImpl;
import com.company.office365.onedrive.dao.impl.DriveItemDaoImpl;
import com.company.office365.outlook.dao.OutlookDaoFactory;

public abstract class OneDriveDaoFactory extends OutlookDaoFactory {

    public DriveDao getDriveDao() {
        return getInstance(DriveDaoImpl.class);
    }

    public DriveItemDao getDriveItemDao() {
        return getInstance(DriveItemDaoImpl.class);
    }
}
