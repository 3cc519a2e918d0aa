/*
 * Restores one backed-up Planner task, creating its plan and bucket on the target group when
 * needed. doHandle reads the overwrite behaviour and loads the task's recovery point. restorePlan
 * then resolves the plan, then the bucket, then checks for an existing task and applies SKIP,
 * OVERWRITE or RENAME before creating the task. createPlan and createBucket post new items
 * converted from the stored rows, and prepareTaskItem builds the task body from the task row. The
 * returned path is the plan's path under the group, using the new plan id when a plan was created.
 */
package com.company.office365.groups.handler.recovery;

import com.company.core.ApplicationContextProvider;
import com.company.core.dao.model.PointRow;
import com.company.core.data.BodyFormat;
import com.company.core.data.GateCriteria;
import com.company.core.data.GrantType;
import com.company.core.handler.AbstractHandler;
import com.company.core.util.ProtobufUtil;
import com.company.core.util.SessionUtil;
import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Bucket;
import com.company.office365.groups.gate.model.Plan;
import com.company.office365.groups.gate.model.Task;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.util.Office365Util;
import com.company.product.api.plugin.features.itemrestore.data.OverwriteBehaviour;
import com.company.product.api.plugin.features.itemrestore.data.RecoveryType;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.company.product.util.Constants;

import java.util.Objects;

public class RecoveryPlanTaskHandler extends AbstractHandler<String, GroupsSessionFactory<?, ?>> {

    /**
     * Group path with planner/plans appended; plan paths are built under it.
     */
    private String basePath;
    private PointRow pointRow;
    private PlanRow planRow;
    private TaskRow taskRow;
    /**
     * Set in doHandle before restorePlan runs, since restorePlan's branches depend on it.
     */
    private OverwriteBehaviour overwriteBehaviour;

    public RecoveryPlanTaskHandler(String basePath, PlanRow planRow, TaskRow taskRow) {
        // Example: "groups/abc" becomes "groups/abc/planner/plans". createPlan takes the owner
        // from the second segment of this path.
        this.basePath = String.join("/", basePath, "planner", "plans");
        this.planRow = planRow;
        this.taskRow = taskRow;
    }

    /***
     * @return path of the restored plan
     */
    @Override
    protected String doHandle() {
        overwriteBehaviour = OverwriteBehaviour.valueOf(ProtobufUtil.getRecoveryOverwriteBehavior(getSessionFactory()));
        PointRow pointFilter = new PointRow();
        pointFilter.setId(planRow.getPointId());
        // Kept in the field because prepareTaskItem reads the task blob from this point.
        pointRow = getSessionFactory().getDaoFactory().getPointDao().get(pointFilter);
        if (Objects.isNull(pointRow)) {
            throw CommonException.build("RecoveryPoint not received \"%s\".", planRow.getPointId());
        }
        return restorePlan();
    }

    private String restorePlan() {
        RecoveryType recoveryType = RecoveryType.valueOf(ProtobufUtil.getRecoveryType(getSessionFactory()));
        String path = String.join("/", basePath, planRow.getExternalId());
        GateCriteria criteria = Office365Util.createCriteriaV1(path)
                .setGrantType(GrantType.PASSWORD);
        Plan plan = null;
        // Only an ORIGINAL recovery looks up the backed-up plan by its external id; any other type
        // always creates a new plan.
        if (recoveryType == RecoveryType.ORIGINAL) {
            plan = getSessionFactory().getGateFactory().getPlanGate().get(criteria);
        }
        if (Objects.isNull(plan)) {
            plan = createPlan();
            // From here the returned path points at the created plan.
            path = String.join("/", basePath, plan.getId());
            if (RecoveryType.valueOf(ProtobufUtil.getRecoveryType(getSessionFactory())) == RecoveryType.ORIGINAL && overwriteBehaviour == OverwriteBehaviour.OVERWRITE) {
                throw CommonException.unimplemented();
            }
        }
        // The bucket row is found by the task's bucket row id, then looked up on the service by
        // its external id.
        BucketRow bucketRow = getSessionFactory().getDaoFactory().getBucketDao().get(taskRow.getBucketId());
        criteria = Office365Util.createCriteriaV1(String.join("/", "planner", "buckets", bucketRow.getExternalId())).setGrantType(GrantType.PASSWORD);
        Bucket bucket = getSessionFactory().getGateFactory().getBucketGate().get(criteria);
        // A new bucket is made when the plan is not the backed-up one, because the old bucket
        // belongs to another plan, or when the old bucket is gone. Example: on a recovery other
        // than ORIGINAL a plan is always created, and a plan with a new id leads to a new bucket
        // too.
        if(!Objects.equals(plan.getId(), planRow.getExternalId()) || Objects.isNull(bucket)) {
            bucket = createBucket(plan, bucketRow);
            if (RecoveryType.valueOf(ProtobufUtil.getRecoveryType(getSessionFactory())) == RecoveryType.ORIGINAL && overwriteBehaviour == OverwriteBehaviour.OVERWRITE) {
                throw CommonException.unimplemented();
            }
        }
        criteria = Office365Util.createCriteriaV1(String.join("/", "planner", "tasks", taskRow.getExternalId())).setGrantType(GrantType.PASSWORD);
        // Looked up by the backed-up task's external id, regardless of which plan is the target.
        Task task = getSessionFactory().getGateFactory().getTaskGate().get(criteria);
        if(Objects.nonNull(task)) {
            getSessionFactory().info("Destination task exists!");
            switch (overwriteBehaviour) {
                case SKIP:
                    getSessionFactory().info("Skip task!");
                    // SKIP returns before any task is created.
                    return path;
                case OVERWRITE:
                    try {
                        getSessionFactory().info("Remove task!");
                        getSessionFactory().getGateFactory().getTaskGate().remove(criteria);
                        // A successful removal breaks out of the switch. A FORBIDDEN error falls
                        // through into RENAME instead, so the task is then created under a new
                        // title beside the existing one.
                        break;
                    } catch (CommonException ex) {
                        if(!Objects.equals(ExceptionCode.FORBIDDEN, ex.getCode())) {
                            throw ex;
                        }
                        getSessionFactory().info("Unable to delete task, go to rename");
                    }
                case RENAME:
                    // The new title is limited to the task title length.
                    String newTitle = Office365Util.rename(taskRow.getTitle(), GroupsUtil.MAX_TASK_LENGTH);
                    getSessionFactory().info("Rename task \"{}\" => \"{}\"!", taskRow.getTitle(), newTitle);
                    taskRow.setTitle(newTitle);
                    break;
                // Any other value creates the task with its title unchanged.
                default:
            }
        } else {
            getSessionFactory().info("Destination task NOT exists!");
        }
        // Built after the switch so that a RENAME title change on taskRow is carried into the new
        // task.
        Task taskRestoreItem = prepareTaskItem(plan);
        // Bucket and plan ids point at the target, which may have been created above.
        taskRestoreItem.setBucketId(bucket.getId());
        taskRestoreItem.setPlanId(plan.getId());
        // Posts the new task with a one-minute read timeout.
        criteria = Office365Util.createCriteriaV1(String.join("/", "planner", "tasks"))
                .setReadTimeout((int) Constants.MILLIS_IN_MINUTE)
                .setBody(taskRestoreItem, BodyFormat.OBJECT)
                .setGrantType(GrantType.PASSWORD);
        Task createdTask = getSessionFactory().getGateFactory().getTaskGate().create(criteria);
        getSessionFactory().getDetailedTasks().getProcessedCount().incrementAndGet();
        if (RecoveryType.valueOf(ProtobufUtil.getRecoveryType(getSessionFactory())) == RecoveryType.ORIGINAL && overwriteBehaviour == OverwriteBehaviour.OVERWRITE) {
            throw CommonException.unimplemented();
        }
        return path;
    }

    private Plan createPlan() {
        getSessionFactory().info("Destination plan NOT exists!");
        String[] split = basePath.split("/");
        // The plan body is converted from the backed-up plan row; only the owner is replaced.
        Plan planRestoreItem = ApplicationContextProvider.getConversionService().convert(planRow, Plan.class);
        // The second segment of "groups/abc/planner/plans" is "abc".
        planRestoreItem.setOwner(split[1]);
        GateCriteria criteria = Office365Util.createCriteriaV1(String.join("/", "planner", "plans"))
                .setReadTimeout((int) Constants.MILLIS_IN_MINUTE)
                .setBody(planRestoreItem, BodyFormat.OBJECT)
                .setGrantType(GrantType.PASSWORD);
        Plan createdPlan = getSessionFactory().getGateFactory().getPlanGate().create(criteria);
        // Counts each created plan in the plan progress.
        getSessionFactory().getDetailedPlans().getProcessedCount().incrementAndGet();
        return createdPlan;
    }

    private Bucket createBucket(Plan plan, BucketRow bucketRow) {
        getSessionFactory().info("Destination bucket NOT exists!");
        Bucket bucket = ApplicationContextProvider.getConversionService().convert(bucketRow, Bucket.class);
        // The bucket is attached to the target plan, not the backed-up one. The returned service
        // bucket supplies the id used for the task.
        bucket.setPlanId(plan.getId());
        GateCriteria criteria = Office365Util.createCriteriaV1(String.join("/", "planner", "buckets"))
                .setBody(bucket, BodyFormat.OBJECT)
                .setGrantType(GrantType.PASSWORD);
        bucket = getSessionFactory().getGateFactory().getBucketGate().create(criteria);
        return bucket;
    }

    private Task prepareTaskItem(Plan plan) {
        final Task originalTask = getSessionFactory().getDaoFactory().getFileDao().read(taskRow,
                pointRow,
                Task.class,
                SessionUtil.isV3(getSessionFactory(), pointRow),
                BlobPrefix.OFFICE365_TASK);
        // The body comes from taskRow, which carries any RENAME title, and gets the target plan
        // id.
        Task task = ApplicationContextProvider.getConversionService().convert(taskRow, Task.class);
        task.setPlanId(plan.getId());
        return task;
    }
}
