// Stand-in for the sibling OneDrive module's drive item DAO: the members the Groups module calls.
package com.company.office365.onedrive.dao;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.outlook.dao.OutlookDao;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public interface DriveItemDao extends OutlookDao<DriveItemRow> {

    /**
     * The drive item row with this internal id, or null.
     */
    default DriveItemRow get(String id) {
        DriveItemRow row = new DriveItemRow();
        row.setId(id);
        return get(row);
    }

    /**
     * Items of the drive that sit in its root (no parent) and are not deleted, as the point and
     * the points it inherits from hold them.
     */
    default List<DriveItemRow> getActiveRootItemRows(PointRow pointRow, String driveId) {
        return getRecursiveFull(pointRow, EMPTY_CRITERIA).stream()
            .filter(row -> Objects.equals(row.getDriveId(), driveId))
            .filter(row -> Objects.isNull(row.getParentId()))
            .filter(row -> !Objects.equals(row.getStatus(), Status.DELETE))
            .collect(Collectors.toList());
    }
}
