/*
 * Runs BACKUP, OPEN and LIST requests through the host runner against an M365StandIn serving a
 * tenant loaded from JSON. It then reads the saved point, groups, users and photo back from the
 * repository. Each test gets a freshly started server and a new repository, and the server is
 * stopped afterwards. Tests that change the tenant hold a lock on the tenant object while they do
 * so. Backup counters come from the status's backup details map, and the new point from its
 * point_id entry. Some tests call handlers directly through Handler.handle instead of the runner.
 * Refusals are checked by exit code 1 and an error id or message.
 */
package com.company.office365.groups.handler.backup;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.dao.model.data.Status;
import com.company.core.handler.Handler;
import com.company.m365.M365StandIn;
import com.company.m365.Tenant;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.handler.CalculateItemsHandler;
import com.company.office365.groups.handler.ObtainGroupHandler;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.util.EwsUtil;
import com.company.product.data.BlobPrefix;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.TextFormat;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * BACKUP requests run through the host runner against the Microsoft 365 stand-in on the example
 * tenant: full and incremental points, OPEN and LIST on them, and the refused backups.
 */
class BackupHandlerTest {

    /**
     * These are group and user ids of the example tenant. SALES and FALCON are the groups backed
     * up, and CAMERON is the SALES member removed in the incremental test.
     */
    private static final String SALES = "0a3e9c2d-5b7f-4c1a-8e6d-100000000001";
    private static final String FALCON = "0a3e9c2d-5b7f-4c1a-8e6d-100000000002";
    private static final String CAMERON = "6e0c4a51-0b1e-4f0e-9a55-000000000003";

    private M365StandIn standIn;
    private String repository;

    @BeforeEach
    void startStandIn() throws Exception {
        // Every test starts its own server and gets a new repository path.
        standIn = TestSupport.startStandIn();
        repository = TestSupport.newRepository();
    }

    @AfterEach
    void stopStandIn() {
        // The server is stopped after each test, including the test that restarted it with its own
        // tenant file.
        TestSupport.stopStandIn();
    }

    /**
     * Entry type and repository are added here, so callers set only the action and its fields. The
     * expected exit code is asserted before the printed status is parsed.
     */
    private PrimaryProtocol.Status run(PrimaryProtocol.Request.Builder request, int exitCode) throws Exception {
        TestSupport.Run run = TestSupport.run(request.setEntryType("GROUP_MAILBOX").setRepository(repository).build(), null);
        assertEquals(exitCode, run.exitCode(), run.output());
        PrimaryProtocol.Status.Builder status = PrimaryProtocol.Status.newBuilder();
        TextFormat.merge(run.output(), status);
        return status.build();
    }

    /**
     * Backs up one mailbox of the tenant with the given flags and expects the given exit code.
     */
    private PrimaryProtocol.Status backup(String groupId, int flags, int exitCode) throws Exception {
        return run(PrimaryProtocol.Request.newBuilder().setAction(PrimaryProtocol.Request.Action.BACKUP).setFlags(flags)
                .setSourceTenant(PrimaryProtocol.Request.Tenant.newBuilder().setId("contoso-tenant").addMailboxes(groupId)), exitCode);
    }

    /**
     * Only LIST gets an ExchangeList, with the group as mailbox and the folder to list; OPEN
     * carries just the point. Both are expected to succeed.
     */
    private PrimaryProtocol.Status browse(PrimaryProtocol.Request.Action action, String pointId, String folder, String group) throws Exception {
        PrimaryProtocol.Request.Builder request = PrimaryProtocol.Request.newBuilder().setAction(action)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId(pointId));
        if (action == PrimaryProtocol.Request.Action.LIST) {
            request.setExchangeList(OlrProtocol.ExchangeList.newBuilder().setMailbox(group).setFolder(folder).setLimit(100));
        }
        return run(request, 0);
    }

    private PointRow point(PrimaryProtocol.Status status) {
        // The new point is looked up through the point_id entry of the backup details.
        return TestSupport.session(repository).getDaoFactory().getPointDao().get(status.getBackupDetailsMap().get("point_id"));
    }

    private List<GroupRow> groups(PointRow point) {
        GroupRow filter = new GroupRow();
        filter.setPointId(point.getId());
        return TestSupport.session(repository).getDaoFactory().getGroupDao().getRows(filter);
    }

    /**
     * The users saved in the point, as "type name status".
     */
    private List<String> users(PointRow point) {
        UserRow filter = new UserRow();
        filter.setPointId(point.getId());
        // The name is the second generic column. The rows are sorted so that the DAO's order does
        // not matter. A null type belongs to the row that carries the group's own display name, as
        // the expected lists show.
        return TestSupport.session(repository).getDaoFactory().getUserDao().getRows(filter).stream()
                .map(user -> user.getType() + " " + user.getGenericColumnValue(1) + " " + user.getStatus()).sorted().collect(Collectors.toList());
    }

    private static List<String> names(List<JavaProtocol.BaseItem> items) {
        return items.stream().map(JavaProtocol.BaseItem::getName).collect(Collectors.toList());
    }

    @Test
    void fullBackupSavesGroupMembersPhotoDriveAndFolders() throws Exception {
        // Flag value 0x2000 is the one under which the point reports one drive; with 0 the drive
        // count is zero, as the next test shows.
        PrimaryProtocol.Status status = backup(SALES, 0x2000, 0);

        Map<String, String> details = status.getBackupDetailsMap();
        // These are the expected counters for SALES. The user count of 5 matches the five rows
        // that users(point) lists below.
        assertEquals(List.of("1", "1", "5", "1", "3", "0"), List.of(details.get("cnt_grp"), details.get("cnt_grp_att"), details.get("cnt_usr"),
                details.get("cnt_drv"), details.get("cnt_mfd"), details.get("cnt_pln")));
        assertTrue(status.getStepInfosList().stream().anyMatch(step -> step.getName().equals("GROUP_BACKUP_DATA") && step.getProcessedCount() == 1),
                status.toString());
        // 28 messages, and OneNote's 1 notebook and 2 sections.
        assertTrue(status.getStepInfosList().stream().anyMatch(step -> step.getName().equals("MAILBOX_BACKUP_PROCESS_CONTENT") && step.getTotalCount() == 31),
                status.toString());
        PointRow point = point(status);
        assertEquals(BackupType.FULL, point.getType());
        GroupRow group = groups(point).getFirst();
        // The group row keeps the tenant id from the request as its organization id.
        assertEquals("contoso-tenant", group.getOrganizationId());
        assertEquals(List.of("MEMBER Adele Vance ACTIVE", "MEMBER Bianca Pisani ACTIVE", "MEMBER Cameron White ACTIVE",
                "OWNER Adele Vance ACTIVE", "null Sales Team ACTIVE"), users(point));
        // The photo blob read from the point must equal the decoded Base64 content the server
        // holds for the group.
        byte[] photo = TestSupport.session(repository).getDaoFactory().getFileDao().readFull(group, point, false, BlobPrefix.OFFICE365_GROUP_PHOTO);
        assertArrayEquals(Base64.getDecoder().decode(standIn.getTenant().find("groups", SALES).get("photo").get("content").asText()), photo);
    }

    @Test
    void groupWithoutPhotoGetsEmptyPhotoAndNoDriveWithoutFlag() throws Exception {
        PrimaryProtocol.Status status = backup(FALCON, 0, 0);

        // Without the flag no drive is saved. A group without a photo also counts no group
        // attachment.
        assertEquals("0", status.getBackupDetailsMap().get("cnt_drv"));
        assertEquals("0", status.getBackupDetailsMap().get("cnt_grp_att"));
        PointRow point = point(status);
        GroupRow group = groups(point).getFirst();
        // A missing photo is still stored, as an empty blob, so readFull returns zero bytes.
        assertEquals(0, TestSupport.session(repository).getDaoFactory().getFileDao()
                .readFull(group, point, false, BlobPrefix.OFFICE365_GROUP_PHOTO).length);
    }

    @Test
    void calculationCountsMembersOneNoteAndFolderItemsWithSubfolders() throws Exception {
        // Projects gets an unnamed subfolder and 100 more with an item each, so its subfolders
        // take two pages.
        Tenant tenant = Tenant.load(Path.of("stubs/examples/tenant.json"));
        // Finds Projects among the SALES mailbox folders of the freshly loaded tenant so its
        // subfolders can be grown before the server is restarted.
        ObjectNode projects = (ObjectNode) StreamSupport.stream(tenant.find("groups", SALES).get("mailbox").spliterator(), false)
                .filter(folder -> folder.get("displayName").asText().equals("Projects")).findFirst().orElseThrow();
        ArrayNode subfolders = projects.withArray("folders");
        // The unnamed subfolder has no totalCount. The expected counts show that it adds neither a
        // folder nor a message.
        subfolders.addObject().put("displayName", "");
        for (int i = 0; i < 100; i++) {
            subfolders.addObject().put("displayName", "Sub " + i).put("totalCount", 1);
        }
        Path tenantFile = Path.of(repository, "tenant.json");
        // Writes the grown tenant into the repository directory and restarts the server from that
        // file, so the handler sees the larger folder tree.
        new ObjectMapper().writeValue(tenantFile.toFile(), tenant.getRoot());
        TestSupport.stopStandIn();
        standIn = TestSupport.startStandIn(tenantFile);
        GroupsSessionFactory<?, ?> session = TestSupport.session(repository);
        // The group and one member user are fetched from the server first, because
        // CalculateItemsHandler takes both, together with the folder ids to start from.
        GroupRow group = Handler.handle(new ObtainGroupHandler(SALES), session);
        UserRow member = GroupsUtil.getAnyGroupUser(session, SALES);
        // Inbox and Deleted Items are addressed through the group's mail address, and Projects by
        // its id in the tenant.
        List<FolderId> folders = List.of(EwsUtil.getFolderIdLinkedToMailbox(group.getMail(), WellKnownFolderName.Inbox),
                EwsUtil.getFolderIdLinkedToMailbox(group.getMail(), WellKnownFolderName.DeletedItems), new FolderId(projects.get("id").asText()));
        session.putCachedValue(128, true);

        Handler.handle(new CalculateItemsHandler(group, folders, member), session);

        assertEquals(4, session.getDetailedMembers().getDiscoveredCount().get());
        assertEquals(1, session.getDetailedNotebooks().getDiscoveredCount().get());
        assertEquals(2, session.getDetailedSections().getDiscoveredCount().get());
        // Inbox 12 with Customers 4, Deleted Items 2, Projects 7 with 2024 3 and the 100 named ones
        // once each.
        assertEquals(128, session.getDetailedMessages().getDiscoveredCount().get());
        // The messages add up as 12 + 4 + 2 + 7 + 3 + 100 = 128. The folders are the five named
        // ones plus the 100 subfolders, 105 in all, leaving out the unnamed one.
        assertEquals(105, session.getDetailedMailFolders().getDiscoveredCount().get());
        // Only a lower bound of 128 × 1024 bytes is checked on the accumulated size.
        assertTrue(session.getTotalSize().get() > 128 * 1024);
    }

    @Test
    void memberBackupEntersEachGroupOfThePointAsItself() {
        GroupsSessionFactory<?, ?> session = TestSupport.session(repository);
        PointRow point = TestSupport.savePoint(session, null, "11.2.0.95000");
        // Both groups are fetched from the server and saved as ACTIVE in the same point before the
        // member backup runs.
        List<GroupRow> groups = Stream.of(SALES, FALCON).map(id -> {
            GroupRow group = Handler.handle(new ObtainGroupHandler(id), session);
            group.generateId(session);
            group.setPointId(point.getId());
            group.setStatus(Status.ACTIVE);
            session.getDaoFactory().getGroupDao().save(group);
            return group;
        }).toList();

        // The member backup runs for the first group only, yet the expected users hold a group row
        // for each group of the point.
        Handler.handle(new BackupGroupMemberHandler(point, groups.getFirst()), session);

        assertEquals(List.of("null Project Falcon ACTIVE", "null Sales Team ACTIVE"),
                users(point).stream().filter(user -> user.startsWith("null")).toList());
    }

    @Test
    void incrementalBackupSavesOnlyChangesAndDeletesRemovedMember() throws Exception {
        // The first backup finds no base, so it becomes the full point.
        PointRow full = point(backup(SALES, 0, 0));

        // With nothing changed on the server, the second point is incremental on the first and
        // stores no group or user rows.
        PointRow second = point(backup(SALES, 0, 0));
        assertEquals(BackupType.INCREMENTAL, second.getType());
        assertEquals(full.getId(), second.getParentId());
        assertTrue(groups(second).isEmpty());
        assertTrue(users(second).isEmpty(), users(second).toString());

        // The tenant is edited while holding its own lock.
        synchronized (standIn.getTenant()) {
            ObjectNode group = standIn.getTenant().find("groups", SALES);
            group.put("displayName", "Sales and Marketing");
            ArrayNode members = group.withArray("members");
            // The loop walks backwards so that removing an entry does not shift the entries not
            // yet checked.
            for (int i = members.size() - 1; i >= 0; i--) {
                if (members.get(i).asText().equals(CAMERON)) {
                    members.remove(i);
                }
            }
        }
        PointRow third = point(backup(SALES, 0, 0));
        // The third point chains to the second, not to the full point.
        assertEquals(second.getId(), third.getParentId());
        GroupRow group = groups(third).getFirst();
        assertEquals(Status.MODIFY, group.getStatus());
        assertEquals("Sales and Marketing", group.getDisplayName());
        // Only the changes are saved: the removed member as DELETE and the renamed group's own row
        // as MODIFY.
        assertEquals(List.of("MEMBER Cameron White DELETE", "null Sales and Marketing MODIFY"), users(third));
    }

    @Test
    void lastPointOfBuildBetween11And88341IsNoBase() throws Exception {
        GroupsSessionFactory<?, ?> session = TestSupport.session(repository);
        // A SALES point with build 11.0.0.50000 is saved as if an earlier backup had made it.
        PointRow old = TestSupport.savePoint(session, null, "11.0.0.50000");
        old.setObjectId(SALES);
        session.getDaoFactory().getPointDao().save(old);

        PointRow point = point(backup(SALES, 0, 0));

        // That old point is not taken as a base, so the new backup is full and has no parent.
        assertEquals(BackupType.FULL, point.getType());
        assertNull(point.getParentId());
    }

    @Test
    void openAndListShowGroupDriveAndTopFolders() throws Exception {
        PointRow point = point(backup(SALES, 0x2000, 0));

        // OPEN lists the groups of the point by their mail address.
        var groups = browse(PrimaryProtocol.Request.Action.OPEN, point.getId(), "", "").getJava().getOffice365().getGroupInfo().getGroupList();
        assertEquals(List.of("sales@contoso.example"), names(groups));
        String group = groups.getFirst().getId();
        // LIST at the group root gives Mail and Files. Listing Mail gives its top folders, which
        // are sorted before comparing because their order is not asserted.
        var root = browse(PrimaryProtocol.Request.Action.LIST, point.getId(), "", group).getJava().getOffice365().getGroupInfo().getFolderList();
        assertEquals(List.of("Mail", "Files"), names(root));
        var mail = browse(PrimaryProtocol.Request.Action.LIST, point.getId(), root.getFirst().getId(), group)
                .getJava().getOffice365().getGroupInfo().getFolderList();
        assertEquals(List.of("Deleted Items", "Inbox", "Projects"), names(mail).stream().sorted().toList());
    }

    @Test
    void distributionAndSecurityGroupsAreUnsupported() throws Exception {
        // The two other tenant groups are refused by their type, each with exit code 1.
        assertTrue(backup("0a3e9c2d-5b7f-4c1a-8e6d-100000000003", 0, 1).getMessage().contains("group type \"DISTRIBUTION\""));
        assertTrue(backup("0a3e9c2d-5b7f-4c1a-8e6d-100000000004", 0, 1).getMessage().contains("group type \"SECURITY\""));
        // A refused backup leaves no point behind for that group.
        assertNull(TestSupport.session(repository).getDaoFactory().getPointDao().getLast("0a3e9c2d-5b7f-4c1a-8e6d-100000000003"));
    }

    @Test
    void missingPermissionFailsBackup() throws Exception {
        // The permission list set here lacks one that the backup requires, so the run fails with
        // NOT_ENOUGH_PERMISSION.
        System.setProperty("oauth.permissions", "full_access_as_app,Files.ReadWrite.All,Group.ReadWrite.All");

        assertEquals("NOT_ENOUGH_PERMISSION", backup(SALES, 0, 1).getErrorId());
    }

    @Test
    void groupWithoutOwnersAndMembersFails() throws Exception {
        synchronized (standIn.getTenant()) {
            // Emptying both owners and members of FALCON makes the backup stop with
            // GROUP_MAILBOX_NO_MEMBERS.
            standIn.getTenant().find("groups", FALCON).withArray("owners").removeAll();
            standIn.getTenant().find("groups", FALCON).withArray("members").removeAll();
        }

        assertEquals("GROUP_MAILBOX_NO_MEMBERS", backup(FALCON, 0, 1).getErrorId());
    }
}
