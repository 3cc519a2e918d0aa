// Stand-in for the sibling Outlook module's OneNote backup: a whole feature of that module, so it logs what it was asked and backs up nothing.
package com.company.office365.outlook.handler.backup;

import com.company.core.dao.Dao;
import com.company.core.dao.model.PointRow;
import com.company.core.handler.AbstractVoidHandler;
import com.company.office365.outlook.data.OutlookSessionFactory;

public class BackupOneNoteHandler extends AbstractVoidHandler<OutlookSessionFactory<?, ?>> {

    private final PointRow pointRow;
    private final String path;
    private final Dao<?> ownerDao;

    /**
     * The OneNote items of each owner row (read with {@code ownerDao}, status, id and external id
     * at the given columns) under the Graph path segment {@code path}.
     */
    public BackupOneNoteHandler(PointRow pointRow, String path, int statusIndex, int idIndex, int externalIdIndex, Dao<?> ownerDao) {
        this.pointRow = pointRow;
        this.path = path;
        this.ownerDao = ownerDao;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().info("Stand-in: OneNote backup of the {} of {} for point \"{}\" skipped", path,
                ownerDao.getClass().getSimpleName(), pointRow.getId());
    }
}
