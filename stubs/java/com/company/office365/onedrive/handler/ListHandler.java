// Stand-in for the sibling OneDrive module's list handler: the drive listing (lists nothing).
package com.company.office365.onedrive.handler;

import com.company.core.dao.model.PointRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;

public final class ListHandler {

    private ListHandler() {
    }

    /**
     * Children of a drive root (driveId set) or of a drive folder (driveItemId set). The stand-in
     * logs the request and returns an empty listing.
     */
    public static JavaProtocol.Office365Info.OneDriveInfo getResult(OneDriveSessionFactory<?, ?> sessionFactory, String driveId, PointRow pointRow,
                                                                    OlrProtocol.ExchangeList exchangeList, String driveItemId) {
        sessionFactory.info("Drive listing is not available: drive \"{}\", item \"{}\", point \"{}\"", driveId, driveItemId, pointRow.getId());
        return JavaProtocol.Office365Info.OneDriveInfo.getDefaultInstance();
    }
}
