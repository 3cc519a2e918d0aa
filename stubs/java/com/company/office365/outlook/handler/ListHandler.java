// Stand-in for the sibling Outlook module's mailbox listing: the mail and OneNote listings are a whole feature of that module, so they log and list nothing.
package com.company.office365.outlook.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.OneNoteType;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

public final class ListHandler {

    private ListHandler() {
    }

    /**
     * No messages: an empty result.
     */
    public static PrimaryProtocol.Status.OlrResults.Builder getResult(OutlookSessionFactory<?, ?> sessionFactory, PointRow pointRow,
            String folder, int start, int limit) {
        sessionFactory.info("Stand-in: list messages of folder \"{}\" in point \"{}\" from {} ({} items): none", folder,
                pointRow.getId(), start, limit);
        return PrimaryProtocol.Status.OlrResults.newBuilder();
    }

    /**
     * Sets no reply.
     */
    public static void listOneNotes(OutlookSessionFactory<?, ?> sessionFactory, PointRow pointRow, String parentId, OneNoteType type) {
        sessionFactory.info("Stand-in: list OneNote {} under \"{}\" in point \"{}\": none", type, parentId, pointRow.getId());
    }
}
