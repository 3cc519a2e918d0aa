// Stand-in for the sibling Outlook module's merge of mailbox rows into the point that inherits from a deleted one: a whole feature of that module, so it only logs.
package com.company.office365.outlook.handler;

import com.company.core.dao.model.PointRow;
import com.company.office365.outlook.data.OutlookSessionFactory;

public final class DeleteBackupV2Handler {

    private DeleteBackupV2Handler() {
    }

    public static void processUsers(OutlookSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        log(sessionFactory, "users", from, to);
    }

    public static void processFolders(OutlookSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        log(sessionFactory, "folders", from, to);
    }

    public static void processContacts(OutlookSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        log(sessionFactory, "contacts", from, to);
    }

    public static void processMessages(OutlookSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        log(sessionFactory, "messages", from, to);
    }

    public static void processCalendarEvents(OutlookSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        log(sessionFactory, "calendar events", from, to);
    }

    public static void processOneNotes(OutlookSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        log(sessionFactory, "OneNote items", from, to);
    }

    private static void log(OutlookSessionFactory<?, ?> sessionFactory, String what, PointRow from, PointRow to) {
        sessionFactory.info("Stand-in: {} of point \"{}\" not merged into point \"{}\"", what, from.getId(), to.getId());
    }
}
