/*
 * Builds a two-point group backup directly through the DAOs and FileDao, copies it with COPY
 * requests through the host runner, and compares what OPEN, LIST and DETAILED INFO print on the
 * source and the target. browse joins the three outputs and masks the random helper, so the two
 * texts can be compared as strings. An incremental point is copied only after its parent, as the
 * second test does. The last test calls CopyHandler.processIncremental directly, with a session
 * whose pipe records fileNotChanged, to check which blobs the incremental point takes over from
 * its parent.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.FileDao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.data.PipeProvider;
import com.company.core.entry.AbstractEntry;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.dao.model.ConversationRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.GroupsGateFactory;
import com.company.product.data.BlobPrefix;
import com.company.product.row.Row;
import com.company.product.util.RowUtils;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * COPY through the host runner of points that a group backup of a build storing posts left: OPEN,
 * LIST and DETAILED INFO on the copy print what they print on the source.
 */
class CopyHandlerTest {

    /**
     * A build whose posts are listed in the group's inbox and stored as messages.
     */
    static final String VERSION = "11.0.0.86000";

    /**
     * A new repository per test, filled by backUp; sessionFactory and backup belong to it.
     */
    private String source;
    private GroupsSessionFactory<?, ?> sessionFactory;
    private Backup backup;

    /**
     * The rows of two points: "full" holds groups g1 (with photo) and g2 (without), a conversation,
     * post p1 with an inline attachment and post p2; "incremental" changes g1, adds post p3 with
     * an attachment and deletes p2.
     */
    record Backup(PointRow full, PointRow incremental, GroupRow g2, PostRow p1, PostAttachmentRow a1,
                  PostRow p2Deleted, PostRow p3) {
    }

    @BeforeEach
    void setUp() {
        source = TestSupport.newRepository();
        sessionFactory = TestSupport.session(source);
        backup = backUp(sessionFactory);
    }

    /**
     * Writes both points as a backup does: rows through the module's DAOs, blobs through FileDao.
     */
    static Backup backUp(GroupsSessionFactory<?, ?> sessionFactory) {
        GroupsDaoFactory dao = sessionFactory.getDaoFactory();
        PointRow full = TestSupport.savePoint(sessionFactory, null, VERSION);
        // g1's row is not kept, because the incremental point gives g1 a new row of its own.
        group(sessionFactory, full, "g1", "Team", "photo-1", Status.ACTIVE);
        GroupRow g2 = group(sessionFactory, full, "g2", "Empty", null, Status.ACTIVE);
        // The conversation points at g2's row id and has external id c1, the value every post
        // stores as its conversation id.
        ConversationRow conversation = new ConversationRow();
        conversation.generateId(sessionFactory);
        conversation.setExternalId("c1");
        conversation.setTopic("Hello");
        conversation.setGroupId(g2.getId());
        conversation.setPointId(full.getId());
        conversation.setStatus(Status.ACTIVE);
        dao.getConversationDao().save(conversation);
        PostRow p1 = post(sessionFactory, full, "p1", "Hello", Status.ACTIVE);
        PostAttachmentRow a1 = attachment(sessionFactory, full, p1, "a.txt");
        // p2's row is not kept; the incremental point deletes p2 by saving a new row with the same
        // external id.
        post(sessionFactory, full, "p2", "Old news", Status.ACTIVE);

        // The incremental point is saved after every row of the full one, with full as its parent.
        PointRow incremental = TestSupport.savePoint(sessionFactory, full, VERSION);
        // The MODIFY row for g1 carries its own photo blob in the incremental point.
        group(sessionFactory, incremental, "g1", "Team renamed", "photo-2", Status.MODIFY);
        PostRow p3 = post(sessionFactory, incremental, "p3", "Reply", Status.ACTIVE);
        attachment(sessionFactory, incremental, p3, "b.txt");
        // Saved after p3; as a DELETE row it gets no message blob.
        PostRow p2Deleted = post(sessionFactory, incremental, "p2", "Old news", Status.DELETE);
        return new Backup(full, incremental, g2, p1, a1, p2Deleted, p3);
    }

    private static GroupRow group(GroupsSessionFactory<?, ?> sessionFactory, PointRow point, String externalId,
            String name, String photo, Status status) {
        GroupRow row = new GroupRow();
        // The id is generated before saving, and the blob saved after it is stored against this
        // row and point.
        row.generateId(sessionFactory);
        row.setExternalId(externalId);
        row.setDisplayName(name);
        row.setMail(externalId + "@example.com");
        row.setMailEnabled(true);
        row.setSecurityEnabled(false);
        row.setPointId(point.getId());
        row.setStatus(status);
        sessionFactory.getDaoFactory().getGroupDao().save(row);
        // Without a photo no blob is written here; the copy then holds an empty blob, as the first
        // test checks.
        if (photo != null) {
            sessionFactory.getDaoFactory().getFileDao().save(photo.getBytes(StandardCharsets.UTF_8), point, row,
                    BlobPrefix.OFFICE365_GROUP_PHOTO);
        }
        return row;
    }

    /**
     * A post; one that is not deleted has its message blob and the attachment flag.
     */
    private static PostRow post(GroupsSessionFactory<?, ?> sessionFactory, PointRow point, String externalId,
            String subject, Status status) {
        PostRow row = new PostRow();
        row.generateId(sessionFactory);
        row.setExternalId(externalId);
        row.setSubject(subject);
        row.setSenderName("Ann");
        row.setSenderAddress("ann@example.com");
        // The day of the month is the external id's second character, so p1 and p3 fall on days 1
        // and 3 at the same hour; an id shorter than two characters would throw.
        row.setReceived(Timestamp.valueOf("2024-03-0" + externalId.charAt(1) + " 10:00:00"));
        // Every post that is not deleted is marked as having attachments, p2 included.
        row.setHasAttachment(status != Status.DELETE);
        row.setConversationId("c1");
        row.setPointId(point.getId());
        row.setStatus(status);
        sessionFactory.getDaoFactory().getPostDao().save(row);
        if (status != Status.DELETE) {
            // The message blob is JSON with a subject, an HTML body and a sender; its body text,
            // such as <p>Reply</p>, is what the tests later find in the printed detail.
            String message = "{\"subject\":\"" + subject + "\",\"body\":{\"contentType\":\"html\",\"content\":\"<p>"
                    + subject + "</p>\"},\"sender\":{\"emailAddress\":{\"name\":\"Ann\",\"address\":\"ann@example.com\"}}}";
            sessionFactory.getDaoFactory().getFileDao().save(message.getBytes(StandardCharsets.UTF_8), point, row,
                    BlobPrefix.OFFICE365_POST);
        }
        return row;
    }

    /**
     * An inline attachment with its metadata blob and its content blob.
     */
    private static PostAttachmentRow attachment(GroupsSessionFactory<?, ?> sessionFactory, PointRow point, PostRow post,
            String name) {
        PostAttachmentRow row = new PostAttachmentRow();
        row.generateId(sessionFactory);
        row.setPostId(post.getId());
        row.setName(name);
        row.setContentType(MediaType.TEXT_PLAIN);
        row.setInline(true);
        row.setExternalId("att-" + name);
        row.setSize(7L);
        sessionFactory.getDaoFactory().getPostAttachmentDao().save(row);
        FileDao fileDao = sessionFactory.getDaoFactory().getFileDao();
        // An attachment gets two blobs: this metadata JSON and, below it, the content bytes that
        // the printed detail shows as text of a.txt.
        fileDao.save(("{\"name\":\"" + name + "\",\"contentType\":\"text/plain\",\"isInline\":true,\"contentId\":\"cid-"
                + name + "\"}").getBytes(StandardCharsets.UTF_8), point, row, BlobPrefix.OFFICE365_POST_ATTACHMENT);
        fileDao.save(("text of " + name).getBytes(StandardCharsets.UTF_8), point, row,
                BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT);
        return row;
    }

    /**
     * Sets the parts every request here shares; callers add the list, the exports or the target
     * repository.
     */
    static PrimaryProtocol.Request.Builder request(PrimaryProtocol.Request.Action action, String repository,
            PointRow point) {
        return PrimaryProtocol.Request.newBuilder()
                .setAction(action)
                .setEntryType("GROUP_MAILBOX")
                .setRepository(repository)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId(point.getId()));
    }

    /**
     * What OPEN, LIST of the group's inbox and, when a post is given, DETAILED INFO of it print,
     * without the random helper of the detail.
     */
    static String browse(String repository, PointRow point, GroupRow group, PostRow post) {
        StringBuilder out = new StringBuilder();
        out.append(run(request(PrimaryProtocol.Request.Action.OPEN, repository, point)));
        // The Inbox id is built from a fixed folder id and is sent as the LIST folder, with the
        // group's own id as the mailbox.
        String inbox = RowUtils.toVid("OutlookFolders", "fake_inbox_mail_folder_id");
        out.append(run(request(PrimaryProtocol.Request.Action.LIST, repository, point)
                .setExchangeList(OlrProtocol.ExchangeList.newBuilder()
                        .setMailbox(group.toVid()).setFolder(inbox).setLimit(10))));
        if (post != null) {
            out.append(run(request(PrimaryProtocol.Request.Action.DETAILED_INFO, repository, point)
                    .addExports(OlrProtocol.ExchangeExport.newBuilder().addObjects(post.toVid()))));
        }
        // Each run prints a different helper value, so a text such as helper: "x7" is reduced to
        // helper before the source and target outputs are compared.
        return out.toString().replaceAll("helper: \"[^\"]*\"", "helper");
    }

    static String run(PrimaryProtocol.Request.Builder request) {
        TestSupport.Run run = TestSupport.run(request.build(), null);
        // A non-zero exit fails the test, with the printed output as the message.
        assertEquals(0, run.exitCode(), run.output());
        return run.output();
    }

    private static String copy(String source, String target, PointRow point) {
        return run(request(PrimaryProtocol.Request.Action.COPY, source, point).setTargetRepository(target));
    }

    private static byte[] blob(String repository, Row row, PointRow point, BlobPrefix prefix) throws Exception {
        // A new session on the given repository reads the blob file, so source and target blobs
        // are read the same way.
        return Files.readAllBytes(TestSupport.session(repository).getDaoFactory().getFileDao()
                .getFile(row, point, prefix).toPath());
    }

    @Test
    void copiedFullPointBrowsesAsTheSource() throws Exception {
        String target = TestSupport.newRepository();
        copy(source, target, backup.full());

        String printed = browse(source, backup.full(), backup.g2(), backup.p1());
        // Checking that real content was printed keeps the equality below from passing on two
        // empty outputs.
        assertTrue(printed.contains("g1@example.com") && printed.contains("text of a.txt"), printed);
        assertEquals(printed, browse(target, backup.full(), backup.g2(), backup.p1()));
        // A group without a photo gets an empty blob; the attachment keeps both blobs.
        assertArrayEquals(new byte[0], blob(target, backup.g2(), backup.full(), BlobPrefix.OFFICE365_GROUP_PHOTO));
        assertArrayEquals(blob(source, backup.a1(), backup.full(), BlobPrefix.OFFICE365_POST_ATTACHMENT),
                blob(target, backup.a1(), backup.full(), BlobPrefix.OFFICE365_POST_ATTACHMENT));
    }

    @Test
    void incrementalPointIsCopiedOnItsCopiedParent() {
        String target = TestSupport.newRepository();
        // The full point is copied first, so the incremental one finds its parent in the target.
        copy(source, target, backup.full());
        copy(source, target, backup.incremental());

        String printed = browse(source, backup.incremental(), backup.g2(), backup.p3());
        assertTrue(printed.contains("<p>Reply</p>"), printed);
        assertEquals(printed, browse(target, backup.incremental(), backup.g2(), backup.p3()));
        // The deleted post is copied without a blob.
        assertFalse(TestSupport.session(target).getDaoFactory().getFileDao()
                .getFile(backup.p2Deleted(), backup.incremental(), BlobPrefix.OFFICE365_POST).exists());
    }

    @Test
    void inheritedBlobsAreReportedUnchangedToThePipe() {
        List<String> unchanged = new ArrayList<>();
        PrimaryProtocol.Request request = TestSupport.session(source).getRequest();
        // An anonymous session factory on the source request, whose pipe provider records each
        // fileNotChanged call instead of passing it on.
        GroupsSessionFactory<GroupsDaoFactory, GroupsGateFactory> recording = new GroupsSessionFactory<>(request, null) {
            private final PipeProvider pipe = new PipeProvider(this) {
                @Override
                public void fileNotChanged(Row row, PointRow pointRow, BlobPrefix prefix) {
                    // Every reported blob must concern the incremental point.
                    assertEquals(backup.incremental().getId(), pointRow.getId());
                    // The row's column 0 value is recorded, and the expected list matches it
                    // against row ids.
                    unchanged.add(prefix + " " + row.getGenericColumnValue(0));
                }
            };

            @Override
            public PipeProvider getPipeProvider() {
                return pipe;
            }
        };
        // The session is built here rather than by the entry, so its DAO factory is taken from the
        // Spring context by hand.
        recording.setDaoFactory(AbstractEntry.getBean(GroupsDaoFactory.class));

        // processIncremental runs without the host runner and without a target repository; only
        // the pipe calls are observed.
        new CopyHandler().processIncremental(recording, backup.incremental());

        // g1 and p3 are the point's own rows, and p2 is deleted in it.
        assertEquals(List.of("OFFICE365_GROUP_PHOTO " + backup.g2().getId(),
                "OFFICE365_POST " + backup.p1().getId(),
                "OFFICE365_POST_ATTACHMENT " + backup.a1().getId(),
                "OFFICE365_POST_ATTACHMENT_CONTENT " + backup.a1().getId()), unchanged);
    }
}
