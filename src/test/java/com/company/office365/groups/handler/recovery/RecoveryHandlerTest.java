package com.company.office365.groups.handler.recovery;

import com.company.core.dao.Dao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.OneNoteType;
import com.company.core.dao.model.data.Status;
import com.company.m365.M365StandIn;
import com.company.m365.Tenant;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.GroupsDaoFactory;
import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.outlook.dao.model.CalendarRow;
import com.company.office365.outlook.dao.model.ContactRow;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.office365.outlook.dao.model.MessageRow;
import com.company.office365.outlook.dao.model.OneNoteRow;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.dao.model.data.UserType;
import com.company.product.data.BlobPrefix;
import com.company.product.row.AbstractRow;
import com.company.product.util.ByteUtils;
import com.company.product.util.RowUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RECOVERY through the host runner into the Microsoft 365 stand-in, from a stored group "Sales
 * Team": a point of build 10.10 with a post stored as Post, and on it a point of build 11.0 with
 * two posts stored as Message and two plans with a bucket and a task each: "Q3 Campaign" as the
 * example tenant still holds it, and "Launch", which it no longer holds.
 */
class RecoveryHandlerTest {

    /**
     * External id of the stored group and of the group an ORIGINAL recovery writes to.
     */
    private static final String SALES = "0a3e9c2d-5b7f-4c1a-8e6d-100000000001";
    /**
     * Mail address whose inbox receives the recovered posts of the group.
     */
    private static final String SALES_MAIL = "sales@contoso.example";
    private static final String FALCON = "0a3e9c2d-5b7f-4c1a-8e6d-100000000002";
    /**
     * External id of the user that recoveredUserIsAddedToTheGroup adds as an owner.
     */
    private static final String CAMERON = "6e0c4a51-0b1e-4f0e-9a55-000000000003";
    /**
     * Received time of every stored post; the Budget item's DateTimeReceived must come out as this
     * instant.
     */
    private static final Instant RECEIVED = Instant.parse("2024-03-01T10:00:00Z");

    private M365StandIn standIn;
    private String repository;
    /**
     * Session on the test repository, used to write fixture rows directly; generateId needs it.
     */
    private GroupsSessionFactory<?, ?> session;
    /**
     * The newer point, which every recovery request names as its source savepoint.
     */
    private PointRow point;
    /**
     * Vid of the group row, the first segment of every object path.
     */
    private String group;
    private PostRow kickOff;
    private PostRow budget;
    private TaskRow brochure;

    @BeforeEach
    void setUp() throws Exception {
        standIn = TestSupport.startStandIn();
        repository = TestSupport.newRepository();
        session = TestSupport.session(repository);
        GroupsDaoFactory dao = session.getDaoFactory();
        // Older point of build 10.10, with no parent point.
        PointRow old = TestSupport.savePoint(session, null, "10.10.0.80000");
        // Newer point, based on the older one; recovering from it must still reach the group and
        // post stored on the older point.
        point = TestSupport.savePoint(session, old, "11.0.0.88000");
        GroupRow groupRow = row(new GroupRow(), dao.getGroupDao(), old, "ExternalGroupId", SALES, "DisplayName", "Sales Team",
                "Mail", SALES_MAIL);
        group = groupRow.toVid();

        kickOff = post(old, "kick-off", "Kick-off", Map.of("receivedDateTime", "2024-03-01T10:00:00", "importance", "high", "categories", List.of("Blue"),
                "toRecipients", List.of(contact("bianca.pisani")), "body", Map.of("contentType", "text", "content", "Agenda first")));
        // Attachment rows get a null point, so they carry no PointId or Status; they are tied to
        // their post only by PostId.
        PostAttachmentRow agenda = row(new PostAttachmentRow(), dao.getPostAttachmentDao(), null, "PostId", kickOff.getId(),
                "Name", "agenda.txt", "Size", 9L);
        // Old-format attachment blob: JSON with the name and the content as base64, nine bytes of
        // text, so the test expects agenda.txt:9.
        blob(old, agenda, BlobPrefix.OFFICE365_POST_ATTACHMENT, ByteUtils.bytes(Map.of("name", "agenda.txt",
                "contentBytes", Base64.getEncoder().encodeToString("Agenda 1\n".getBytes(StandardCharsets.UTF_8)))));
        budget = post(point, "budget", "Budget", Map.of("@odata.type", "IPM.Note", "isDraft", false, "isRead", true,
                "importance", "low", "receivedDateTime", "2024-03-01T10:00:00", "sentDateTime", "2024-03-01T09:59:00",
                "ccRecipients", List.of(contact("cameron.white")), "body", Map.of("contentType", "html", "content", "<p>Numbers</p>")));
        PostAttachmentRow csv = row(new PostAttachmentRow(), dao.getPostAttachmentDao(), null, "PostId", budget.getId(),
                "Name", "budget.csv", "Size", 7L);
        // New-format attachment: raw bytes under OFFICE365_POST_ATTACHMENT_CONTENT, seven bytes,
        // so the test expects budget.csv:7.
        blob(point, csv, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT, "a;b\n1;2".getBytes(StandardCharsets.UTF_8));
        // Typed IPM.Post and with no attachment, so it must come back as a PostItem rather than a
        // Message.
        post(point, "notice", "Notice", Map.of("@odata.type", "IPM.Post", "isDraft", false, "isRead", false,
                "receivedDateTime", "2024-03-01T10:00:00", "sentDateTime", "2024-03-01T10:00:00"));

        // Both plans are on the newer point; the Q3 Campaign ids match what the tenant holds,
        // while plan-launch and its bucket and task are absent from it.
        brochure = task(groupRow, "plan-sales-q3", "Q3 Campaign", "bucket-sales-todo", "To do", "task-sales-brochure", "Draft the brochure");
        task(groupRow, "plan-launch", "Launch", "bucket-venue", "Venue", "task-venue", "Book venue");
    }

    @AfterEach
    void tearDown() {
        TestSupport.stopStandIn();
    }

    /**
     * Gives the row a new id and, when pointRow is given, sets PointId and an ACTIVE Status. It
     * then sets columns from values read in name and value pairs, so values needs an even length,
     * and saves the row. Example: row(new GroupRow(), dao, old, "Mail", x) saves a row with
     * PointId, Status and Mail set.
     */
    private <T extends AbstractRow> T row(T row, Dao<T> dao, PointRow pointRow, Object... values) {
        row.generateId(session);
        if (pointRow != null) {
            row.setColumnValue("PointId", pointRow.getId());
            row.setColumnValue("Status", Status.ACTIVE);
        }
        for (int i = 0; i < values.length; i += 2) {
            row.setColumnValue((String) values[i], values[i + 1]);
        }
        dao.save(row);
        return row;
    }

    private void blob(PointRow pointRow, AbstractRow row, BlobPrefix prefix, byte[] content) {
        // Stores the blob for this row on pointRow under the given prefix.
        session.getDaoFactory().getFileDao().save(content, pointRow, row, prefix);
    }

    private static Map<String, Object> contact(String name) {
        return Map.of("emailAddress", Map.of("name", name, "address", name + "@contoso.example"));
    }

    /**
     * A post received at {@link #RECEIVED} whose blob is the given properties with sender and from.
     */
    private PostRow post(PointRow pointRow, String externalId, String subject, Map<String, Object> properties) {
        PostRow post = row(new PostRow(), session.getDaoFactory().getPostDao(), pointRow, "ExternalPostId", externalId,
                "Subject", subject, "Received", Timestamp.from(RECEIVED));
        // Copied into a HashMap because the Map.of maps the callers pass cannot be changed, and
        // from and sender still have to be added.
        Map<String, Object> blob = new HashMap<>(properties);
        blob.put("from", contact("adele.vance"));
        blob.put("sender", contact("adele.vance"));
        blob(pointRow, post, BlobPrefix.OFFICE365_POST, ByteUtils.bytes(blob));
        return post;
    }

    /**
     * Writes one plan, one bucket in it and one task in that bucket, all ACTIVE on the newer
     * point. The bucket's PlanId and the task's PlanId hold the plan row id, and the task's
     * BucketId holds the bucket row id. The task blob holds only its title.
     */
    private TaskRow task(GroupRow groupRow, String planId, String plan, String bucketId, String bucket, String taskId, String title) {
        GroupsDaoFactory dao = session.getDaoFactory();
        PlanRow planRow = row(new PlanRow(), dao.getPlanDao(), point, "ExternalPlanId", planId, "Title", plan, "Owner", SALES,
                "GroupId", groupRow.getId());
        BucketRow bucketRow = row(new BucketRow(), dao.getBucketDao(), point, "ExternalBucketId", bucketId, "Name", bucket,
                "PlanId", planRow.getId());
        TaskRow task = row(new TaskRow(), dao.getTaskDao(), point, "ExternalTaskId", taskId, "Title", title, "PlanId", planRow.getId(),
                "BucketId", bucketRow.getId());
        blob(point, task, BlobPrefix.OFFICE365_TASK, ByteUtils.bytes(Map.of("title", title)));
        return task;
    }

    /**
     * Builds a RECOVERY request for the newer point, with one export listing the paths, and runs
     * it; the exit code and output are returned unchecked.
     */
    private TestSupport.Run recover(String type, String target, String behaviour, String... paths) {
        return TestSupport.run(PrimaryProtocol.Request.newBuilder().setAction(PrimaryProtocol.Request.Action.RECOVERY)
                .setEntryType("GROUP_MAILBOX").setRepository(repository)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId(point.getId()))
                .setRecoveryType(type).setRecoveryTarget(target).setOverwriteBehaviour(behaviour)
                .addExports(OlrProtocol.ExchangeExport.newBuilder().addAllObjects(List.of(paths))).build(), null);
    }

    private TestSupport.Run recovered(String type, String target, String behaviour, String... paths) {
        TestSupport.Run run = recover(type, target, behaviour, paths);
        // The run's output becomes the failure message, so a failing recovery shows its log.
        assertEquals(0, run.exitCode(), run.output());
        return run;
    }

    private static String field(String xml, String name) {
        // Returns the text of the first <t:name> element, with attributes allowed and spanning
        // lines because of DOTALL, or null when there is none. Applied to its own result, it
        // reaches a nested element, such as String inside Categories.
        Matcher matcher = Pattern.compile("<t:" + name + "[^>]*>(.*?)</t:" + name + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The items of the group's Inbox as "element subject [attachment:size ...]", sorted.
     */
    private List<String> inbox(String mail) {
        List<String> items = new ArrayList<>();
        for (JsonNode item : standIn.getTenant().wellKnown(mail, "inbox").items()) {
            // Each entry starts with the stored element name and the Subject, such as Message
            // Budget.
            StringBuilder text = new StringBuilder(item.get("element").asText() + " " + field(item.get("xml").asText(), "Subject"));
            // Then each attachment follows as name:size; sorting the list afterwards gives an
            // order that does not depend on creation order.
            item.path("attachments").forEach(a -> text.append(" ").append(a.get("name").asText()).append(":").append(a.get("size").asInt()));
            items.add(text.toString());
        }
        return items.stream().sorted().toList();
    }

    private String itemXml(String mail, String subject) {
        for (JsonNode item : standIn.getTenant().wellKnown(mail, "inbox").items()) {
            // Returns the first item whose Subject matches exactly, or null.
            if (subject.equals(field(item.get("xml").asText(), "Subject"))) {
                return item.get("xml").asText();
            }
        }
        return null;
    }

    /**
     * The planner of the group as "plan: bucket/task ..." lines, plans in creation order.
     */
    private List<String> planner(String groupId) {
        Tenant tenant = standIn.getTenant();
        List<String> plans = new ArrayList<>();
        // Plans are listed in the tenant's array order; a plan belongs to the group when its owner
        // equals groupId.
        for (JsonNode plan : tenant.getRoot().withArray("plans")) {
            if (groupId.equals(plan.get("owner").asText())) {
                StringBuilder text = new StringBuilder(plan.get("title").asText() + ":");
                for (JsonNode task : tenant.getRoot().withArray("tasks")) {
                    if (plan.get("id").asText().equals(task.get("planId").asText())) {
                        // The bucket name is looked up from the task's bucketId; tasks follow the
                        // tenant's array order.
                        ObjectNode bucket = tenant.find("buckets", task.get("bucketId").asText());
                        text.append(" ").append(bucket.get("name").asText()).append("/").append(task.get("title").asText());
                    }
                }
                plans.add(text.toString());
            }
        }
        return plans;
    }

    @Test
    void wholeGroupRestoresPostsOfBothFormatsWithTheirAttachments() {
        // An empty path with an ORIGINAL target and SKIP recovers all of the group back into its
        // own mailbox.
        recovered("ORIGINAL", "", "SKIP", "");

        // Posts of both formats come back as Message items with their attachments, while the
        // IPM.Post item comes back as a PostItem.
        assertEquals(List.of("Message Budget budget.csv:7", "Message Kick-off agenda.txt:9", "PostItem Notice"), inbox(SALES_MAIL));
        String kickOffXml = itemXml(SALES_MAIL, "Kick-off");
        // The old Post blob's importance, category, text body and recipient reach the XML, and its
        // external id is written into the OriginalExternalId property.
        assertEquals(List.of("IPM.Note", "High", "Blue", "Agenda first", "bianca.pisani@contoso.example", "kick-off"),
                List.of(field(kickOffXml, "ItemClass"), field(kickOffXml, "Importance"), field(field(kickOffXml, "Categories"), "String"),
                        field(kickOffXml, "Body"), field(field(kickOffXml, "ToRecipients"), "EmailAddress"), stamp(kickOffXml)));
        String budgetXml = itemXml(SALES_MAIL, "Budget");
        assertEquals(List.of("IPM.Note", "Low", "cameron.white@contoso.example", "budget", "2024-03-01T10:00:00Z"),
                List.of(field(budgetXml, "ItemClass"), field(budgetXml, "Importance"), field(field(budgetXml, "CcRecipients"), "EmailAddress"),
                        stamp(budgetXml), field(budgetXml, "DateTimeReceived")));
        // The sentDateTime of the Message blob also reaches the item XML, as an extended property.
        assertTrue(budgetXml.contains("PropertyTag=\"57\"") && budgetXml.contains("2024-03-01T09:59:00Z"), budgetXml);
        assertEquals("IPM.Post", field(itemXml(SALES_MAIL, "Notice"), "ItemClass"));
    }

    private static String stamp(String xml) {
        // Reads the Value element that follows the self-closing element naming OriginalExternalId,
        // or null if there is none.
        Matcher matcher = Pattern.compile("PropertyName=\"OriginalExternalId\"[^>]*/>\\s*<t:Value>(.*?)</t:Value>").matcher(xml);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Test
    void existingPostOfEitherFormatIsSkippedRenamedOrOverwritten() {
        // One post of each format, addressed by vid under the group.
        String[] paths = {group + "/" + budget.toVid(), group + "/" + kickOff.toVid()};
        String falcon = "falcon@contoso.example";
        recovered("CUSTOM", FALCON, "SKIP", paths);
        List<String> first = new ArrayList<>();
        // Item ids from the first run, checked again after OVERWRITE.
        standIn.getTenant().wellKnown(falcon, "inbox").items().forEach(item -> first.add(item.get("id").asText()));
        // A second SKIP run finds both posts already there and adds nothing.
        recovered("CUSTOM", FALCON, "SKIP", paths);
        assertEquals(List.of("Message Budget budget.csv:7", "Message Kick-off agenda.txt:9"), inbox(falcon));

        // RENAME adds copies whose subject ends in a parenthesised suffix. Since '(' sorts before
        // 'b', each copy lands just before its original, at index 0 and 2 of four.
        recovered("CUSTOM", FALCON, "RENAME", paths);
        List<String> renamed = inbox(falcon);
        assertEquals(4, renamed.size());
        assertTrue(renamed.get(0).matches("Message Budget \\(.+\\) budget.csv:7"), renamed.toString());
        assertTrue(renamed.get(2).matches("Message Kick-off \\(.+\\) agenda.txt:9"), renamed.toString());

        // OVERWRITE keeps the count at four, and none of the item ids from the first run is in any
        // folder afterwards.
        recovered("CUSTOM", FALCON, "OVERWRITE", paths);
        assertEquals(4, inbox(falcon).size());
        first.forEach(id -> assertNull(standIn.getTenant().folderOfItem(id)));
    }

    @Test
    void originalPostIsBoundByItsIdFromTheInboxVid() {
        // Vid of the inbox folder; recovering it restores every post of the group.
        String inbox = RowUtils.toVid("OutlookFolders", "fake_inbox_mail_folder_id");
        recovered("ORIGINAL", "", "SKIP", group + "/" + kickOff.toVid());
        ((ObjectNode) standIn.getTenant().wellKnown(SALES_MAIL, "inbox").items().get(0)).put("id", "kick/off");

        // The existing Kick-off item now has an id with a slash in it; the run must still match it
        // and skip it, so Kick-off appears once.
        recovered("ORIGINAL", "", "SKIP", group + "/" + inbox);

        assertEquals(List.of("Message Budget budget.csv:7", "Message Kick-off agenda.txt:9", "PostItem Notice"), inbox(SALES_MAIL));
    }

    @Test
    void targetGroupIsTheCustomOneOrFoundByNameOrMissing() {
        String path = group + "/" + kickOff.toVid();
        // An unknown CUSTOM target falls back to the group found by its stored name, so the post
        // lands in the original mailbox.
        recovered("CUSTOM", "no-such-group", "SKIP", path);
        assertEquals(1, inbox(SALES_MAIL).size());

        // Once the tenant's group has another name, neither the target nor the stored name
        // matches, so the run fails with exit code 1.
        standIn.getTenant().find("groups", SALES).put("displayName", "Sales and Marketing");
        TestSupport.Run run = recover("CUSTOM", "no-such-group", "SKIP", path);
        assertEquals(1, run.exitCode());
        assertTrue(run.output().contains("Group not found \\\"Sales Team\\\""), run.output());
        // A group vid with no row in the repository fails with Group not found.
        TestSupport.Run unknown = recover("ORIGINAL", "", "SKIP", RowUtils.toVid("Office365Groups", "0000000000000000999GG"));
        assertTrue(unknown.output().contains("message: \"Group not found\""), unknown.output());
    }

    @Test
    void missingPermissionAndExportAreRefused() {
        // The granted permissions come from this system property, and this list lacks one that
        // recovery needs.
        System.setProperty("oauth.permissions", "full_access_as_app,Notes.ReadWrite.All,Files.ReadWrite.All");
        TestSupport.Run run = recover("ORIGINAL", "", "SKIP", "");
        assertTrue(run.exitCode() == 1 && run.output().contains("error_id: \"NOT_ENOUGH_PERMISSION\""), run.output());
        // Cleared before the next run, so that run fails only on its recovery type.
        System.clearProperty("oauth.permissions");

        // EXPORT is refused as unsupported, and neither failed run puts anything into the inbox.
        run = recover("EXPORT", "", "SKIP", "");
        assertTrue(run.exitCode() == 1 && run.output().contains("Unsupported recovery type!"), run.output());
        assertTrue(inbox(SALES_MAIL).isEmpty());
    }

    @Test
    void recoveredUserIsAddedToTheGroup() {
        UserRow cameron = new UserRow();
        cameron.setExternalId(CAMERON);

        GroupsUtil.recoveryUser(session, FALCON, UserType.OWNER, cameron);

        assertTrue(standIn.getTenant().find("groups", FALCON).get("owners").toString().contains(CAMERON));
    }

    @Test
    void tasksFolderRestoresEachPlanWithOnlyItsOwnTasks() {
        // Vid of the tasks folder; recovering it restores every plan of the group.
        String tasks = group + "/" + RowUtils.toVid("OutlookFolders", "fake_tasks_folder_id");
        recovered("ORIGINAL", "", "SKIP", tasks);
        // Each plan holds only its own bucket and task, and Launch is created even though the
        // tenant did not hold it.
        assertEquals(List.of("Q3 Campaign: To do/Draft the brochure", "Launch: Venue/Book venue"), planner(SALES));

        // RENAME of one task adds a second task with a parenthesised suffix to the same bucket of
        // the existing plan.
        recovered("ORIGINAL", "", "RENAME", group + "/" + brochure.toVid());
        List<String> renamed = planner(SALES);
        assertTrue(renamed.getFirst().matches("Q3 Campaign: To do/Draft the brochure To do/Draft the brochure \\(.+\\)"), renamed.toString());

        // Afterwards no task with the original external id is left in the tenant, and FALCON owns
        // a Q3 Campaign plan holding only that task.
        recovered("CUSTOM", FALCON, "OVERWRITE", group + "/" + brochure.toVid());
        assertNull(standIn.getTenant().find("tasks", "task-sales-brochure"));
        assertEquals(List.of("Q3 Campaign: To do/Draft the brochure"), planner(FALCON));
    }

    @Test
    void mailDriveAndOneNoteItemsGoToTheSiblingModules() {
        // Mail folder content, a drive item and a OneNote notebook are written to the newer point
        // and recovered in one run. The test checks only what is logged to standard error.
        GroupsDaoFactory dao = session.getDaoFactory();
        FolderRow folder = row(new FolderRow(), dao.getFolderDao(), point, "DisplayName", "Projects");
        MessageRow message = row(new MessageRow(), dao.getMessageDao(), point, "FolderId", folder.getId());
        ContactRow contact = row(new ContactRow(), dao.getContactDao(), point, "FolderId", folder.getId());
        CalendarRow event = row(new CalendarRow(), dao.getCalendarDao(), point, "FolderId", folder.getId());
        DriveRow drive = row(new DriveRow(), dao.getDriveDao(), point);
        DriveItemRow file = row(new DriveItemRow(), dao.getDriveItemDao(), point, "DriveId", drive.getId());
        OneNoteRow notebook = row(new OneNoteRow(), dao.getOneNoteDao(), point, "DisplayName", "Sales Notebook", "Type", OneNoteType.NOTEBOOKS);
        String mail = group + "/" + folder.toVid() + "/";
        // System.err is redirected into a buffer and restored in finally, even if the run fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            recovered("ORIGINAL", "", "SKIP", mail + message.toVid(), mail + contact.toVid(), mail + event.toVid(),
                    group + "/" + drive.toVid() + "/" + file.toVid(), group + "/" + notebook.toVid());
        } finally {
            System.setErr(err);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        // Expected lines: the folder by name, then message, contact and event by row id, the drive
        // item with its target drive, and the notebook reported as skipped.
        for (String line : List.of("recovery of folder \"Projects\"", "recovery of message \"" + message.getId(),
                "recovery of contact \"" + contact.getId(), "recovery of calendar event \"" + event.getId(),
                "item \"" + file.getId() + "\" to \"drives/b!c2FsZXMtdGVhbS1kcml2ZQ\"",
                "Recovery OneNote disabled by MS limitations, skipped item: NOTEBOOKS \"Sales Notebook\"!")) {
            assertTrue(text.contains(line), line + " in " + text);
        }
    }
}
