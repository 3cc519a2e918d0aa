// Stand-in for the sibling OneDrive module's drive DAO implementation over the repository database.
package com.company.office365.onedrive.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.onedrive.dao.DriveDao;
import com.company.office365.onedrive.dao.model.DriveRow;

import org.springframework.stereotype.Component;

@Component
public class DriveDaoImpl extends AbstractDao<DriveRow> implements DriveDao {

    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/onedrive/script/drive/%s";

    public DriveDaoImpl() {
        super(PATH_SCRIPT_FOLDER);
    }
}
