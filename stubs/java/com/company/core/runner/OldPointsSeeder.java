// Stand-in for a repository that older builds left behind: group points with posts, attachments, plans and tasks, written as those builds stored them.
package com.company.core.runner;

import com.company.core.dao.FileDao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.dao.model.data.Status;
import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.onedrive.dao.model.DriveRelationship;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.outlook.gate.model.item.Attachment;
import com.company.office365.outlook.gate.model.item.Importance;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.springframework.http.MediaType;

/**
 * {@code OldPointsSeeder REPOSITORY_FOLDER}: writes into a new repository folder one group with two
 * points, through the module's DAOs and the blob store, and prints the ids and vids it made.
 * <ul>
 * <li>a FULL point of build {@value #OLD_GRAPH_BUILD}: a post blob holds a {@code Post} as JSON, an
 * attachment blob a Java-serialized {@code Attachment} with Base64 content, or the raw bytes;</li>
 * <li>an INCREMENTAL point of build {@value #POST_BUILD} on it: a post blob holds a {@code Message}
 * as JSON, an attachment blob the attachment without content as JSON, a content blob the bytes.</li>
 * </ul>
 * Each point has a plan with tasks; the second deletes one task and one post of the first. The group
 * has a drive. Ids take the host's id format, numbered from 1, so that the example requests can
 * name them.
 */
public final class OldPointsSeeder extends Seeder {

    /**
     * A build before 10.11.2.83275, when group posts came from Microsoft Graph.
     */
    public static final String OLD_GRAPH_BUILD = "10.10.0.80000";
    /**
     * A build from 10.11.2.83275 on and before 11.1.0.90000: posts still in their own tables.
     */
    public static final String POST_BUILD = "11.0.0.88000";

    private static final String FILE_ATTACHMENT = "#microsoft.graph.fileAttachment";
    private static final String REFERENCE_ATTACHMENT = "#microsoft.graph.referenceAttachment";
    private static final String ITEM_ATTACHMENT = "#microsoft.graph.itemAttachment";

    private final FileDao fileDao;
    private final List<TaskRow> tasks = new ArrayList<>();

    private OldPointsSeeder(GroupsSessionFactory<?, ?> sessionFactory) {
        super(sessionFactory, 0, Instant.parse("2020-03-02T09:00:00Z"));
        this.fileDao = daoFactory.getFileDao();
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: OldPointsSeeder REPOSITORY_FOLDER");
            System.exit(2);
        }
        String[] present = new File(args[0]).list();
        if (Objects.nonNull(present) && present.length > 0) {
            System.err.printf("The folder \"%s\" is not empty: name a new one%n", args[0]);
            System.exit(2);
        }
        seedAndPrint(args[0], sessionFactory -> {
            System.out.printf("Group points of builds %s (old point) and %s (new point):%n", OLD_GRAPH_BUILD,
                    POST_BUILD);
            return seed(sessionFactory);
        });
    }

    /**
     * Writes the group and its two points into the session's repository. Gives each label (a
     * point, post subject, attachment name, plan or task title) with the id or vid made for it.
     */
    public static Map<String, String> seed(GroupsSessionFactory<?, ?> sessionFactory) {
        return new OldPointsSeeder(sessionFactory).seed();
    }

    private Map<String, String> seed() {
        PointRow oldPoint = point(null, OLD_GRAPH_BUILD, "old point");
        GroupRow group = id(new GroupRow());
        group.setExternalId("group-falcon");
        group.setDisplayName("Falcon team");
        group.setMail("falcon@example.com");
        group.setMailEnabled(true);
        group.setSecurityEnabled(false);
        group.setTypes("Unified");
        group.setCreated(now());
        group.setModified(now());
        group.setPointId(oldPoint.getId());
        group.setStatus(Status.ACTIVE);
        daoFactory.getGroupDao().save(group);
        made.put("group", group.toVid());

        PlanRow launch = plan(oldPoint, group, "plan-launch", "Launch plan");
        task(oldPoint, launch, "task-venue", "Book venue", Status.ACTIVE);
        task(oldPoint, launch, "task-invitations", "Send invitations", Status.ACTIVE);
        task(oldPoint, launch, "task-badges", "Order badges", Status.ACTIVE);
        PostRow welcome = post(oldPoint, "post-welcome", "Welcome to Falcon", Importance.HIGH, true);
        oldAttachment(oldPoint, welcome, "logo.png", MediaType.IMAGE_PNG, "logo@falcon", FILE_ATTACHMENT, binary(64),
                true);
        oldAttachment(oldPoint, welcome, "agenda.txt", MediaType.TEXT_PLAIN, null, FILE_ATTACHMENT,
                text("Agenda item", 5000), true);
        PostRow minutes = post(oldPoint, "post-minutes", "Kick-off minutes", Importance.NORMAL, true);
        oldAttachment(oldPoint, minutes, "minutes.txt", MediaType.TEXT_PLAIN, null, FILE_ATTACHMENT, text("Minute", 40),
                false);
        oldAttachment(oldPoint, minutes, "Forwarded mail", MediaType.parseMediaType("message/rfc822"), null,
                ITEM_ATTACHMENT, new byte[0], true);
        PostRow parking = post(oldPoint, "post-parking", "Parking", Importance.LOW, false);

        PointRow postPoint = point(oldPoint, POST_BUILD, "new point");
        PlanRow followUp = plan(postPoint, group, "plan-follow-up", "Follow-up");
        task(postPoint, followUp, "task-survey", "Send survey", Status.ACTIVE);
        task(postPoint, followUp, "task-photos", "Share photos", Status.ACTIVE);
        task(postPoint, launch, "task-badges", "Order badges", Status.DELETE);
        PostRow budget = post(postPoint, "post-budget", "Budget draft", Importance.NORMAL, true);
        attachment(postPoint, budget, "chart.png", MediaType.IMAGE_PNG, "chart@falcon", FILE_ATTACHMENT, binary(64));
        attachment(postPoint, budget, "budget.csv", MediaType.parseMediaType("text/csv"), null, FILE_ATTACHMENT,
                text("line;amount", 9000));
        PostRow link = post(postPoint, "post-link", "Shared folder", Importance.NORMAL, true);
        attachment(postPoint, link, "Plans folder", MediaType.TEXT_HTML, null, REFERENCE_ATTACHMENT, null);
        post(postPoint, "post-thanks", "Thanks", Importance.NORMAL, false);
        deletePost(postPoint, parking);

        // The group's drive, kept since the old point; its listing is the OneDrive module's.
        DriveRow drive = id(new DriveRow());
        drive.setExternalId("drive-falcon");
        drive.setRelationship(DriveRelationship.GROUP);
        drive.setPointId(oldPoint.getId());
        drive.setStatus(Status.ACTIVE);
        daoFactory.getDriveDao().save(drive);
        made.put("drive", drive.toVid());
        // A bucket per plan, made last so that the ids above stay as the example requests name them.
        bucket(oldPoint, launch);
        bucket(postPoint, followUp);
        return made;
    }

    private PointRow point(PointRow parent, String version, String label) {
        PointRow point = id(new PointRow());
        point.setParentId(Objects.isNull(parent) ? null : parent.getId());
        point.setObjectId("group-falcon");
        point.setName("Falcon team");
        point.setVersion(version);
        point.setType(Objects.isNull(parent) ? BackupType.FULL : BackupType.INCREMENTAL);
        point.setCreated(now());
        daoFactory.getPointDao().save(point);
        made.put(label, point.getId());
        return point;
    }

    private PlanRow plan(PointRow point, GroupRow group, String externalId, String title) {
        PlanRow plan = id(new PlanRow());
        plan.setExternalId(externalId);
        plan.setTitle(title);
        plan.setOwner(group.getExternalId());
        plan.setCreated(now());
        plan.setGroupId(group.getId());
        plan.setPointId(point.getId());
        plan.setStatus(Status.ACTIVE);
        daoFactory.getPlanDao().save(plan);
        made.put("plan " + title, plan.toVid());
        return plan;
    }

    private void task(PointRow point, PlanRow plan, String externalId, String title, Status status) {
        TaskRow task = id(new TaskRow());
        task.setExternalId(externalId);
        task.setTitle(title);
        task.setCreated(now());
        task.setPercentComplete(0);
        task.setPlanId(plan.getId());
        task.setPointId(point.getId());
        task.setStatus(status);
        daoFactory.getTaskDao().save(task);
        tasks.add(task);
        if (!Objects.equals(Status.DELETE, status)) {
            fileDao.save(ByteUtils.bytes(Map.of("id", externalId, "title", title)), point, task, BlobPrefix.OFFICE365_TASK);
        }
        made.put((Objects.equals(Status.DELETE, status) ? "deleted task " : "task ") + title, task.toVid());
    }

    /**
     * The plan's bucket "To do", holding every task of the plan.
     */
    private void bucket(PointRow point, PlanRow plan) {
        BucketRow bucket = id(new BucketRow());
        bucket.setExternalId("bucket-" + plan.getExternalId());
        bucket.setName("To do");
        bucket.setPlanId(plan.getId());
        bucket.setPointId(point.getId());
        bucket.setStatus(Status.ACTIVE);
        daoFactory.getBucketDao().save(bucket);
        made.put("bucket of " + plan.getTitle(), bucket.toVid());
        for (TaskRow task : tasks) {
            if (Objects.equals(plan.getId(), task.getPlanId())) {
                task.setBucketId(bucket.getId());
                daoFactory.getTaskDao().save(task);
            }
        }
    }

    /**
     * A post row and its blob: a {@code Post} in an old Graph point, a {@code Message} after it.
     */
    private PostRow post(PointRow point, String externalId, String subject, Importance importance,
                         boolean hasAttachment) {
        PostRow post = id(new PostRow());
        post.setExternalId(externalId);
        post.setSubject(subject);
        post.setSenderName("Adele Vance");
        post.setSenderAddress("adele@example.com");
        post.setChangeKey("ck-" + externalId);
        post.setCreated(now());
        post.setModified(post.getCreated());
        post.setReceived(post.getCreated());
        post.setHasAttachment(hasAttachment);
        post.setImportance(importance);
        post.setSize(1024L);
        post.setInternetMessageId("<" + externalId + "@example.com>");
        post.setConversationId("conversation-" + externalId);
        post.setPointId(point.getId());
        post.setStatus(Status.ACTIVE);
        daoFactory.getPostDao().save(post);

        Map<String, Object> blob = new LinkedHashMap<>();
        blob.put("id", externalId);
        blob.put("changeKey", post.getChangeKey());
        blob.put("body", Map.of("contentType", "html", "content", "<p>" + subject + ": see the group.</p>"));
        blob.put("from", contact("Adele Vance", "adele@example.com"));
        blob.put("sender", contact("Adele Vance", "adele@example.com"));
        blob.put("hasAttachments", hasAttachment);
        blob.put("importance", importance.getCode());
        blob.put("receivedDateTime", post.getReceived().toInstant().toString());
        if (!isOldGraph(point)) {
            blob.put("isDraft", false);
            blob.put("isRead", true);
            blob.put("sentDateTime", post.getCreated().toInstant().toString());
            // Those builds kept the item class here: a post without attachments as an IPM.Post.
            blob.put("@odata.type", hasAttachment ? "IPM.Note" : "IPM.Post");
            blob.put("subject", subject);
            blob.put("toRecipients", List.of(contact("Falcon team", "falcon@example.com")));
            blob.put("ccRecipients", List.of(contact("Megan Bowen", "megan@example.com")));
        }
        fileDao.save(ByteUtils.bytes(blob), point, post, BlobPrefix.OFFICE365_POST);
        made.put("post " + subject, post.toVid());
        return post;
    }

    /**
     * The post deleted in the point, as a backup records it: a row of the point with the DELETE
     * status and no blob.
     */
    private void deletePost(PointRow point, PostRow post) {
        id(post);
        post.setPointId(point.getId());
        post.setStatus(Status.DELETE);
        daoFactory.getPostDao().save(post);
        made.put("deleted post " + post.getSubject(), post.toVid());
    }

    private static Map<String, Object> contact(String name, String address) {
        return Map.of("emailAddress", Map.of("name", name, "address", address));
    }

    private PostAttachmentRow attachmentRow(PostRow post, String name, MediaType contentType, String contentId,
                                            String type, long size) {
        PostAttachmentRow row = id(new PostAttachmentRow());
        row.setContentId(contentId);
        row.setPostId(post.getId());
        row.setName(name);
        row.setContentType(contentType);
        row.setModified(now());
        row.setInline(Objects.nonNull(contentId));
        row.setType(type);
        row.setExternalId("attachment-" + name);
        row.setSize(size);
        daoFactory.getPostAttachmentDao().save(row);
        made.put("attachment " + name, row.toVid());
        return row;
    }

    private static Attachment<?> attachment(PostAttachmentRow row) {
        Attachment<Object> attachment = new Attachment<>();
        attachment.setId(row.getExternalId());
        attachment.setType(row.getType());
        attachment.setName(row.getName());
        attachment.setMediaType(row.getContentType());
        attachment.setSize(row.getSize());
        attachment.setInline(row.isInline());
        attachment.setContentId(row.getContentId());
        attachment.setLastModifiedDateTime(row.getModified());
        return attachment;
    }

    /**
     * An attachment of an old Graph point: one blob, the serialized attachment with its content in
     * Base64, or else the content as it is.
     */
    private void oldAttachment(PointRow point, PostRow post, String name, MediaType contentType, String contentId,
                               String type, byte[] content, boolean serialized) {
        PostAttachmentRow row = attachmentRow(post, name, contentType, contentId, type, content.length);
        if (!serialized) {
            fileDao.save(content, point, row, BlobPrefix.OFFICE365_POST_ATTACHMENT);
            return;
        }
        Attachment<?> attachment = attachment(row);
        attachment.setContentBytes(Base64.encodeBase64String(content));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(attachment);
        } catch (IOException ex) {
            throw CommonException.build(ex, "Can't serialize attachment \"%s\"", name);
        }
        fileDao.save(bytes.toByteArray(), point, row, BlobPrefix.OFFICE365_POST_ATTACHMENT);
    }

    /**
     * An attachment of a later point: the attachment without content as JSON, and the content (none
     * for a reference) in its own blob.
     */
    private void attachment(PointRow point, PostRow post, String name, MediaType contentType, String contentId,
                            String type, byte[] content) {
        PostAttachmentRow row = attachmentRow(post, name, contentType, contentId, type,
                Objects.isNull(content) ? 0 : content.length);
        fileDao.save(ByteUtils.bytes(attachment(row)), point, row, BlobPrefix.OFFICE365_POST_ATTACHMENT);
        if (Objects.nonNull(content)) {
            fileDao.save(content, point, row, BlobPrefix.OFFICE365_POST_ATTACHMENT_CONTENT);
        }
    }

    private static boolean isOldGraph(PointRow point) {
        return Objects.equals(OLD_GRAPH_BUILD, point.getVersion());
    }

    /**
     * The binary content of the images: byte i is i * 7.
     */
    public static byte[] binary(int length) {
        byte[] content = new byte[length];
        for (int i = 0; i < length; i++) {
            content[i] = (byte) (i * 7);
        }
        return content;
    }

    /**
     * The content of the text attachments: the line numbered 1 to count, one per line.
     */
    public static byte[] text(String line, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            text.append(line).append(' ').append(i).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
