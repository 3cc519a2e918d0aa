/*
 * Extends the OneDrive delete-backup handler so that, when rows of one point are moved to another,
 * group and Outlook row types move too. move runs the inherited move first and stops there when
 * there is no destination point. Otherwise it processes groups, then users, folders, contacts,
 * messages, calendar events and OneNote through DeleteBackupV2Handler, and finally conversations
 * and posts. Each handled type is moved and then cleared of duplicated rows in the destination
 * point.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.ObjectRow;
import com.company.core.dao.model.PointRow;
import com.company.core.util.RetentionUtil;
import com.company.office365.groups.dao.model.ConversationRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.outlook.handler.DeleteBackupV2Handler;

import java.util.Objects;

public class DeleteBackupHandler extends com.company.office365.onedrive.handler.DeleteBackupHandler<GroupsSessionFactory<?, ?>> {

    public DeleteBackupHandler() {
        super(null, null);
    }

    @Override
    protected void move(GroupsSessionFactory<?, ?> sessionFactory, ObjectRow objectRow, PointRow from, PointRow to) {
        super.move(sessionFactory, objectRow, from, to);

        // A null destination ends the work after the inherited move, so none of the row types
        // below are touched.
        if (Objects.isNull(to)) {
            return;
        }

        processGroups(sessionFactory, from, to);
        DeleteBackupV2Handler.processUsers(sessionFactory, from, to);
        DeleteBackupV2Handler.processFolders(sessionFactory, from, to);
        DeleteBackupV2Handler.processContacts(sessionFactory, from, to);
        DeleteBackupV2Handler.processMessages(sessionFactory, from, to);
        DeleteBackupV2Handler.processCalendarEvents(sessionFactory, from, to);
        DeleteBackupV2Handler.processOneNotes(sessionFactory, from, to);
        processConversations(sessionFactory, from, to);
        processPosts(sessionFactory, from, to);
    }

    /**
     * Rows are moved first, and duplicates are then cleaned in the destination. Each type uses its
     * own id, point id and status columns, the ones CopyHandler filters on for the same row type.
     */
    private void processGroups(GroupsSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        // The move uses only the id and point id columns. The cleanup also needs the status column
        // and runs against the destination point through the group DAO.
        RetentionUtil.moveItems(sessionFactory, from, to, GroupRow.class, GroupRow.ID_INDEX, GroupRow.POINT_ID_INDEX);
        RetentionUtil.cleanupDuplicatedRows(sessionFactory, to, sessionFactory.getDaoFactory().getGroupDao(), GroupRow.class,
                GroupRow.ID_INDEX, GroupRow.POINT_ID_INDEX, GroupRow.STATUS_INDEX);
    }

    /**
     * Only the row class, its columns and the DAO used for cleanup differ from processGroups;
     * processPosts follows the same pattern.
     */
    private void processConversations(GroupsSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        RetentionUtil.moveItems(sessionFactory, from, to, ConversationRow.class, ConversationRow.ID_INDEX, ConversationRow.POINT_ID_INDEX);
        RetentionUtil.cleanupDuplicatedRows(sessionFactory, to, sessionFactory.getDaoFactory().getConversationDao(), ConversationRow.class,
                ConversationRow.ID_INDEX, ConversationRow.POINT_ID_INDEX, ConversationRow.STATUS_INDEX);
    }

    private void processPosts(GroupsSessionFactory<?, ?> sessionFactory, PointRow from, PointRow to) {
        RetentionUtil.moveItems(sessionFactory, from, to, PostRow.class, PostRow.ID_INDEX, PostRow.POINT_ID_INDEX);
        RetentionUtil.cleanupDuplicatedRows(sessionFactory, to, sessionFactory.getDaoFactory().getPostDao(), PostRow.class,
                PostRow.ID_INDEX, PostRow.POINT_ID_INDEX, PostRow.STATUS_INDEX);
    }
}
