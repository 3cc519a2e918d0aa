/*
 * Checks that the group, post, plan and task DAOs return only the newest row per external id
 * within a point chain. Each test uses saveChain to save the same five rows into a new repository
 * with two points. It then builds a filter from the second point's chain and a Condition on
 * Status.DELETE, and compares a map of external id to point id. byExternalId builds that map and
 * fails if any external id comes back twice, so an older version that leaks through cannot go
 * unnoticed.
 */
package com.company.office365.groups.dao;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.product.dao.data.Condition;
import com.company.product.dao.data.DaoCriteria;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The spliced "newest row per external id" queries of the group DAOs, over a chain of two points:
 * item "a" changes in the second point, "b" is deleted there and "c" is only in the first.
 */
class RecursiveQueryTest {

    private GroupsSessionFactory<?, ?> sessionFactory;
    private PointRow first;
    private PointRow second;
    /**
     * The point ids that getAllParentIds returns for the second point; the filters use them to
     * limit queries to that chain.
     */
    private List<String> chain;

    @BeforeEach
    void setUp() {
        // A new repository per test keeps one test's rows out of the next.
        sessionFactory = TestSupport.session(TestSupport.newRepository());
        first = TestSupport.savePoint(sessionFactory, null, "11.2.0.95000");
        // second takes first as its parent, so it is saved as an INCREMENTAL point on it.
        second = TestSupport.savePoint(sessionFactory, first, "11.2.0.95000");
        chain = sessionFactory.getDaoFactory().getPointDao().getAllParentIds(second.getId());
    }

    /**
     * Makes one row of an external id in a point with a status.
     */
    private interface RowMaker<T> {
        /**
         * Lets saveChain build rows of any DAO type with the same external ids, points and
         * statuses.
         */
        T make(String externalId, PointRow point, Status status);
    }

    /**
     * Saves "a", "b", "c" in the first point and "a" changed, "b" deleted in the second.
     */
    private <T> void saveChain(RowMaker<T> maker, Consumer<T> save) {
        // All rows of first are saved before those of second.
        save.accept(maker.make("a", first, Status.ACTIVE));
        save.accept(maker.make("b", first, Status.ACTIVE));
        save.accept(maker.make("c", first, Status.ACTIVE));
        save.accept(maker.make("a", second, Status.MODIFY));
        save.accept(maker.make("b", second, Status.DELETE));
    }

    private static <T> Map<String, String> byExternalId(List<T> rows, Function<T, String> externalId,
            Function<T, String> pointId) {
        // The TreeMap only sorts the keys, which helps failure messages; Map equality ignores
        // order.
        Map<String, String> result = new TreeMap<>();
        rows.forEach(row -> result.put(externalId.apply(row), pointId.apply(row)));
        // Two rows with one external id collapse into one key, so the sizes differ and this fails;
        // rows a@second and c@first give {a=second, c=first}.
        assertEquals(rows.size(), result.size(), "one row per external id");
        return result;
    }

    private static GroupRow group(String externalId, PointRow point, Status status) {
        GroupRow row = new GroupRow();
        row.setExternalId(externalId);
        row.setDisplayName("group " + externalId);
        row.setPointId(point.getId());
        row.setStatus(status);
        return row;
    }

    @Test
    void groupsNewestPerExternalIdWithoutDeleted() {
        GroupDao dao = sessionFactory.getDaoFactory().getGroupDao();
        saveChain(RecursiveQueryTest::group, dao::save);

        GroupRow filter = new GroupRow();
        // One column gets the chain list and another a Condition on Status.DELETE; the expected
        // result below shows that the condition drops ids whose newest row is DELETE.
        filter.setColumnValue(15, chain);
        filter.setColumnValue(17, Condition.create(Status.DELETE));
        // Traced: a is newest in second with MODIFY, b's newest row is the DELETE in second so it
        // is left out, and c exists only in first.
        assertEquals(Map.of("a", second.getId(), "c", first.getId()),
                byExternalId(dao.getRecursive(filter, DaoCriteria.newBuilder()), GroupRow::getExternalId, GroupRow::getPointId));

        // The full listing keeps the newest version whatever its status, and a point sees only its
        // own chain.
        assertEquals(Map.of("a", second.getId(), "b", second.getId(), "c", first.getId()),
                byExternalId(dao.getRecursiveFull(second, GroupDao.EMPTY_CRITERIA), GroupRow::getExternalId, GroupRow::getPointId));
        // first's chain has no later point, so all three rows come from first.
        assertEquals(Map.of("a", first.getId(), "b", first.getId(), "c", first.getId()),
                byExternalId(dao.getRecursiveFull(first, GroupDao.EMPTY_CRITERIA), GroupRow::getExternalId, GroupRow::getPointId));
    }

    @Test
    void postsNewestPerExternalIdAndTheirCount() {
        PostDao dao = sessionFactory.getDaoFactory().getPostDao();
        saveChain((externalId, point, status) -> {
            PostRow row = new PostRow();
            row.setExternalId(externalId);
            row.setSubject("post " + externalId);
            row.setPointId(point.getId());
            row.setStatus(status);
            return row;
        }, dao::save);

        PostRow filter = new PostRow();
        // The column indexes differ per row type, and here the chain and the DELETE condition are
        // set in the other order.
        filter.setColumnValue(18, Condition.create(Status.DELETE));
        filter.setColumnValue(16, chain);
        assertEquals(Map.of("a", second.getId(), "c", first.getId()),
                byExternalId(dao.getRecursive(filter, DaoCriteria.newBuilder()), PostRow::getExternalId, PostRow::getPointId));

        // A separate filter with the same values is used for the count, which is 2, for a and c.
        PostRow countFilter = new PostRow();
        countFilter.setColumnValue(18, Condition.create(Status.DELETE));
        countFilter.setColumnValue(16, chain);
        assertEquals(2, dao.getRecursiveCount(countFilter));
    }

    @Test
    void plansNewestPerExternalIdOfTheGroup() {
        PlanDao dao = sessionFactory.getDaoFactory().getPlanDao();
        saveChain((externalId, point, status) -> plan(externalId, "group-1", point, status), dao::save);
        // d belongs to group-2 and is saved in second; the group id filter keeps it out, so the
        // expected map is the same as without it.
        dao.save(plan("d", "group-2", second, Status.ACTIVE));

        PlanRow filter = new PlanRow();
        filter.setColumnValue(8, Condition.create(Status.DELETE));
        filter.setColumnValue(6, chain);
        filter.setGroupId("group-1");
        assertEquals(Map.of("a", second.getId(), "c", first.getId()),
                byExternalId(dao.getRecursive(filter, DaoCriteria.newBuilder()), PlanRow::getExternalId, PlanRow::getPointId));
    }

    private static PlanRow plan(String externalId, String groupId, PointRow point, Status status) {
        PlanRow row = new PlanRow();
        row.setExternalId(externalId);
        row.setTitle("plan " + externalId);
        row.setGroupId(groupId);
        row.setPointId(point.getId());
        row.setStatus(status);
        return row;
    }

    @Test
    void tasksNewestPerExternalIdOfThePlan() {
        TaskDao dao = sessionFactory.getDaoFactory().getTaskDao();
        saveChain((externalId, point, status) -> task(externalId, "plan-1", point, status), dao::save);
        // The same check as for plans: d on plan-2 must not appear under plan-1.
        dao.save(task("d", "plan-2", second, Status.ACTIVE));

        TaskRow filter = new TaskRow();
        filter.setColumnValue(10, chain);
        filter.setColumnValue(12, Condition.create(Status.DELETE));
        filter.setPlanId("plan-1");
        assertEquals(Map.of("a", second.getId(), "c", first.getId()),
                byExternalId(dao.getRecursive(filter, DaoCriteria.newBuilder()), TaskRow::getExternalId, TaskRow::getPointId));
    }

    private static TaskRow task(String externalId, String planId, PointRow point, Status status) {
        TaskRow row = new TaskRow();
        row.setExternalId(externalId);
        row.setTitle("task " + externalId);
        row.setPlanId(planId);
        row.setPointId(point.getId());
        row.setStatus(status);
        return row;
    }
}
