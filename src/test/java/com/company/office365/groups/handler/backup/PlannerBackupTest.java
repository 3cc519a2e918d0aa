package com.company.office365.groups.handler.backup;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.handler.Handler;
import com.company.m365.M365StandIn;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Task;
import com.company.product.data.BlobPrefix;
import com.company.product.util.RowUtils;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The planner handlers run as child handlers of a group backup session against the Microsoft 365
 * stand-in on the example tenant, as the backup joins them when GroupsUtil.PLAN_DISABLED is off.
 */
class PlannerBackupTest {

    /**
     * External id of the group the backup request names; the test also expects it as the owner of
     * the saved plan.
     */
    private static final String SALES = "0a3e9c2d-5b7f-4c1a-8e6d-100000000001";

    /**
     * Started before every test; tests change its tenant tree directly.
     */
    private M365StandIn standIn;
    /**
     * A new repository per test, so the first backup of each test starts without earlier points.
     */
    private String repository;

    /**
     * The group backup followed by the first {@code count} planner handlers, in the order plans,
     * buckets, tasks.
     */
    private static final class PlannerBackupHandler extends BackupHandler {

        /**
         * Number of planner handlers to run, from 0 to 3; subList throws for any value outside
         * that range.
         */
        private final int count;

        private PlannerBackupHandler(int count) {
            this.count = count;
        }

        @Override
        protected void backupItems(GroupsSessionFactory<?, ?> sessionFactory, PointRow pointRow, GroupRow groupRow) {
            // The group backup runs first, so the group row the plans refer to already exists on
            // the point.
            super.backupItems(sessionFactory, pointRow, groupRow);
            // All three handlers are built on every call, each bound to this point, but only the
            // first count of them run.
            List<Handler<Void, ?>> handlers = List.of(new BackupPlanHandler(pointRow), new BackupBucketHandler(pointRow),
                    new BackupTaskHandler(pointRow));
            // Children run in list order, so buckets come after plans and tasks after buckets;
            // bucket rows hold plan row ids and task rows hold bucket row ids.
            handlers.subList(0, count).forEach(this::handleChild);
        }
    }

    @BeforeEach
    void startStandIn() throws Exception {
        standIn = TestSupport.startStandIn();
        repository = TestSupport.newRepository();
    }

    @AfterEach
    void stopStandIn() {
        TestSupport.stopStandIn();
    }

    /**
     * Backs up the group "Sales Team" in a new session and returns the new point.
     */
    private PointRow backup(int count) {
        // A BACKUP of the GROUP_MAILBOX entry type that lists only the Sales mailbox, so the point
        // holds just that group.
        GroupsSessionFactory<?, ?> session = TestSupport.session(PrimaryProtocol.Request.newBuilder()
                .setAction(PrimaryProtocol.Request.Action.BACKUP).setEntryType("GROUP_MAILBOX").setRepository(repository)
                .setSourceTenant(PrimaryProtocol.Request.Tenant.newBuilder().setId("contoso-tenant").addMailboxes(SALES)).build());
        Handler.handle(new PlannerBackupHandler(count), session);
        // The id of the new point is taken from the session status's backup details under point_id
        // once the handler has finished.
        return session.getDaoFactory().getPointDao().get(session.getStatus().getBackupDetailsMap().get("point_id"));
    }

    /**
     * A separate session on the same repository, used only to read rows back after a backup.
     */
    private GroupsSessionFactory<?, ?> session() {
        return TestSupport.session(repository);
    }

    private List<PlanRow> plans(PointRow point) {
        PlanRow filter = new PlanRow();
        filter.setPointId(point.getId());
        return session().getDaoFactory().getPlanDao().getRows(filter);
    }

    private List<BucketRow> buckets(PointRow point) {
        BucketRow filter = new BucketRow();
        filter.setPointId(point.getId());
        return session().getDaoFactory().getBucketDao().getRows(filter);
    }

    private List<TaskRow> tasks(PointRow point) {
        TaskRow filter = new TaskRow();
        filter.setPointId(point.getId());
        // Sorted by title so assertions see a fixed order; plans and buckets are not sorted
        // because the tests expect one row or check names only.
        return session().getDaoFactory().getTaskDao().getRows(filter).stream()
                .sorted(Comparator.comparing(TaskRow::getTitle)).toList();
    }

    /**
     * Appends an object with an id, one named field and planId plan-sales-q3, so added buckets and
     * tasks belong to the Q3 Campaign plan; returns it so callers can add fields.
     */
    private static ObjectNode add(ArrayNode collection, String id, String name, String value) {
        return collection.addObject().put("id", id).put(name, value).put("planId", "plan-sales-q3");
    }

    @Test
    void planBackupSavesThePlansOfTheGroupWithChecksum() {
        // Only the plan handler runs.
        PointRow point = backup(1);

        GroupRow filter = new GroupRow();
        filter.setPointId(point.getId());
        // The group row of the same point; the plan's GroupId must be this row id, not the
        // external group id.
        GroupRow group = session().getDaoFactory().getGroupDao().getRows(filter).getFirst();
        List<PlanRow> plans = plans(point);
        assertEquals(1, plans.size());
        PlanRow plan = plans.getFirst();
        assertEquals(List.of("plan-sales-q3", "Q3 Campaign", SALES, group.getId(), "ACTIVE"),
                List.of(plan.getExternalId(), plan.getTitle(), plan.getOwner(), plan.getGroupId(), plan.getStatus().name()));
        // The stored checksum must equal one recomputed over the plan's PLAN_CHECKSUM_INDEXES
        // columns.
        assertEquals(RowUtils.checksum(plan, BackupPlanHandler.PLAN_CHECKSUM_INDEXES), plan.getChecksum());
    }

    @Test
    void bucketBackupSavesOnlyTheBucketsReachedThroughTasks() {
        synchronized (standIn.getTenant()) {
            // Ideas is a bucket of the plan that no task points at, so the bucket handler must not
            // save it.
            add(standIn.getTenant().getRoot().withArray("buckets"), "bucket-sales-ideas", "name", "Ideas");
        }

        PointRow point = backup(2);

        List<BucketRow> buckets = buckets(point);
        assertEquals(1, buckets.size());
        BucketRow bucket = buckets.getFirst();
        // The bucket's PlanId is the id of the plan row on the same point.
        assertEquals(List.of("bucket-sales-todo", "To do", plans(point).getFirst().getId(), "ACTIVE"),
                List.of(bucket.getExternalId(), bucket.getName(), bucket.getPlanId(), bucket.getStatus().name()));
        assertEquals(RowUtils.checksum(bucket, BackupBucketHandler.BUCKET_CHECKSUM_INDEXES), bucket.getChecksum());
    }

    @Test
    void incrementalTaskBackupSkipsUnchangedModifiesChangedAndDeletesGone() {
        synchronized (standIn.getTenant()) {
            ArrayNode tasks = standIn.getTenant().getRoot().withArray("tasks");
            // Two more tasks in the To do bucket, next to the brochure task the tenant already
            // holds.
            add(tasks, "task-sales-print", "title", "Print flyers").put("bucketId", "bucket-sales-todo");
            add(tasks, "task-sales-mail", "title", "Mail customers").put("bucketId", "bucket-sales-todo");
        }
        PointRow full = backup(3);
        String bucketId = buckets(full).getFirst().getId();
        // In title order, all three tasks are ACTIVE and point at the one saved bucket row.
        assertEquals(List.of("Draft the brochure ACTIVE " + bucketId, "Mail customers ACTIVE " + bucketId, "Print flyers ACTIVE " + bucketId),
                tasks(full).stream().map(task -> task.getTitle() + " " + task.getStatus() + " " + task.getBucketId()).toList());
        TaskRow brochure = tasks(full).getFirst();
        // The task blob stored under OFFICE365_TASK reads back as a Task with the same title.
        assertEquals("Draft the brochure",
                session().getDaoFactory().getFileDao().read(brochure, full, Task.class, false, BlobPrefix.OFFICE365_TASK).getTitle());

        synchronized (standIn.getTenant()) {
            // One task is renamed, its bucket is renamed and another task is removed, while the
            // plan stays as it was.
            standIn.getTenant().find("tasks", "task-sales-brochure").put("title", "Draft the new brochure");
            standIn.getTenant().find("buckets", "bucket-sales-todo").put("name", "Backlog");
            standIn.getTenant().remove("tasks", "task-sales-mail");
        }
        PointRow second = backup(3);

        // The second backup into the same repository is incremental.
        assertEquals(BackupType.INCREMENTAL, second.getType());
        // The unchanged plan gets no row on the new point.
        assertEquals(0, plans(second).size());
        List<BucketRow> buckets = buckets(second);
        // Only the renamed bucket gets a row, marked MODIFY.
        assertEquals(List.of("Backlog MODIFY"), buckets.stream().map(bucket -> bucket.getName() + " " + bucket.getStatus()).toList());
        // The changed task points at the bucket's newest row.
        assertEquals(List.of("Draft the new brochure MODIFY " + buckets.getFirst().getId(), "Mail customers DELETE " + bucketId),
                tasks(second).stream().map(task -> task.getTitle() + " " + task.getStatus() + " " + task.getBucketId()).toList());
    }
}
