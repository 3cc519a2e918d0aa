// Stand-in for the sibling OneDrive module's utilities: drive item search over the stored drive items.
package com.company.office365.onedrive.util;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.util.RepositoryUtil;
import com.company.office365.onedrive.dao.DriveItemDao;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class OneDriveUtil {

    private OneDriveUtil() {
    }

    /**
     * The live drive items of the source point (and the points it inherits from) in the drive,
     * below the item when one is given, whose external id contains one of the patterns, ignoring
     * case; at most {@code limit} of them when it is positive. The stand-in's drive item rows
     * hold no name, so the external id stands for it.
     */
    public static Set<DriveItemRow> getDriveItemRows(OneDriveSessionFactory<?, ?> sessionFactory, List<OlrProtocol.ExchangeSearch.StringFilter> filters,
                                                     String driveId, String driveItemId, int limit) {
        PointRow pointRow = RepositoryUtil.getSourceSavepoint(sessionFactory);
        Map<String, DriveItemRow> items = new LinkedHashMap<>();
        for (DriveItemRow row : sessionFactory.getDaoFactory().getDriveItemDao().getRecursiveFull(pointRow, DriveItemDao.EMPTY_CRITERIA)) {
            if (!Objects.equals(row.getStatus(), Status.DELETE)) {
                items.put(row.getId(), row);
            }
        }
        Set<DriveItemRow> found = new LinkedHashSet<>();
        for (DriveItemRow row : items.values()) {
            if (limit > 0 && found.size() >= limit) {
                break;
            }
            if (Objects.equals(row.getDriveId(), driveId) && isBelow(items, row, driveItemId)
                    && filters.stream().anyMatch(filter -> StringUtils.containsIgnoreCase(row.getExternalId(), filter.getPattern()))) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * True without an ancestor id, or when the ancestor is on the row's parent chain.
     */
    private static boolean isBelow(Map<String, DriveItemRow> items, DriveItemRow row, String ancestorId) {
        if (Objects.isNull(ancestorId)) {
            return true;
        }
        for (DriveItemRow parent = items.get(row.getParentId()); Objects.nonNull(parent); parent = items.get(parent.getParentId())) {
            if (Objects.equals(parent.getId(), ancestorId)) {
                return true;
            }
        }
        return false;
    }
}
