// Stand-in for the sibling Outlook module's backup copy of mailbox and OneNote rows: a whole feature of that module, so it logs and copies nothing.
package com.company.office365.outlook.util;

import com.company.core.dao.model.PointRow;
import com.company.core.util.CopyHolder;
import com.company.office365.outlook.data.OutlookSessionFactory;

import java.util.concurrent.BlockingQueue;

public final class OutlookBackupCopyUtil {

    private OutlookBackupCopyUtil() {
    }

    public static void processMessageRows(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory, BlockingQueue<CopyHolder> holders) {
        log(sessionFactory, "messages", pointRow);
    }

    public static void processContactRows(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory, BlockingQueue<CopyHolder> holders) {
        log(sessionFactory, "contacts", pointRow);
    }

    public static void processCalendarRows(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory, BlockingQueue<CopyHolder> holders) {
        log(sessionFactory, "calendar events", pointRow);
    }

    public static void processOneNoteRows(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory, BlockingQueue<CopyHolder> holders) {
        log(sessionFactory, "OneNote items", pointRow);
    }

    public static void processIncrementalMessageRowBlobs(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory) {
        log(sessionFactory, "inherited message blobs", pointRow);
    }

    public static void processIncrementalContactRowBlobs(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory) {
        log(sessionFactory, "inherited contact blobs", pointRow);
    }

    public static void processIncrementalCalendarRowBlobs(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory) {
        log(sessionFactory, "inherited calendar blobs", pointRow);
    }

    public static void processIncrementalOneNoteRowBlobs(PointRow pointRow, OutlookSessionFactory<?, ?> sessionFactory) {
        log(sessionFactory, "inherited OneNote blobs", pointRow);
    }

    private static void log(OutlookSessionFactory<?, ?> sessionFactory, String what, PointRow pointRow) {
        sessionFactory.info("Stand-in: {} of point \"{}\" not copied", what, pointRow.getId());
    }
}
