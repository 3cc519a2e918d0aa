// Stand-in for the host's backup flow: permissions, item, size, new FULL or INCREMENTAL point, items, point attributes, details.
package com.company.core.handler;

import com.company.core.ApplicationContextProvider;
import com.company.core.dao.PointDao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.data.DetailedInfo;
import com.company.core.data.SessionFactory;
import com.company.product.exception.CommonException;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * Backs up one item {@code T} into a new point. The point is INCREMENTAL on top of the item's
 * last point when the session's {@link SessionFactory#getCorrectedLastPointRow} keeps one, and FULL
 * otherwise. A failed backup removes the point it made. The new point's id is reported in the
 * status backup details under "point_id".
 */
public abstract class AbstractBackupHandler<R, S extends SessionFactory<?, ?>, T> extends AbstractHandler<R, S> {

    /**
     * The entry's delete-backup handler.
     */
    protected final Handler<?, ?> deleteBackupHandler;

    protected AbstractBackupHandler(Handler<?, ?> deleteBackupHandler) {
        this.deleteBackupHandler = deleteBackupHandler;
    }

    protected abstract boolean hasPermissions(S sessionFactory);

    protected abstract T getBackupItem(S sessionFactory);

    /**
     * The name the new point is shown by.
     */
    protected abstract String getBackupName(S sessionFactory, T item);

    /**
     * The id of the backed-up object; the points of one object form its chain.
     */
    protected abstract String getPointName(S sessionFactory, T item);

    protected abstract Long getBackupSize(S sessionFactory, T item);

    protected abstract void backupItems(S sessionFactory, PointRow pointRow, T item);

    /**
     * Saves the attributes of the finished point; none by default.
     */
    protected void createPointAttributes(PointRow pointRow) {
    }

    protected abstract void logBackupDetails(S sessionFactory, T item);

    protected void logDetails(String name, DetailedInfo info) {
        getSessionFactory().info("{}: {}", name, info);
    }

    @Override
    protected R doHandle() {
        S sessionFactory = getSessionFactory();
        if (!hasPermissions(sessionFactory)) {
            throw CommonException.newBuilder()
                    .setId(PrimaryProtocolExtender.ErrorCode.NOT_ENOUGH_PERMISSION.getCode())
                    .setMessage("The client doesn't have the permissions the backup needs.")
                    .build();
        }
        T item = getBackupItem(sessionFactory);
        Long size = getBackupSize(sessionFactory, item);
        sessionFactory.info("Backup size: {} bytes", size);

        PointDao pointDao = sessionFactory.getDaoFactory().getPointDao();
        String objectId = getPointName(sessionFactory, item);
        PointRow lastPoint = sessionFactory.getCorrectedLastPointRow(pointDao.getLast(objectId));
        PointRow pointRow = new PointRow();
        pointRow.generateId(sessionFactory);
        pointRow.setObjectId(objectId);
        pointRow.setName(getBackupName(sessionFactory, item));
        pointRow.setVersion(ApplicationContextProvider.getProperty("product.version", ""));
        pointRow.setType(Objects.isNull(lastPoint) ? BackupType.FULL : BackupType.INCREMENTAL);
        pointRow.setParentId(Objects.isNull(lastPoint) ? null : lastPoint.getId());
        pointRow.setCreated(new Timestamp(System.currentTimeMillis()));
        pointDao.save(pointRow);
        sessionFactory.info("New {} point \"{}\" of \"{}\"", pointRow.getType(), pointRow.getId(), objectId);
        try {
            backupItems(sessionFactory, pointRow, item);
            createPointAttributes(pointRow);
        } catch (RuntimeException ex) {
            pointDao.delete(pointRow.getId());
            throw ex;
        }
        logBackupDetails(sessionFactory, item);
        sessionFactory.fillBackupStatus();
        sessionFactory.getStatus().putBackupDetails("point_id", pointRow.getId());
        return null;
    }
}
