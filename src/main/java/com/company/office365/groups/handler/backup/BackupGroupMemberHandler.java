/*
 * Backs up the owners, members and the group's own entry for every group of a backup point as user
 * rows. voidHandle brackets the work with the detailed-members tracker's started and finished
 * calls and runs backupUserItems through TransactionalProvider.wrap. backupUserItems pages through
 * the point's group rows and calls backupUsers three times per group that is not deleted.
 * backupUsers reads pages of users from a gate and converts them with convertUsers. For
 * incremental points it drops unchanged rows and flags changed ones before saving. Processed and
 * saved counts build up on the shared detailed-members tracker.
 */
package com.company.office365.groups.handler.backup;

import com.company.core.ApplicationContextProvider;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.dao.model.data.Status;
import com.company.core.data.GateCriteria;
import com.company.core.gate.IteratorGate;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.jdbc.TransactionalProvider;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.SkipItem;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.util.GroupsUtil;
import com.company.office365.outlook.dao.model.UserRow;
import com.company.office365.outlook.dao.model.data.UserType;
import com.company.office365.outlook.gate.impl.Office365IteratorGateImpl;
import com.company.office365.outlook.gate.model.item.User;
import com.company.office365.outlook.handler.backup.UserBackupHandler;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.util.RowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BackupGroupMemberHandler
        extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    private final PointRow pointRow;
    private final GroupRow groupRow;

    public BackupGroupMemberHandler(final PointRow pointRow,
                                    final GroupRow groupRow) {
        this.pointRow = pointRow;
        this.groupRow = groupRow;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().getDetailedMembers().started();
        TransactionalProvider.wrap(this::backupUserItems, getSessionFactory());
        getSessionFactory().getDetailedMembers().finished();
    }

    private void backupUserItems() {
        getSessionFactory().isAborted();
        // Previous backups are prepared against the user DAO before any user row of this point is
        // fetched or saved.
        RepositoryUtil.preparePreviousBackups(getSessionFactory(), pointRow,
                getSessionFactory().getDaoFactory().getUserDao());

        // Group rows are read 100 at a time. With 250 rows the offsets are 0, 100, 200 and 300,
        // giving pages of 100, 100, 50 and 0 rows, and the empty page ends the loop.
        final DaoCriteria.Builder daoCriteriaBuilder = DaoCriteria.newBuilder().setLimit(100).setOffset(0);
        List<GroupRow> groupRows;

        do {
            groupRows = getSessionFactory().getDaoFactory().getGroupDao()
                    .getRecursiveFull(pointRow, daoCriteriaBuilder.build());

            getSessionFactory().debug("Received {} group rows", groupRows.size());
            // The offset moves forward before the rows are handled, so skipping a deleted group
            // does not change which page comes next.
            daoCriteriaBuilder.setOffset(daoCriteriaBuilder.getOffset().longValue()
                    + daoCriteriaBuilder.getLimit().longValue());

            for (final GroupRow groupRow : groupRows) {
                // A deleted group gets no owner, member or self entry in this point.
                if (Objects.equals(groupRow.getStatus(), Status.DELETE)) {
                    getSessionFactory().info("Skip deleted group row: \"{}\"", groupRow);
                    continue;
                }

                backupUsers(groupRow, UserType.OWNER);
                backupUsers(groupRow, UserType.MEMBER);
                // A null type makes backupUsers store the group itself as a single user entry with
                // no type.
                backupUsers(groupRow, null);
            }
        } while (!groupRows.isEmpty());

        // Once every group has been handled, the lambda prepares each row the helper produces: it
        // gives the row a fresh id, ties it to this point and marks it DELETE.
        OutlookUtil.writeRemainingAsDeleted(getSessionFactory(), pointRow,
                getSessionFactory().getDaoFactory().getUserDao(),
                0, row -> {
                    row.generateId(getSessionFactory());
                    row.setPointId(pointRow.getId());
                    row.setStatus(Status.DELETE);
                }, "members");
    }

    private void backupUsers(final GroupRow row, final UserType userType) {
        final IteratorGate<User> iteratorGate;

        // A null type uses the local single-page gate, while any other type queries the group's
        // member list through the user gate.
        if (Objects.isNull(userType)) {
            // Single-page gate that yields the handled group itself as a user entry
            iteratorGate = new Office365IteratorGateImpl<User>(Office365Util.createCriteriaV1(""), null) {

                private final AtomicBoolean processed = new AtomicBoolean(false);

                @Override
                public boolean hasNext() {
                    // getAndSet returns false only on the first call, so the while loop in
                    // backupUsers reads exactly one page.
                    return !processed.getAndSet(true);
                }

                @Override
                public List<User> next(final Consumer<SkipItem> callbackSkip) {
                    final User user = new User();
                    // The group's mail fills mail, email and user principal name, and its external
                    // id becomes the user id.
                    user.setMail(row.getMail());
                    user.setEmail(row.getMail());
                    user.setId(row.getExternalId());
                    user.setUserPrincipalName(row.getMail());
                    user.setDisplayName(row.getDisplayName());

                    return Stream.of(user).collect(Collectors.toList());
                }
            };
        } else {
            // The request path has the form groups/<group external id>/<member path for the type>,
            // and the grant type is also chosen by the user type.
            final GateCriteria criteria = Office365Util.createCriteriaV1(String.join("/", "groups",
                            row.getExternalId(),
                            GroupsUtil.getMemberPathByType(userType)))
                    .setGrantType(Office365Util.getGrantType(userType));

            // Only MEMBER and OWNER requests ask for 500 entries per page. Any other non-null type
            // keeps the gate's default page size.
            if (Objects.equals(UserType.MEMBER, userType)
                    || Objects.equals(UserType.OWNER, userType)) {
                criteria.setParam("$top", 500);
            }

            iteratorGate = getSessionFactory().getGateFactory().getUserGate().bind(criteria);
        }

        while (iteratorGate.hasNext()) {
            final List<User> users = iteratorGate.next();

            // An empty page is neither saved nor counted, and the loop moves on to the next page.
            if (users.isEmpty()) {
                continue;
            }

            final List<UserRow> userRows = convertUsers(users, userType);

            if (pointRow.getType() == BackupType.INCREMENTAL) {
                // Existing rows are looked up by the external ids of this page only.
                final List<UserRow> existsUsers =
                        getSessionFactory().getDaoFactory().getUserDao().
                                getTempLastSavepoint(userRows.stream()
                                        .map(UserRow::getExternalId).collect(Collectors.toList()));

                getSessionFactory().info("Found \"{}\" members!", existsUsers.size());
                // Deleted rows and rows of another type are removed, so a user who is both owner
                // and member is compared only against the row of the type being handled.
                existsUsers.removeIf(existingRow -> Objects.equals(existingRow.getStatus(), Status.DELETE) ||
                        !Objects.equals(existingRow.getType(), userType));
                getSessionFactory().info("Filtered result \"{}\" members!", existsUsers.size());

                // Fetched users that match an existing row on the checksum column (12) are dropped
                // and not saved again. The log reports what is left as having a different checksum.
                userRows.removeIf(userRow -> RowUtils.contains(existsUsers, userRow, new int[] {12}));
                getSessionFactory().info("Different checksum \"{}\" members!", userRows.size());

                userRows.forEach((userRow) -> {
                    // Remaining users that still match an existing row on the external id column (10)
                    // are saved as MODIFY. The others keep ACTIVE from convertUsers.
                    if (RowUtils.contains(existsUsers, userRow, new int[] {10})) {
                        userRow.setStatus(Status.MODIFY);
                    }
                });

                // Every existing row still in the list is removed from the temporary savepoint by
                // id, whether its fetched user matched it unchanged or was saved as MODIFY.
                getSessionFactory().getDaoFactory().getUserDao().deleteTempLastSavepoint(
                        existsUsers.stream().map(UserRow::getId).collect(Collectors.toList()));
            }

            getSessionFactory().info("Received: \"{}\" save \"{}\" members!",
                    users.size(), userRows.size());

            getSessionFactory().getDaoFactory().getUserDao().saveTotal(userRows);
            // Processed counts every fetched user, while saved counts only the rows kept. On an
            // incremental run where 480 of 500 fetched users are unchanged, processed grows by 500
            // and saved by 20.
            getSessionFactory().getDetailedMembers().getProcessedCount().addAndGet(users.size());
            getSessionFactory().getDetailedMembers().getSavedCount().addAndGet(userRows.size());
        }
    }

    /**
     * Builds one ACTIVE row per user for this point, tagged with the given type, which may be
     * null.
     */
    private List<UserRow> convertUsers(final List<User> users, final UserType userType) {
        final List<UserRow> userRows = new ArrayList<>();

        for (final User user : users) {
            // The abort check runs once per user, so a long page can stop partway through
            // conversion.
            getSessionFactory().isAborted();

            final UserRow userRow =
                    ApplicationContextProvider.getConversionService().convert(user, UserRow.class);
            userRow.generateId(getSessionFactory());
            userRow.setPointId(pointRow.getId());
            userRow.setStatus(Status.ACTIVE);
            userRow.setType(userType);
            // The checksum is computed last, after id, point, status and type are set, using the
            // index set that UserBackupHandler defines.
            userRow.setChecksum(RowUtils.checksum(userRow, UserBackupHandler.MIN_USER_CHECKSUM_INDEXES));

            userRows.add(userRow);
        }

        return userRows;
    }
}
