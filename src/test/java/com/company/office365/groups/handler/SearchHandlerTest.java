/*
 * Exercises SEARCH requests through the host runner over rows saved directly into one repository,
 * all tied to a single point. The rows are posts, Outlook folders with their messages, recipients
 * and bodies, and drive items. The search helper puts the group, a folder path and one
 * StringFilter per pattern into an ExchangeSearch, runs it and parses the status. subjects and
 * driveIds then reduce the answer to a map and a set keyed by the returned ids. Which data is
 * searched follows from the folder path under the group vid and, for mail, from the build of the
 * point.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.MailBodyRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.RecipientRow;
import com.company.office365.outlook.dao.model.data.RecipientType;
import com.google.protobuf.TextFormat;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SEARCH requests run through the host runner over one group's stored posts, mailbox, OneNote and
 * drive.
 */
class SearchHandlerTest {

    /**
     * This group vid is the mailbox of every search; mail folders, OneNote and the drive are all
     * addressed below it.
     */
    private static final String GROUP = "Office365Groups:group";
    /**
     * This folder path under the group selects mail: posts on an old point, Outlook messages on a
     * newer one.
     */
    private static final String MAIL = GROUP + "/OutlookFolders:fake_mail_folder_id";

    /**
     * JUnit makes a new instance for each test, so these fields give every test its own new
     * repository and session.
     */
    private final String repository = TestSupport.newRepository();
    private final GroupsSessionFactory<?, ?> sessionFactory = TestSupport.session(repository);
    private final GroupsDaoFactory dao = sessionFactory.getDaoFactory();

    @Test
    void postsOfAnOldPointMatchOnSubject() {
        // On a point of build 11.0.0.80000, mail searches are answered from posts.
        PointRow point = TestSupport.savePoint(sessionFactory, null, "11.0.0.80000");
        PostRow review = post(point, "Budget review", Status.ACTIVE);
        PostRow plan = post(point, "next BUDGET plan", Status.ACTIVE);
        post(point, "Holiday", Status.ACTIVE);
        // This post's subject matches but its status is DELETE, so it is left out. Only two of the
        // four posts are found, and matching ignores case.
        post(point, "Old budget", Status.DELETE);

        PrimaryProtocol.Status status = search(point, MAIL, "budget");

        // Each id is the search folder with a leading slash, followed by the post's vid.
        assertEquals(Map.of("/" + MAIL + "/" + review.toVid(), "Budget review", "/" + MAIL + "/" + plan.toVid(), "next BUDGET plan"),
                subjects(status));
    }

    @Test
    void messagesOfANewerPointMergeByIdWithTheirFolderPaths() {
        // A point of build 11.2.0.95000 is answered from the Outlook message tables instead of
        // posts.
        PointRow point = TestSupport.savePoint(sessionFactory, null, "11.2.0.95000");
        FolderRow inbox = folder(point, "Inbox", null, Status.ACTIVE);
        FolderRow projects = folder(point, "Projects", inbox, Status.ACTIVE);
        // The three messages match on the subject, on the body and on the recipient address
        // respectively; Lunch matches nothing.
        MessageRow bySubjectAndBody = message(point, inbox, "Report Q1", "see the report", "boss@contoso.test");
        MessageRow byBody = message(point, projects, "Plan", "The REPORT is attached", "team@contoso.test");
        MessageRow byRecipient = message(point, projects, "Other", "hello", "reports@contoso.test");
        message(point, inbox, "Lunch", "at noon", "cook@contoso.test");

        // The folder is requested with a leading slash. The ids come back without it, and each
        // carries every folder vid from Inbox down to the message.
        PrimaryProtocol.Status status = search(point, "/" + MAIL, "report");

        String inboxPath = MAIL + "/" + inbox.toVid();
        assertEquals(Map.of(inboxPath + "/" + bySubjectAndBody.toVid(), "Report Q1",
                inboxPath + "/" + projects.toVid() + "/" + byBody.toVid(), "Plan",
                inboxPath + "/" + projects.toVid() + "/" + byRecipient.toVid(), "Other"), subjects(status));
        // Recipients travel with each found message, and their type is compared as the code of
        // RecipientType.
        OlrProtocol.ExchangeMessage first = status.getOlr().getExchangeMessagesList().stream()
                .filter(m -> m.getSubject().equals("Report Q1")).findFirst().orElseThrow();
        assertEquals("boss@contoso.test", first.getRecipients(0).getAddress());
        assertEquals(RecipientType.TO.getCode(), first.getRecipients(0).getType());

        // A pattern that nothing matches gives an empty message list rather than an error.
        assertEquals(0, search(point, MAIL, "zzz").getOlr().getExchangeMessagesCount());
        // Each pattern is searched on its own: the subject of the first does not narrow the second.
        assertEquals(Set.of("Report Q1", "Plan", "Other", "Lunch"), Set.copyOf(subjects(search(point, "/" + MAIL, "report", "noon")).values()));
    }

    @Test
    void folderSearchGivesItsMessagesAndSubfoldersNamedByTheFirstPattern() {
        PointRow point = TestSupport.savePoint(sessionFactory, null, "11.2.0.95000");
        FolderRow inbox = folder(point, "Inbox", null, Status.ACTIVE);
        FolderRow projects = folder(point, "Projects", inbox, Status.ACTIVE);
        // This subfolder's name contains "proj", but its DELETE status must keep it out of the
        // folder list.
        folder(point, "Old projects", inbox, Status.DELETE);
        // Archive does not match "proj" and is left out of the folder list.
        folder(point, "Archive", inbox, Status.ACTIVE);
        MessageRow report = message(point, inbox, "Report Q1", "see it", "boss@contoso.test");
        MessageRow lunch = message(point, inbox, "Project lunch", "at noon", "cook@contoso.test");
        // This message sits inside Projects and matches both patterns, yet it is not returned. A
        // folder search therefore looks only at the folder's direct messages.
        message(point, projects, "Project report", "inside", "team@contoso.test");

        String path = MAIL + "/" + inbox.toVid();
        // Messages of the folder may match either pattern: Report Q1 by "report" and Project lunch
        // by "proj". Subfolders are filtered by "proj" alone.
        PrimaryProtocol.Status status = search(point, path, "proj", "report");

        assertEquals(Map.of(path + "/" + report.toVid(), "Report Q1", path + "/" + lunch.toVid(), "Project lunch"), subjects(status));
        // Projects comes back as a BaseItem, made of its vid and its name, in GroupInfo's folder
        // list.
        assertEquals(List.of(JavaProtocol.BaseItem.newBuilder().setId(projects.toVid()).setName("Projects").build()),
                status.getJava().getOffice365().getGroupInfo().getFolderList());
    }

    @Test
    void oneNoteGivesAnEmptyGroupInfoAndDriveItemsArePrefixedWithTheGroup() {
        PointRow point = TestSupport.savePoint(sessionFactory, null, "11.2.0.95000");
        // Reports is a root folder with three children, of which notes.txt is the one that does
        // not match.
        DriveItemRow reports = driveItem(point, "Reports", null);
        DriveItemRow early = driveItem(point, "report-2023.xlsx", reports);
        DriveItemRow late = driveItem(point, "report-2024.xlsx", reports);
        DriveItemRow annual = driveItem(point, "Annual report.docx", null);
        driveItem(point, "notes.txt", reports);

        // Both the OneNote mail folder and a notebook vid get a GroupInfo that is present but
        // empty, and no Olr part.
        for (String folder : List.of(GROUP + "/OutlookFolders:fake_one_notes_folder_id", GROUP + "/Office365OneNotes:notebook")) {
            PrimaryProtocol.Status status = search(point, folder, "report");
            assertTrue(status.getJava().getOffice365().hasGroupInfo(), folder);
            assertEquals(JavaProtocol.Office365Info.GroupInfo.getDefaultInstance(), status.getJava().getOffice365().getGroupInfo());
            assertFalse(status.hasOlr(), folder);
        }

        String drive = GROUP + "/Office365Drives:drive";
        // A search of the whole drive ignores case and reaches nested items. Each id is the path
        // of vids from the drive down to the item.
        assertEquals(Set.of("/" + drive + "/" + reports.toVid(), "/" + drive + "/" + reports.toVid() + "/" + early.toVid(),
                        "/" + drive + "/" + reports.toVid() + "/" + late.toVid(), "/" + drive + "/" + annual.toVid()),
                driveIds(search(point, drive, "REPORT")));
        // Searching from the Reports folder gives only its matching children, not Reports itself.
        String folder = drive + "/" + reports.toVid();
        assertEquals(Set.of("/" + folder + "/" + early.toVid(), "/" + folder + "/" + late.toVid()),
                driveIds(search(point, folder, "report")));
    }

    /**
     * Every search asks for up to 100 results, more than any test stores. A non-zero exit fails
     * the test and shows the output.
     */
    private PrimaryProtocol.Status search(PointRow point, String folder, String... patterns) {
        OlrProtocol.ExchangeSearch.Builder search = OlrProtocol.ExchangeSearch.newBuilder().setMailbox(GROUP).setFolder(folder).setLimit(100);
        for (String pattern : patterns) {
            search.addMessages(OlrProtocol.ExchangeSearch.StringFilter.newBuilder().setPattern(pattern));
        }
        TestSupport.Run run = TestSupport.run(PrimaryProtocol.Request.newBuilder()
                .setAction(PrimaryProtocol.Request.Action.SEARCH)
                .setEntryType("GROUP_MAILBOX")
                .setRepository(repository)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId(point.getId()))
                .setExchangeSearch(search)
                .build(), null);
        assertEquals(0, run.exitCode(), run.output());
        // A parse failure is rethrown as an AssertionError that carries the raw output, so the
        // helper declares no checked exception.
        try {
            return TextFormat.parse(run.output(), PrimaryProtocol.Status.class);
        } catch (TextFormat.ParseException ex) {
            throw new AssertionError(run.output(), ex);
        }
    }

    /**
     * Collectors.toMap throws on a duplicate key, so a message returned twice under the same id
     * fails the test.
     */
    private static Map<String, String> subjects(PrimaryProtocol.Status status) {
        return status.getOlr().getExchangeMessagesList().stream()
                .collect(Collectors.toMap(OlrProtocol.ExchangeMessage::getId, OlrProtocol.ExchangeMessage::getSubject));
    }

    /**
     * Drive items are read from the OneDrive info of the Java part of the status, not from Olr.
     */
    private static Set<String> driveIds(PrimaryProtocol.Status status) {
        return status.getJava().getOffice365().getOnedriveInfo().getDriveList().stream()
                .map(JavaProtocol.Office365Info.DriveItem::getId).collect(Collectors.toSet());
    }

    /**
     * The subject also serves as the external id, and every post gets the same fixed received
     * time.
     */
    private PostRow post(PointRow point, String subject, Status status) {
        PostRow row = new PostRow();
        row.generateId(sessionFactory);
        row.setExternalId(subject);
        row.setSubject(subject);
        row.setSenderAddress("owner@contoso.test");
        row.setReceived(new Timestamp(1_700_000_000_000L));
        row.setPointId(point.getId());
        row.setStatus(status);
        dao.getPostDao().save(row);
        return row;
    }

    private FolderRow folder(PointRow point, String name, FolderRow parent, Status status) {
        FolderRow row = new FolderRow();
        row.generateId(sessionFactory);
        row.setExternalId(name);
        row.setDisplayName(name);
        // A null parent makes this a top-level folder.
        row.setParentId(Objects.isNull(parent) ? null : parent.getId());
        row.setPointId(point.getId());
        row.setStatus(status);
        dao.getFolderDao().save(row);
        return row;
    }

    /**
     * Saves the message together with one TO recipient and one body row, which are the three
     * places a mail search can match.
     */
    private MessageRow message(PointRow point, FolderRow folder, String subject, String body, String to) {
        MessageRow row = new MessageRow();
        row.generateId(sessionFactory);
        row.setExternalId(subject);
        row.setFolderId(folder.getId());
        row.setSubject(subject);
        row.setPointId(point.getId());
        row.setStatus(Status.ACTIVE);
        dao.getMessageDao().save(row);
        RecipientRow recipient = new RecipientRow();
        recipient.generateId(sessionFactory);
        recipient.setMessageId(row.getId());
        recipient.setAddress(to);
        recipient.setType(RecipientType.TO);
        dao.getRecipientDao().save(recipient);
        MailBodyRow mailBody = new MailBodyRow();
        mailBody.generateId(sessionFactory);
        mailBody.setMessageId(row.getId());
        mailBody.setBody(body);
        dao.getMailBodyDao().save(mailBody);
        return row;
    }

    private DriveItemRow driveItem(PointRow point, String name, DriveItemRow parent) {
        DriveItemRow row = new DriveItemRow();
        row.generateId(sessionFactory);
        row.setExternalId(name);
        // Every item uses the drive id "drive", the same text that follows the colon in the drive
        // vid searched above.
        row.setDriveId("drive");
        row.setParentId(Objects.isNull(parent) ? null : parent.getId());
        row.setPointId(point.getId());
        // The item's name also fills its checksum.
        row.setChecksum(name);
        row.setStatus(Status.ACTIVE);
        dao.getDriveItemDao().save(row);
        return row;
    }
}
