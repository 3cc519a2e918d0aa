/*
 * Backs up the Planner buckets of one backup point. It pages through the point's plans in the
 * database and, for each plan not marked deleted, gathers bucket ids from the plan's tasks on the
 * remote API and fetches each bucket. Buckets become checksummed rows. In incremental runs, rows
 * matching the previous savepoint are dropped and changed ones are marked MODIFY before saving.
 * After all plans, writeRemainingAsDeleted records prior rows as deleted.
 */
package com.company.office365.groups.handler.backup;

import com.company.core.ApplicationContextProvider;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.dao.model.data.Status;
import com.company.core.data.GateCriteria;
import com.company.core.data.GrantType;
import com.company.core.gate.IteratorGate;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.jdbc.TransactionalProvider;
import com.company.core.util.RepositoryUtil;
import com.company.office365.groups.dao.BucketDao;
import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Bucket;
import com.company.office365.groups.gate.model.Task;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.util.ByteUtils;
import com.company.product.util.RowUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class BackupBucketHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    /**
     * Checksum columns, in this order. A change to the external id, order hint, plan id or name
     * alters the checksum, while status and point id play no part.
     */
    public static final int[] BUCKET_CHECKSUM_INDEXES = new int[]{BucketRow.EXTERNAL_ID_INDEX, BucketRow.ORDER_HINT_INDEX,
            BucketRow.PLAN_ID_INDEX, BucketRow.NAME_INDEX};
    /**
     * Page size of the plan query, and also the step by which the offset grows.
     */
    private final int planLimit = 100;
    private final int taskLimit = 100;
    private final int bucketLimit = 100;
    private PointRow pointRow;

    public BackupBucketHandler(PointRow pointRow) {
        this.pointRow = pointRow;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().getDetailedBuckets().started();
        // backupItems runs inside a transaction, with started() called before it and finished()
        // after it returns.
        TransactionalProvider.wrap(this::backupItems, getSessionFactory());
        getSessionFactory().getDetailedBuckets().finished();
    }

    private void backupItems() {
        BucketDao bucketDao = getSessionFactory().getDaoFactory().getBucketDao();
        RepositoryUtil.preparePreviousBackups(getSessionFactory(), pointRow, bucketDao);
        DaoCriteria.Builder daoCriteriaBuilder = DaoCriteria.newBuilder()
                .setOffset(0).setLimit(planLimit);
        List<PlanRow> planRows;
        do {
            planRows = getSessionFactory().getDaoFactory().getPlanDao().getRecursiveFull(pointRow, daoCriteriaBuilder.build());
            getSessionFactory().debug("Received {} plan rows", planRows.size());
            // The offset grows before the page is handled. With 250 plans, the queries use offsets
            // 0, 100, 200 and 300, and the fourth, empty page ends the loop. Skipped deleted plans
            // still count toward the offset.
            daoCriteriaBuilder.setOffset(daoCriteriaBuilder.getOffset().longValue() + daoCriteriaBuilder.getLimit().longValue());
            for (PlanRow planRow : planRows) {
                if (Objects.equals(planRow.getStatus(), Status.DELETE)) {
                    getSessionFactory().info("Skip deleted plan row: \"{}\"", planRow);
                    continue;
                }
                // A plan whose tasks yield no bucket ids is skipped, so nothing is saved for it.
                List<Bucket> buckets = getBuckets(planRow);
                if (buckets.isEmpty()) {
                    continue;
                }
                List<BucketRow> bucketRows = convertBucket(getSessionFactory(), pointRow, planRow, buckets);
                if (pointRow.getType() == BackupType.INCREMENTAL) {
                    // Previous rows are looked up only by the external ids of this plan's new
                    // rows.
                    List<BucketRow> existRows = bucketDao.getTempLastSavepoint(bucketRows.stream().map(BucketRow::getExternalId).collect(Collectors.toList()));
                    getSessionFactory().info("Found \"{}\" buckets!", existRows.size());
                    existRows.removeIf(existRow -> Objects.equals(existRow.getStatus(), Status.DELETE));
                    getSessionFactory().info("Filtered result \"{}\" buckets!", existRows.size());
                    // Rows whose checksum matches a previous row are dropped as unchanged. The
                    // log calls what remains the different-checksum set.
                    bucketRows.removeIf(bucketRow -> RowUtils.contains(existRows, bucketRow, BucketRow.CHECKSUM_INDEX));
                    getSessionFactory().info("Different checksum \"{}\" buckets!", bucketRows.size());
                    bucketRows.forEach(bucketRow -> {
                        // A remaining row whose external id still matches already existed and is
                        // saved as MODIFY. The others stay ACTIVE as new.
                        if (RowUtils.contains(existRows, bucketRow, BucketRow.EXTERNAL_ID_INDEX)) {
                            bucketRow.setStatus(Status.MODIFY);
                        }
                    });
                    // Every non-deleted previous row found, changed or not, is removed from the
                    // temp last-savepoint data. Example: 5 buckets, 3 unchanged, 1 changed and 1
                    // new give 4 removed ids and 2 saved rows, one MODIFY and one ACTIVE.
                    bucketDao.deleteTempLastSavepoint(existRows.stream().map(BucketRow::getId).collect(Collectors.toList()));
                }
                getSessionFactory().info("Save \"{}\" buckets!", bucketRows.size());
                getSessionFactory().getDaoFactory().getBucketDao().saveTotal(bucketRows);
                // Processed counts every fetched bucket, 5 in the example above; saved counts only
                // the rows left after filtering, 2.
                getSessionFactory().getDetailedBuckets().getProcessedCount().addAndGet(buckets.size());
                getSessionFactory().getDetailedBuckets().getSavedCount().addAndGet(bucketRows.size());

            }
        } while (!planRows.isEmpty());
        // Runs for full and incremental backups alike.
        OutlookUtil.writeRemainingAsDeleted(getSessionFactory(), pointRow,
                getSessionFactory().getDaoFactory().getBucketDao(), 0, bucketRow -> {
                    bucketRow.generateId(getSessionFactory());
                    bucketRow.setPointId(pointRow.getId());
                    bucketRow.setStatus(Status.DELETE);
                }, "buckets");
    }

    /**
     * Reaches buckets through tasks: it lists the plan's tasks page by page with only bucketId
     * selected, keeps the distinct ids, then fetches each bucket with its own request. A bucket
     * with no task is never fetched.
     */
    private List<Bucket> getBuckets(PlanRow planRow) {
        GroupRow groupRow = getSessionFactory().getDaoFactory().getGroupDao().get(planRow.getGroupId());
        //get tasks
        GateCriteria criteria = Office365Util.createCriteriaBeta(String.join("/", "groups", groupRow.getExternalId(), "planner", "plans", planRow.getExternalId(), "tasks"), taskLimit)
                .setParam("$select", "bucketId")
                .setGrantType(GrantType.PASSWORD);
        // Being a set, ten tasks in one bucket cause one bucket request, and the result order
        // follows set iteration rather than task order.
        Set<String> bucketIds = new HashSet<>();
        IteratorGate<Task> iteratorGate = getSessionFactory().getGateFactory().getTaskGate().bind(criteria);
        while (iteratorGate.hasNext()) {
            List<Task> tasks = iteratorGate.next();
            if (tasks.isEmpty()) {
                continue;
            }
            bucketIds.addAll(tasks.stream().map(Task::getBucketId).collect(Collectors.toSet()));
        }
        //get buckets
        List<Bucket> buckets = new ArrayList<>();
        for (String bucketId : bucketIds) {
            buckets.add(getSessionFactory().getGateFactory().getBucketGate().get(Office365Util.createCriteriaBeta(String.join("/", "planner", "buckets", bucketId), bucketLimit).setGrantType(GrantType.PASSWORD)));
        }
        return buckets;
    }

    /**
     * Makes one ACTIVE row per bucket for this point and the plan row's id. The checksum is taken
     * after the plan id is set, since the plan id is a checksum column. The serialized size of
     * each bucket is added to the session's processed size.
     */
    private List<BucketRow> convertBucket(GroupsSessionFactory<?, ?> sessionFactory, PointRow pointRow, PlanRow planRow, List<Bucket> buckets) {
        List<BucketRow> bucketRows = new ArrayList<>();
        for (Bucket bucket : buckets) {
            sessionFactory.isAborted();
            BucketRow bucketRow = ApplicationContextProvider.getConversionService().convert(bucket, BucketRow.class);
            bucketRow.generateId(sessionFactory);
            bucketRow.setPointId(pointRow.getId());
            bucketRow.setPlanId(planRow.getId());
            bucketRow.setStatus(Status.ACTIVE);
            bucketRow.setChecksum(RowUtils.checksum(bucketRow, BUCKET_CHECKSUM_INDEXES));
            getSessionFactory().getProcessedSize().addAndGet(ByteUtils.bytes(bucket).length);
            bucketRows.add(bucketRow);
        }
        return bucketRows;
    }
}
