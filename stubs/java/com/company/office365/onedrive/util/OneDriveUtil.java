// Stand-in for the sibling OneDrive module's utilities: drive item search (finds nothing).
package com.company.office365.onedrive.util;

import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class OneDriveUtil {

    private OneDriveUtil() {
    }

    /**
     * Drive items of the drive (below the item when given) whose names match the filters. The
     * stand-in logs the request and finds nothing.
     */
    public static Set<DriveItemRow> getDriveItemRows(OneDriveSessionFactory<?, ?> sessionFactory, List<OlrProtocol.ExchangeSearch.StringFilter> filters,
                                                     String driveId, String driveItemId, int limit) {
        sessionFactory.info("Drive item search is not available: drive \"{}\", item \"{}\", {} filter(s), limit {}", driveId, driveItemId,
                            filters.size(), limit);
        return new LinkedHashSet<>();
    }
}
