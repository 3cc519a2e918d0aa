/*
 * Runs DELETE_BACKUP through the host runner on a fresh repository that holds the full and
 * incremental points made by CopyHandlerTest.backUp. After each delete the tests check the point
 * table, the group rows and the browse output. setUp rebuilds the repository, the session factory
 * and the backup before every test, so each test starts from an untouched pair. Deleting the full
 * point must fold it into its incremental child. Deleting the incremental point must leave the
 * full point's view as it was.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * DELETE BACKUP through the host runner on the two points of {@link CopyHandlerTest#backUp}.
 */
class DeleteBackupHandlerTest {

    private String repository;
    private GroupsSessionFactory<?, ?> sessionFactory;
    private CopyHandlerTest.Backup backup;

    @BeforeEach
    void setUp() {
        repository = TestSupport.newRepository();
        sessionFactory = TestSupport.session(repository);
        backup = CopyHandlerTest.backUp(sessionFactory);
    }

    /**
     * Builds the request for this repository and point and runs it. The run result is not
     * inspected; the tests check the stored rows instead.
     */
    private void delete(PointRow point) {
        CopyHandlerTest.run(CopyHandlerTest.request(PrimaryProtocol.Request.Action.DELETE_BACKUP, repository, point));
    }

    @Test
    void fullPointIsMergedIntoTheIncrementalOne() {
        // The incremental point's view is captured before the delete, so the merged point can be
        // compared with what the incremental showed on its own.
        String before = CopyHandlerTest.browse(repository, backup.incremental(), backup.g2(), backup.p1());

        delete(backup.full());

        assertNull(sessionFactory.getDaoFactory().getPointDao().get(backup.full().getId()));
        PointRow merged = sessionFactory.getDaoFactory().getPointDao().get(backup.incremental().getId());
        // The surviving point takes over the FULL type and loses its parent, so it becomes a base
        // with no ancestor.
        assertEquals(BackupType.FULL, merged.getType());
        assertNull(merged.getParentId());
        assertEquals(before, CopyHandlerTest.browse(repository, backup.incremental(), backup.g2(), backup.p1()));
        // The older g1 is a duplicate.
        assertEquals(Map.of("g1", 1L, "g2", 1L), sessionFactory.getDaoFactory().getGroupDao().getRows(new GroupRow())
                .stream().collect(Collectors.groupingBy(GroupRow::getExternalId, Collectors.counting())));
    }

    @Test
    void pointThatNothingInheritsFromLeavesItsParentAsItWas() {
        // The full point's view is captured first, because deleting its only child must leave that
        // view unchanged.
        String before = CopyHandlerTest.browse(repository, backup.full(), backup.g2(), backup.p1());

        delete(backup.incremental());

        assertNull(sessionFactory.getDaoFactory().getPointDao().get(backup.incremental().getId()));
        assertEquals(before, CopyHandlerTest.browse(repository, backup.full(), backup.g2(), backup.p1()));
    }
}
