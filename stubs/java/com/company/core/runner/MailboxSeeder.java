// Stand-in for a group backup made after the mailbox moved to EWS: adds a point with folders, messages, recipients, bodies and a drive to a seeded repository.
package com.company.core.runner;

import com.company.core.dao.Dao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.dao.model.data.Status;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.dao.model.DriveRelationship;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.MailBodyRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.RecipientRow;
import com.company.office365.outlook.dao.model.data.FolderType;
import com.company.office365.outlook.dao.model.data.RecipientType;

import java.time.Instant;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;

/**
 * {@code MailboxSeeder REPOSITORY_FOLDER}: on the newest point of a repository that
 * {@link OldPointsSeeder} wrote, adds an INCREMENTAL point of build {@value #EWS_BUILD} holding the
 * group's mailbox (folders, messages with recipients and bodies) and a drive with items, through the
 * DAOs, and prints the ids and vids it made. Ids are numbered from 1000, above the other seeder's.
 */
public final class MailboxSeeder extends Seeder {

    /**
     * A build after 11.1.0.90000: the whole group mailbox is stored as folders and messages.
     */
    public static final String EWS_BUILD = "11.2.0.95000";

    private PointRow point;

    private MailboxSeeder(GroupsSessionFactory<?, ?> sessionFactory) {
        super(sessionFactory, 999, Instant.parse("2021-06-01T09:00:00Z"));
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: MailboxSeeder REPOSITORY_FOLDER");
            System.exit(2);
        }
        seedAndPrint(args[0], sessionFactory -> {
            PointRow parent = sessionFactory.getDaoFactory().getPointDao().getRows(new PointRow()).stream()
                    .max(Comparator.comparing(PointRow::getId)).orElse(null);
            if (Objects.isNull(parent)) {
                System.err.printf("The folder \"%s\" holds no point: run OldPointsSeeder on it first%n", args[0]);
                System.exit(2);
            }
            return new MailboxSeeder(sessionFactory).seed(parent);
        });
    }

    private Map<String, String> seed(PointRow parent) {
        point = id(new PointRow());
        point.setParentId(parent.getId());
        point.setObjectId(parent.getObjectId());
        point.setName(parent.getName());
        point.setVersion(EWS_BUILD);
        point.setType(BackupType.INCREMENTAL);
        point.setCreated(now());
        daoFactory.getPointDao().save(point);
        made.put("EWS point", point.getId() + " (build " + EWS_BUILD + ")");
        GroupRow group = daoFactory.getGroupDao().getRecursiveFull(point, Dao.EMPTY_CRITERIA).getFirst();
        made.put("group", group.toVid());

        FolderRow inbox = folder("Inbox", null);
        FolderRow projects = folder("Projects", inbox);
        FolderRow archive = folder("Archive", inbox);
        FolderRow sent = folder("Sent Items", null);
        message(inbox, "Quarterly report", "The figures of the first quarter.", "falcon@example.com");
        message(inbox, "Project kick-off", "Agenda: scope, then the report schedule.", "falcon@example.com");
        message(projects, "Venue options", "Three venues to compare.", "reports@example.com");
        message(archive, "Lunch", "At noon.", "falcon@example.com");
        message(sent, "Re: Quarterly report", "Thanks.", "adele@example.com");

        DriveRow drive = id(new DriveRow());
        drive.setExternalId("drive-falcon");
        drive.setRelationship(DriveRelationship.GROUP);
        drive.setPointId(point.getId());
        drive.setChecksum("drive-falcon");
        drive.setStatus(Status.ACTIVE);
        daoFactory.getDriveDao().save(drive);
        made.put("drive", drive.toVid());
        DriveItemRow reports = driveItem(drive, "Reports", null);
        driveItem(drive, "report-2024.xlsx", reports);
        driveItem(drive, "budget.xlsx", reports);
        driveItem(drive, "notes.txt", null);
        return made;
    }

    private FolderRow folder(String name, FolderRow parent) {
        FolderRow folder = id(new FolderRow());
        folder.setExternalId("folder-" + name);
        folder.setDisplayName(name);
        folder.setType(FolderType.MAIL);
        folder.setFolderClass("IPF.Note");
        folder.setParentId(Objects.isNull(parent) ? null : parent.getId());
        folder.setPointId(point.getId());
        folder.setChecksum(name);
        folder.setStatus(Status.ACTIVE);
        daoFactory.getFolderDao().save(folder);
        made.put("folder " + name, folder.toVid());
        return folder;
    }

    private void message(FolderRow folder, String subject, String body, String to) {
        MessageRow message = id(new MessageRow());
        message.setExternalId("message-" + subject);
        message.setFolderId(folder.getId());
        message.setSubject(subject);
        message.setSenderName("Adele Vance");
        message.setSenderAddress("adele@example.com");
        message.setReceived(now());
        message.setPointId(point.getId());
        message.setStatus(Status.ACTIVE);
        daoFactory.getMessageDao().save(message);
        made.put("message " + subject, message.toVid());

        recipient(message, "Adele Vance", "adele@example.com", RecipientType.FROM);
        recipient(message, null, to, RecipientType.TO);
        MailBodyRow mailBody = id(new MailBodyRow());
        mailBody.setMessageId(message.getId());
        mailBody.setBody("<p>" + body + "</p>");
        daoFactory.getMailBodyDao().save(mailBody);
    }

    private void recipient(MessageRow message, String name, String address, RecipientType type) {
        RecipientRow recipient = id(new RecipientRow());
        recipient.setMessageId(message.getId());
        recipient.setName(name);
        recipient.setAddress(address);
        recipient.setType(type);
        daoFactory.getRecipientDao().save(recipient);
    }

    private DriveItemRow driveItem(DriveRow drive, String name, DriveItemRow parent) {
        DriveItemRow item = id(new DriveItemRow());
        item.setExternalId(name);
        item.setDriveId(drive.getId());
        item.setParentId(Objects.isNull(parent) ? null : parent.getId());
        item.setPointId(point.getId());
        item.setChecksum(name);
        item.setStatus(Status.ACTIVE);
        daoFactory.getDriveItemDao().save(item);
        made.put("drive item " + name, item.toVid());
        return item;
    }
}
