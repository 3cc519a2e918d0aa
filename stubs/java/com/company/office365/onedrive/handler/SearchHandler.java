// Stand-in for the sibling OneDrive module's search handler: the drive item result builder (builds nothing).
package com.company.office365.onedrive.handler;

import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SearchHandler {

    private SearchHandler() {
    }

    /**
     * Result entries for the found drive items. The stand-in logs the request and returns none.
     */
    public static List<JavaProtocol.Office365Info.DriveItem.Builder> fillOneDriveInfoBuilder(OneDriveSessionFactory<?, ?> sessionFactory,
                                                                                          Collection<DriveItemRow> driveItemRows) {
        sessionFactory.info("Drive item search results are not available: {} item(s)", driveItemRows.size());
        return new ArrayList<>();
    }
}
