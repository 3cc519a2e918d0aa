/*
 * Runs LIST requests through the host runner over points that OldPointsSeeder writes, and parses
 * the printed status text back into PrimaryProtocol.Status. The helper fails the test on a
 * non-zero exit code, so every assertion works on a parsed result. The test checks, in turn, the
 * folder listing, a page of Inbox posts with their total and fields, the old point's own total,
 * and the task list.
 */
package com.company.office365.groups.handler;

import com.company.core.runner.OldPointsSeeder;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.product.util.RowUtils;
import com.google.protobuf.TextFormat;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * LIST through the host runner on the points that builds before 11.1.0.90000 left: the one Inbox,
 * its posts page by page over the point chain, and the tasks of every plan.
 */
class BrowseListTest {

    /**
     * The folder is the id path to list, and start and limit select the page.
     */
    private static PrimaryProtocol.Status list(String repository, String pointId, String mailbox, String folder,
                                               int start, int limit) throws TextFormat.ParseException {
        TestSupport.Run run = TestSupport.run(PrimaryProtocol.Request.newBuilder()
                .setAction(PrimaryProtocol.Request.Action.LIST)
                .setEntryType("GROUP_MAILBOX")
                .setRepository(repository)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId(pointId))
                .setExchangeList(OlrProtocol.ExchangeList.newBuilder()
                        .setMailbox(mailbox).setFolder(folder).setStart(start).setLimit(limit))
                .build(), null);
        // The printed output becomes the failure message, so a failing run shows what the runner
        // printed.
        assertEquals(0, run.exitCode(), run.output());
        return TextFormat.parse(run.output(), PrimaryProtocol.Status.class);
    }

    @Test
    void listsInboxPostsAndTasksOfThePointChain() throws TextFormat.ParseException {
        String repository = TestSupport.newRepository();
        GroupsSessionFactory<?, ?> sessionFactory = TestSupport.session(repository);
        // seed returns names mapped to ids; this test reads the group, both points and the Budget
        // draft post from it.
        Map<String, String> made = OldPointsSeeder.seed(sessionFactory);
        String group = made.get("group");
        String newPoint = made.get("new point");

        PrimaryProtocol.Status mail = list(repository, newPoint, group, "OutlookFolders:fake_mail_folder_id", 0, 10);
        assertEquals(List.of(JavaProtocol.BaseItem.newBuilder()
                        .setId("OutlookFolders:fake_inbox_mail_folder_id").setName("Inbox").build()),
                mail.getJava().getOffice365().getGroupInfo().getFolderList());

        // Newest first over both points; "Parking", deleted in the new point, is neither listed
        // nor counted there.
        String inbox = "OutlookFolders:fake_mail_folder_id/OutlookFolders:fake_inbox_mail_folder_id";
        // start 1 with limit 3 skips the newest post and returns the next three, while the total
        // still counts all five live posts.
        PrimaryProtocol.Status page = list(repository, newPoint, group, inbox, 1, 3);
        assertEquals(5, page.getOlr().getTotal());
        List<OlrProtocol.ExchangeMessage> posts = page.getOlr().getExchangeMessagesList();
        assertEquals(List.of("Shared folder", "Budget draft", "Kick-off minutes"),
                posts.stream().map(OlrProtocol.ExchangeMessage::getSubject).toList());
        assertEquals(made.get("post Budget draft"), posts.get(1).getId());
        assertEquals("Adele Vance", posts.get(1).getFrom());
        assertEquals(0x10, posts.get(1).getFlags());
        // The listed id is turned back into the key that PostDao.get takes, so the listed time can
        // be compared with the stored row.
        PostRow budget = sessionFactory.getDaoFactory().getPostDao().get(RowUtils.getVidId(posts.get(1).getId()));
        // Listed times are whole seconds: getTime gives milliseconds and integer division drops
        // the remainder, so 1234567 ms is listed as 1234.
        assertEquals(budget.getReceived().getTime() / 1000, posts.get(1).getReceived());
        // The old point sees only its own chain, where three posts are live.
        assertEquals(3, list(repository, made.get("old point"), group, inbox, 0, 10).getOlr().getTotal());

        // The tasks of all plans come back as one list, in this order.
        PrimaryProtocol.Status tasks = list(repository, newPoint, group, "OutlookFolders:fake_tasks_folder_id", 0, 10);
        assertEquals(List.of("Book venue", "Send invitations", "Send survey", "Share photos"),
                tasks.getJava().getOffice365().getGroupInfo().getTaskList().stream()
                        .map(JavaProtocol.BaseItem::getName).toList());
    }
}
