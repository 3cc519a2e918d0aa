// Stand-in for the sibling OneDrive module's delete-backup handler: removes a point, its successor taking over its rows.
package com.company.office365.onedrive.handler;

import com.company.core.dao.FileDao;
import com.company.core.dao.PointDao;
import com.company.core.dao.model.ObjectRow;
import com.company.core.dao.model.PointRow;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.RetentionUtil;
import com.company.office365.onedrive.dao.model.DriveItemRow;
import com.company.office365.onedrive.dao.model.DriveRow;
import com.company.office365.onedrive.data.OneDriveSessionFactory;
import com.company.product.exception.CommonException;

import java.io.File;
import java.util.Objects;

import org.springframework.util.FileSystemUtils;

/**
 * Removes one point. The point built on it (if any) first takes over its rows through
 * {@link #move} and the blobs left in the point's folder (those of rows tied to a moved row, such
 * as attachments), then inherits its parent and type. The point's blob folder goes.
 */
public class DeleteBackupHandler<S extends OneDriveSessionFactory<?, ?>> extends AbstractVoidHandler<S> {

    private final ObjectRow objectRow;
    private final PointRow pointRow;

    /**
     * @param objectRow the object the point belongs to; null takes the point's object
     * @param pointRow  the point to remove; null takes the request's source savepoint
     */
    public DeleteBackupHandler(ObjectRow objectRow, PointRow pointRow) {
        this.objectRow = objectRow;
        this.pointRow = pointRow;
    }

    @Override
    protected void voidHandle() {
        S sessionFactory = getSessionFactory();
        PointRow from = Objects.nonNull(pointRow) ? pointRow : RepositoryUtil.getSourceSavepoint(sessionFactory);
        if (Objects.isNull(from)) {
            throw CommonException.build("Recovery point not found");
        }
        ObjectRow object = objectRow;
        if (Objects.isNull(object)) {
            object = new ObjectRow();
            object.setId(from.getObjectId());
        }
        PointDao pointDao = sessionFactory.getDaoFactory().getPointDao();
        PointRow to = pointDao.getChild(from.getId());
        move(sessionFactory, object, from, to);
        FileDao fileDao = sessionFactory.getDaoFactory().getFileDao();
        File folder = fileDao.getPointFolder(from.getId());
        if (Objects.nonNull(to)) {
            File[] rowFolders = folder.listFiles(File::isDirectory);
            for (File rowFolder : Objects.isNull(rowFolders) ? new File[0] : rowFolders) {
                if (!new File(fileDao.getPointFolder(to.getId()), rowFolder.getName()).exists()) {
                    fileDao.move(from.getId(), to.getId(), rowFolder.getName());
                }
            }
            to.setParentId(from.getParentId());
            to.setType(from.getType());
            pointDao.save(to);
        }
        FileSystemUtils.deleteRecursively(folder);
        pointDao.delete(from.getId());
        sessionFactory.info("Removed point \"{}\"", from.getId());
    }

    /**
     * Hands the drive and drive item rows of the removed point to the point built on it; nothing
     * to do when no point is built on it (to is null).
     */
    protected void move(S sessionFactory, ObjectRow objectRow, PointRow from, PointRow to) {
        if (Objects.isNull(to)) {
            return;
        }
        RetentionUtil.moveItems(sessionFactory, from, to, DriveRow.class, DriveRow.ID_INDEX, DriveRow.POINT_ID_INDEX);
        RetentionUtil.cleanupDuplicatedRows(sessionFactory, to, sessionFactory.getDaoFactory().getDriveDao(), DriveRow.class,
                                            DriveRow.ID_INDEX, DriveRow.POINT_ID_INDEX, DriveRow.STATUS_INDEX);
        RetentionUtil.moveItems(sessionFactory, from, to, DriveItemRow.class, DriveItemRow.ID_INDEX, DriveItemRow.POINT_ID_INDEX);
        RetentionUtil.cleanupDuplicatedRows(sessionFactory, to, sessionFactory.getDaoFactory().getDriveItemDao(), DriveItemRow.class,
                                            DriveItemRow.ID_INDEX, DriveItemRow.POINT_ID_INDEX, DriveItemRow.STATUS_INDEX);
    }
}
