/*
 * Copies the Planner plans of every group in a backup point into plan rows. Groups are read from
 * the DAO 100 at a time. For each group not marked deleted, plans are paged from the Graph beta
 * endpoint, converted, checksummed and saved; in an incremental point, unchanged plans are dropped
 * first. After all groups, the remaining rows from earlier backups are written as deleted. The
 * whole pass runs inside TransactionalProvider.wrap, between the started and finished marks of the
 * plan counters.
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
import com.company.office365.groups.dao.PlanDao;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Plan;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.util.ByteUtils;
import com.company.product.util.RowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class BackupPlanHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    /**
     * Only external id, group id and title feed the checksum, so a change in any other plan column
     * does not count as a modification.
     */
    public static final int[] PLAN_CHECKSUM_INDEXES = new int[]{PlanRow.EXTERNAL_ID_INDEX, PlanRow.GROUP_ID_INDEX, PlanRow.TITLE_INDEX};

    /**
     * Page size for reading group rows from the DAO.
     */
    private final int groupLimit = 100;
    /**
     * Page size passed to the Graph plan request.
     */
    private final int planLimit = 100;

    private final PointRow pointRow;

    public BackupPlanHandler(PointRow pointRow) {
        this.pointRow = pointRow;
    }

    protected void voidHandle() {
        getSessionFactory().getDetailedPlans().started();
        TransactionalProvider.wrap(this::backupItems, getSessionFactory());
        getSessionFactory().getDetailedPlans().finished();
    }

    private void backupItems() {
        PlanDao planDao = getSessionFactory().getDaoFactory().getPlanDao();
        RepositoryUtil.preparePreviousBackups(getSessionFactory(), pointRow, planDao);

        DaoCriteria.Builder daoCriteriaBuilder = DaoCriteria.newBuilder().setOffset(0).setLimit(groupLimit);
        List<GroupRow> groupRows;
        do {
            groupRows = getSessionFactory().getDaoFactory().getGroupDao().getRecursiveFull(pointRow, daoCriteriaBuilder.build());
            getSessionFactory().debug("Received {} group rows", groupRows.size());
            // The offset is moved before the page is processed, giving 0, 100, 200 and so on. The
            // loop stops only after a page comes back empty, so it always makes one extra query.
            daoCriteriaBuilder.setOffset(daoCriteriaBuilder.getOffset().longValue() + daoCriteriaBuilder.getLimit().longValue());
            for (GroupRow groupRow : groupRows) {
                // Groups already marked deleted in the point are not queried for plans.
                if (Objects.equals(groupRow.getStatus(), Status.DELETE)) {
                    getSessionFactory().info("Skip deleted group row: \"{}\"", groupRow);
                    continue;
                }
                // Plans are read from "groups/<externalId>/planner/plans" on the beta endpoint
                // with the password grant.
                GateCriteria criteria = Office365Util.createCriteriaBeta(String.join("/", "groups", groupRow.getExternalId(), "planner", "plans"), planLimit)
                    .setGrantType(GrantType.PASSWORD);
                IteratorGate<Plan> iteratorGate = getSessionFactory().getGateFactory().getPlanGate().bind(criteria);
                while (iteratorGate.hasNext()) {
                    List<Plan> plans = iteratorGate.next();
                    // Empty pages are skipped, so they save nothing and leave the counters
                    // unchanged.
                    if (plans.isEmpty()) {
                        continue;
                    }
                    List<PlanRow> planRows = convertPlans(getSessionFactory(), pointRow, groupRow, plans);
                    // Plans whose checksum matches an earlier live row are dropped. Of the rest,
                    // those matching on external id become MODIFY and all others stay ACTIVE.
                    if (pointRow.getType() == BackupType.INCREMENTAL) {
                        List<PlanRow> existRows = planDao.getTempLastSavepoint(
                            planRows.stream().map(PlanRow::getExternalId).collect(Collectors.toList()));
                        getSessionFactory().info("Found \"{}\" plans!", existRows.size());
                        // Deleted earlier rows are removed first. A plan that was deleted before
                        // and appears again therefore matches nothing below and is saved as
                        // ACTIVE, not MODIFY.
                        existRows.removeIf(existRow -> Objects.equals(existRow.getStatus(), Status.DELETE));
                        getSessionFactory().info("Filtered result \"{}\" plans!", existRows.size());
                        planRows.removeIf(planRow -> RowUtils.contains(existRows, planRow, new int[]{PlanRow.CHECKSUM_INDEX}));
                        getSessionFactory().info("Different checksum \"{}\" plans!", planRows.size());
                        planRows.forEach(planRow -> {
                            // A plan whose checksum changed but whose external id is known is
                            // saved as MODIFY.
                            if (RowUtils.contains(existRows, planRow, new int[]{PlanRow.EXTERNAL_ID_INDEX})) {
                                planRow.setStatus(Status.MODIFY);
                            }
                        });
                        // Matched live rows are removed from the temporary savepoint by id.
                        planDao.deleteTempLastSavepoint(existRows.stream().map(PlanRow::getId).collect(Collectors.toList()));
                    }
                    getSessionFactory().info("Save \"{}\" plans!", planRows.size());
                    getSessionFactory().getDaoFactory().getPlanDao().saveTotal(planRows);
                    // Processed counts every fetched plan and saved counts only the rows written.
                    // For example, 10 plans with 7 unchanged add 10 processed and 3 saved.
                    getSessionFactory().getDetailedPlans().getProcessedCount().addAndGet(plans.size());
                    getSessionFactory().getDetailedPlans().getSavedCount().addAndGet(planRows.size());
                }
            }
        } while (!groupRows.isEmpty());
        // Remaining rows get a new id, this point id and DELETE status.
        OutlookUtil.writeRemainingAsDeleted(getSessionFactory(), pointRow, getSessionFactory().getDaoFactory().getPlanDao(), 0,
                                            planRow -> {
                                                // Each remaining row gets a fresh id and this
                                                // point's id before it is saved with DELETE status.
                                                planRow.generateId(getSessionFactory());
                                                planRow.setPointId(pointRow.getId());
                                                planRow.setStatus(Status.DELETE);
                                            }, "plans");
    }

    private List<PlanRow> convertPlans(GroupsSessionFactory<?, ?> sessionFactory, PointRow pointRow, GroupRow groupRow, List<Plan> plans) {
        List<PlanRow> planRows = new ArrayList<>();
        for (Plan plan : plans) {
            sessionFactory.isAborted();
            PlanRow planRow = ApplicationContextProvider.getConversionService().convert(plan, PlanRow.class);
            // Every plan gets a new row id, including plans later marked MODIFY.
            planRow.generateId(sessionFactory);
            planRow.setPointId(pointRow.getId());
            planRow.setGroupId(groupRow.getId());
            planRow.setStatus(Status.ACTIVE);
            // The checksum is taken after the group id is set, so it includes this group row's id
            // along with the external id and title.
            planRow.setChecksum(RowUtils.checksum(planRow, PLAN_CHECKSUM_INDEXES));
            // The processed size grows by the byte length of each plan as returned by
            // ByteUtils.bytes.
            getSessionFactory().getProcessedSize().addAndGet(ByteUtils.bytes(plan).length);
            planRows.add(planRow);
        }
        return planRows;
    }
}
