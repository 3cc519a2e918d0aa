/*
 * Backs up the Planner tasks of each plan in a recovery point that is not in DELETE status. Plans
 * are read from the database in pages of 100. For each plan, the bucket rows are loaded into an
 * external-to-row id map, and the plan's tasks are paged in from the service under its group's
 * path. Each task page goes through convertTasks into rows with a checksum plus serialized bytes.
 * On incremental runs the page is filtered against previous rows, and what is left is saved as
 * blobs and rows. The pass runs inside TransactionalProvider.wrap, between the started and
 * finished marks of the plan progress.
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
import com.company.office365.groups.dao.TaskDao;
import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Task;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.BlobPrefix;
import com.company.product.util.ByteUtils;
import com.company.product.util.RowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class BackupTaskHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    /**
     * Columns fed to the task checksum: external id, plan row id and title. A change in any other
     * column leaves the checksum as it was, so on an incremental run such a task is dropped as
     * unchanged.
     */
    public static final int[] TASK_CHECKSUM_INDEXES = new int[] {TaskRow.EXTERNAL_ID_INDEX, TaskRow.PLAN_ID_INDEX, TaskRow.TITLE_INDEX};

    /**
     * Page sizes: planLimit rows per plan query here, taskLimit tasks per service page below.
     */
    private final int planLimit = 100;
    private final int taskLimit = 100;
    /**
     * Point being backed up. Its id goes on every saved row, and its type decides whether the
     * incremental filter runs.
     */
    private PointRow pointRow;

    public BackupTaskHandler(PointRow pointRow) {
        this.pointRow = pointRow;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().getDetailedPlans().started();
        TransactionalProvider.wrap(this::backupItems, getSessionFactory());
        getSessionFactory().getDetailedPlans().finished();
    }

    private void backupItems() {
        TaskDao taskDao = getSessionFactory().getDaoFactory().getTaskDao();
        RepositoryUtil.preparePreviousBackups(getSessionFactory(), pointRow, taskDao);
        DaoCriteria.Builder daoCriteriaBuilder = DaoCriteria.newBuilder().setOffset(0).setLimit(planLimit);
        List<PlanRow> planRows;
        do {
            planRows = getSessionFactory().getDaoFactory().getPlanDao().getRecursiveFull(pointRow, daoCriteriaBuilder.build());
            getSessionFactory().debug("Received {} plan rows", planRows.size());
            // The offset moves on before the page is processed, giving 0, then 100, then 200. The
            // loop stops only on an empty page, so a short last page of, say, 40 rows still costs
            // one more query that returns none.
            daoCriteriaBuilder.setOffset(daoCriteriaBuilder.getOffset().longValue() + daoCriteriaBuilder.getLimit().longValue());
            for(PlanRow planRow : planRows) {
                // A plan in DELETE status contributes no tasks and no bucket lookups.
                if (Objects.equals(planRow.getStatus(), Status.DELETE)) {
                    getSessionFactory().info("Skip deleted plan row: \"{}\"", planRow);
                    continue;
                }
                BucketRow bucketFilter = new BucketRow();
                bucketFilter.setColumnValue(BucketRow.STATUS_INDEX, Condition.create(Status.DELETE));
                // Buckets are matched across the point ids returned by getAllParentIds for this
                // point, not only this point's own id.
                bucketFilter.setColumnValue(BucketRow.POINT_ID_INDEX, getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
                bucketFilter.setPlanId(planRow.getId());
                List<BucketRow> bucketRows = getSessionFactory().getDaoFactory().getBucketDao().getRows(bucketFilter);
                // Maps a bucket's external id to its row id for convertTasks. A bucket changed in a
                // later point has a row in each, and its newest row (the greatest id) is taken.
                Map<String, String> buckets = bucketRows.stream().collect(Collectors.toMap(BucketRow::getExternalId, BucketRow::getId,
                                                                                           (a, b) -> a.compareTo(b) > 0 ? a : b));
                GroupRow groupRow = getSessionFactory().getDaoFactory().getGroupDao().get(planRow.getGroupId());
                // Service path such as groups/{group external id}/planner/plans/{plan external
                // id}/tasks, read in pages of taskLimit with the password grant.
                final GateCriteria criteria = Office365Util.createCriteriaBeta(String.join("/", "groups", groupRow.getExternalId(), "planner", "plans", planRow.getExternalId(), "tasks"), taskLimit).setGrantType(GrantType.PASSWORD);
                final IteratorGate<Task> iteratorGate = getSessionFactory().getGateFactory().getTaskGate().bind(criteria);
                while(iteratorGate.hasNext()) {
                    List<Task> tasks = iteratorGate.next();
                    // An empty page is skipped, so nothing is saved and no counter moves for it.
                    if(tasks.isEmpty()) continue;
                    List<TaskWrapper> taskWrappers = convertTasks(getSessionFactory(), pointRow, planRow, tasks, buckets);
                    if (pointRow.getType() == BackupType.INCREMENTAL) {
                        // Previous rows are fetched by the external ids of this page only, so the
                        // comparison is done page by page.
                        List<TaskRow> existRows = taskDao.getTempLastSavepoint(
                                taskWrappers.stream()
                                        .map(TaskWrapper::getTaskRow)
                                        .map(TaskRow::getExternalId)
                                        .collect(Collectors.toList()));
                        getSessionFactory().info("Found \"{}\" tasks!", existRows.size());
                        // Rows already marked deleted are ignored. A task that returns after
                        // deletion then matches neither checksum nor external id and is saved as
                        // ACTIVE.
                        existRows.removeIf(existRow -> Objects.equals(existRow.getStatus(), Status.DELETE));
                        getSessionFactory().info("Filtered result \"{}\" tasks!", existRows.size());
                        // Tasks whose checksum equals that of a previous row are dropped. The
                        // rest are logged as having a different checksum.
                        taskWrappers.removeIf(taskWrapper -> RowUtils.contains(existRows, taskWrapper.getTaskRow(), new int[]{TaskRow.CHECKSUM_INDEX}));
                        getSessionFactory().info("Different checksum \"{}\" tasks!", taskWrappers.size());
                        taskWrappers.forEach(taskWrapper -> {
                            // A remaining task that matches a previous row on external id is saved as
                            // MODIFY. Any other task keeps ACTIVE from convertTasks.
                            if(RowUtils.contains(existRows, taskWrapper.getTaskRow(), new int[]{TaskRow.EXTERNAL_ID_INDEX})) {
                                taskWrapper.getTaskRow().setStatus(Status.MODIFY);
                            }
                        });
                        // Every matched previous row is passed to deleteTempLastSavepoint by id,
                        // whether its task was dropped as unchanged or kept as MODIFY. Rows
                        // filtered out above as deleted are not passed.
                        taskDao.deleteTempLastSavepoint(existRows.stream().map(TaskRow::getId).collect(Collectors.toList()));
                    }
                    for(TaskWrapper taskWrapper : taskWrappers) {
                        // Each kept task's serialized bytes are stored as a blob tied to its row
                        // under the OFFICE365_TASK prefix.
                        getSessionFactory().getDaoFactory().getFileDao().save(taskWrapper.getBlob(), pointRow, taskWrapper.getTaskRow(), BlobPrefix.OFFICE365_TASK);
                    }
                    getSessionFactory().info("Save \"{}\" tasks!", taskWrappers.size());
                    getSessionFactory().getDaoFactory().getTaskDao().saveTotal(taskWrappers.stream().map(TaskWrapper::getTaskRow).collect(Collectors.toList()));
                    // Processed counts every task received in the page, while saved counts only
                    // those left after filtering. Example: 100 received with 70 unchanged gives
                    // 100 processed and 30 saved.
                    getSessionFactory().getDetailedTasks().getProcessedCount().addAndGet(tasks.size());
                    getSessionFactory().getDetailedTasks().getSavedCount().addAndGet(taskWrappers.size());
                }
            }
        } while (!planRows.isEmpty());
        // Runs after all plans. Each row handed to the lambda gets a fresh id, this point and
        // DELETE status.
        OutlookUtil.writeRemainingAsDeleted(getSessionFactory(), pointRow, getSessionFactory().getDaoFactory().getTaskDao(), 0, taskRow -> {
            taskRow.generateId(getSessionFactory());
            taskRow.setPointId(pointRow.getId());
            taskRow.setStatus(Status.DELETE);
        }, "tasks");
    }

    /**
     * Builds one wrapper per task in page order, each with a new row id, this point's id, the
     * plan's row id, the bucket's row id and a checksum. A task whose bucket external id is not in
     * the map gets a null bucket id from Map.get.
     */
    private List<TaskWrapper> convertTasks(GroupsSessionFactory<?, ?> sessionFactory, PointRow pointRow, PlanRow planRow, List<Task> tasks, Map<String, String> buckets) {
        List<TaskWrapper> taskWrappers = new ArrayList<>();
        for (Task task : tasks) {
            sessionFactory.isAborted();
            TaskRow taskRow = ApplicationContextProvider.getConversionService().convert(task, TaskRow.class);
            taskRow.generateId(sessionFactory);
            taskRow.setBucketId(buckets.get(task.getBucketId()));
            taskRow.setPointId(pointRow.getId());
            taskRow.setPlanId(planRow.getId());
            taskRow.setStatus(Status.ACTIVE);
            // Computed last, after setPlanId, because the plan id is one of the checksum columns.
            taskRow.setChecksum(RowUtils.checksum(taskRow, TASK_CHECKSUM_INDEXES));
            // Adds each task's serialized size to the session's processed size, whether or not the
            // task is saved later.
            getSessionFactory().getProcessedSize().addAndGet(ByteUtils.bytes(task).length);
            TaskWrapper taskWrapper = new TaskWrapper();
            taskWrapper.setBlob(ByteUtils.bytes(task));
            taskWrapper.setTaskRow(taskRow);
            taskWrappers.add(taskWrapper);
        }
        return taskWrappers;
    }

    /**
     * Pairs a task's serialized bytes with its row between conversion and saving.
     */
    static class TaskWrapper {
        private byte[] blob;
        private TaskRow taskRow;

        public byte[] getBlob() {
            return blob;
        }

        public void setBlob(byte[] blob) {
            this.blob = blob;
        }

        public TaskRow getTaskRow() {
            return taskRow;
        }

        public void setTaskRow(TaskRow taskRow) {
            this.taskRow = taskRow;
        }
    }
}
