// Stand-in for the sibling Outlook module's DAO factory: the user, mailbox and OneNote DAOs.
package com.company.office365.outlook.dao;

import com.company.core.dao.DaoFactory;
import com.company.office365.outlook.dao.impl.AttendeeDaoImpl;
import com.company.office365.outlook.dao.impl.CalendarAttachmentDaoImpl;
import com.company.office365.outlook.dao.impl.CalendarBodyDaoImpl;
import com.company.office365.outlook.dao.impl.CalendarDaoImpl;
import com.company.office365.outlook.dao.impl.ContactDaoImpl;
import com.company.office365.outlook.dao.impl.FolderDaoImpl;
import com.company.office365.outlook.dao.impl.MailAttachmentDaoImpl;
import com.company.office365.outlook.dao.impl.MailBodyDaoImpl;
import com.company.office365.outlook.dao.impl.MessageDaoImpl;
import com.company.office365.outlook.dao.impl.OneNoteDaoImpl;
import com.company.office365.outlook.dao.impl.OneNoteResourceDaoImpl;
import com.company.office365.outlook.dao.impl.RecipientDaoImpl;
import com.company.office365.outlook.dao.impl.UserDaoImpl;
import com.company.office365.outlook.dao.model.AttendeeRow;
import com.company.office365.outlook.dao.model.CalendarAttachmentRow;
import com.company.office365.outlook.dao.model.CalendarBodyRow;
import com.company.office365.outlook.dao.model.MailAttachmentRow;
import com.company.office365.outlook.dao.model.MailBodyRow;
import com.company.office365.outlook.dao.model.OneNoteResourceRow;
import com.company.office365.outlook.dao.model.UserRow;

public abstract class OutlookDaoFactory extends DaoFactory {

    public OutlookDao<UserRow> getUserDao() {
        return getInstance(UserDaoImpl.class);
    }

    public FolderDao getFolderDao() {
        return getInstance(FolderDaoImpl.class);
    }

    public MessageDao getMessageDao() {
        return getInstance(MessageDaoImpl.class);
    }

    public RecipientDao getRecipientDao() {
        return getInstance(RecipientDaoImpl.class);
    }

    public BaseOutlookDao<MailBodyRow> getMailBodyDao() {
        return getInstance(MailBodyDaoImpl.class);
    }

    public BaseOutlookDao<MailAttachmentRow> getMailAttachmentDao() {
        return getInstance(MailAttachmentDaoImpl.class);
    }

    public ContactDao getContactDao() {
        return getInstance(ContactDaoImpl.class);
    }

    public CalendarDao getCalendarDao() {
        return getInstance(CalendarDaoImpl.class);
    }

    public BaseOutlookDao<CalendarBodyRow> getCalendarBodyDao() {
        return getInstance(CalendarBodyDaoImpl.class);
    }

    public BaseOutlookDao<CalendarAttachmentRow> getCalendarAttachmentDao() {
        return getInstance(CalendarAttachmentDaoImpl.class);
    }

    public BaseOutlookDao<AttendeeRow> getAttendeeDao() {
        return getInstance(AttendeeDaoImpl.class);
    }

    public OneNoteDao getOneNoteDao() {
        return getInstance(OneNoteDaoImpl.class);
    }

    public BaseOutlookDao<OneNoteResourceRow> getOneNoteResourceDao() {
        return getInstance(OneNoteResourceDaoImpl.class);
    }
}
