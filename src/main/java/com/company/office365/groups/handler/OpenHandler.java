/*
 * Lists every group stored for the source savepoint and returns them as items named by mail
 * address and identified by vid. The savepoint id from the request selects the local point row,
 * and all group rows under that point are read in full. These vids are the form the group
 * ListHandler expects in its mailbox field.
 */
package com.company.office365.groups.handler;

import com.company.core.dao.model.PointRow;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.ProtobufUtil;
import com.company.office365.groups.dao.GroupDao;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.JavaProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.List;

public class OpenHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    @Override
    protected void voidHandle() {
        final BackupProtocol.RecoveryPoint directorSavepoint = ProtobufUtil.getSourceSavepoint(getSessionFactory());
        final String directorSavepointId = directorSavepoint.getId();
        // The request's savepoint id is mapped to the local point row that owns the group rows.
        final PointRow pointRow = getSessionFactory()
                .getDaoFactory()
                .getPointDao()
                .get(directorSavepointId);

        final List<GroupRow> groupRows = getSessionFactory()
                .getDaoFactory()
                .getGroupDao()
                .getRecursiveFull(pointRow, GroupDao.EMPTY_CRITERIA);
        JavaProtocol.Office365Info.GroupInfo.Builder builder = JavaProtocol.Office365Info.GroupInfo.newBuilder();
        for (final GroupRow groupRow : groupRows) {
            // Each item's name is the group's mail address, not a display name, and its id is the
            // vid that later requests send back.
            builder.addGroup(JavaProtocol.BaseItem.newBuilder()
                    .setId(groupRow.toVid())
                    .setName(groupRow.getMail())
            );
        }

        getSessionFactory()
                .getStatus()
                .setJava(PrimaryProtocol.Status.JavaResponse.newBuilder()
                        .setOffice365(JavaProtocol.Office365Info.newBuilder()
                                .setGroupInfo(builder)));
    }
}
