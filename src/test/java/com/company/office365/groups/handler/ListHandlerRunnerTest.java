/*
 * Runs LIST requests through the host runner on a point with no groups and checks that a mailbox
 * which names no stored group is refused with exit code 1. The list helper builds a request with
 * the given point, the mailbox vid and a limit of 10. Each failure is recognised by a fragment of
 * the printed message. One request uses a group vid built by RowUtils.toVid for an id that was
 * never saved; the other uses a vid of a different table.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.product.util.RowUtils;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A LIST request run through the host runner, as the host starts the entry, fails with the
 * module's own messages for a mailbox that names no stored group.
 */
class ListHandlerRunnerTest {

    private static PrimaryProtocol.Request list(String repository, String pointId, String mailbox) {
        return PrimaryProtocol.Request.newBuilder()
                .setAction(PrimaryProtocol.Request.Action.LIST)
                .setEntryType("GROUP_MAILBOX")
                .setRepository(repository)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId(pointId))
                .setExchangeList(OlrProtocol.ExchangeList.newBuilder().setMailbox(mailbox).setLimit(10))
                .build();
    }

    @Test
    void unknownGroupAndNonGroupVidAreRefused() {
        String repository = TestSupport.newRepository();
        GroupsSessionFactory<?, ?> sessionFactory = TestSupport.session(repository);
        // This point holds no group rows, so any group vid is unknown to it.
        PointRow point = TestSupport.savePoint(sessionFactory, null, "11.2.0.95000");

        TestSupport.Run unknown = TestSupport.run(
                list(repository, point.getId(), RowUtils.toVid(GroupRow.TABLE_NAME, "missing")), null);
        assertEquals(1, unknown.exitCode());
        // The quotes are escaped in the text-format output, so the expected fragment carries
        // backslashes.
        assertTrue(unknown.output().contains("Invalid group id \\\"missing\\\""), unknown.output());

        TestSupport.Run notGroup = TestSupport.run(list(repository, point.getId(), "OutlookFolders:x"), null);
        assertEquals(1, notGroup.exitCode());
        assertTrue(notGroup.output().contains("is not a vid of the table Office365Groups"), notGroup.output());
    }
}
