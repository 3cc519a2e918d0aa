// Stand-in for the sibling OneDrive module's search handler: the drive item result builder.
package com.company.office365.onedrive.handler;

import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.company.product.util.RowUtils;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class SearchHandler {

    private SearchHandler() {
    }

    /**
     * One result entry per drive item, its id the path of vids from the drive down to the item,
     * each segment after a "/": "/Office365Drives:d/Office365DriveItems:folder/Office365DriveItems:file".
     */
    public static List<JavaProtocol.Office365Info.DriveItem.Builder> fillOneDriveInfoBuilder(OneDriveSessionFactory<?, ?> sessionFactory,
                                                                                          Collection<DriveItemRow> driveItemRows) {
        List<JavaProtocol.Office365Info.DriveItem.Builder> results = new ArrayList<>();
        for (DriveItemRow row : driveItemRows) {
            List<String> segments = new ArrayList<>();
            for (DriveItemRow item = row; Objects.nonNull(item);
                 item = Objects.isNull(item.getParentId()) ? null : sessionFactory.getDaoFactory().getDriveItemDao().get(item.getParentId())) {
                segments.add(item.toVid());
            }
            segments.add(RowUtils.toVid(DriveRow.TABLE_NAME, row.getDriveId()));
            segments.add("");
            Collections.reverse(segments);
            results.add(JavaProtocol.Office365Info.DriveItem.newBuilder().setId(String.join("/", segments)));
        }
        return results;
    }
}
