// Stand-in for the sibling OneDrive module's drive item DAO implementation over the repository database.
package com.company.office365.onedrive.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.onedrive.dao.DriveItemDao;
import com.company.office365.onedrive.dao.model.DriveItemRow;

import org.springframework.stereotype.Component;

@Component
public class DriveItemDaoImpl extends AbstractDao<DriveItemRow> implements DriveItemDao {

    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/onedrive/script/driveitem/%s";

    public DriveItemDaoImpl() {
        super(PATH_SCRIPT_FOLDER);
    }
}
