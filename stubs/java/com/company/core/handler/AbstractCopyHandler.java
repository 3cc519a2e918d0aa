// Stand-in for the host's point copy: the request's source savepoint with its rows and blobs into the target repository.
package com.company.core.handler;

import com.company.core.dao.Dao;
import com.company.core.dao.model.PointAttributeRow;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.data.SessionFactory;
import com.company.core.util.CopyHolder;
import com.company.core.util.RepositoryUtil;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;
import com.company.product.util.QueueUtils;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Copies the source savepoint into the request's target repository: the rows and blobs that
 * {@link #prepareCopyData} queues in {@link #holders}, plus the point's attributes, are saved
 * through {@link #processRow} on the target session, then the point itself. An INCREMENTAL point
 * needs its parent copied first.
 */
public abstract class AbstractCopyHandler<S extends SessionFactory<?, ?>> extends AbstractVoidHandler<S> {

    /**
     * Stands for a blob that is copied as empty content.
     */
    protected static final File EMPTY_FILE = new File("empty-blob");

    private static final int PAGE_SIZE = 500;

    protected final BlockingQueue<CopyHolder> holders = new LinkedBlockingQueue<>();

    /**
     * The entry's backup handler.
     */
    protected final Handler<?, ?> backupHandler;

    protected AbstractCopyHandler(Handler<?, ?> backupHandler) {
        this.backupHandler = backupHandler;
    }

    protected abstract S createTargetSessionFactory(PrimaryProtocol.Request request);

    protected abstract void prepareCopyData(S sessionFactory, PointRow pointRow);

    protected abstract void processRow(S sessionFactory, Row row);

    protected abstract void processIncremental(S sessionFactory, PointRow pointRow);

    @Override
    protected void voidHandle() {
        S source = getSessionFactory();
        PrimaryProtocol.Request request = source.getRequest();
        if (request.getTargetRepository().isEmpty()) {
            throw CommonException.build("The copy request names no target repository");
        }
        PointRow pointRow = RepositoryUtil.getSourceSavepoint(source);
        if (Objects.isNull(pointRow)) {
            throw CommonException.build("Recovery point \"%s\" not found", request.getSourceSavepoint().getId());
        }
        S target = createTargetSessionFactory(request.toBuilder().setRepository(request.getTargetRepository()).build());
        if (Objects.nonNull(target.getDaoFactory().getPointDao().get(pointRow.getId()))) {
            throw CommonException.build("The target repository already holds point \"%s\"", pointRow.getId());
        }
        if (Objects.nonNull(pointRow.getParentId())
                && Objects.isNull(target.getDaoFactory().getPointDao().get(pointRow.getParentId()))) {
            throw CommonException.build("Copy the parent point \"%s\" first", pointRow.getParentId());
        }

        prepareCopyData(source, pointRow);
        PointAttributeRow attributeFilter = new PointAttributeRow();
        attributeFilter.setPointId(pointRow.getId());
        for (PointAttributeRow attribute : source.getDaoFactory().getPointAttributeDao().getRows(attributeFilter)) {
            QueueUtils.offer(new CopyHolder(attribute), holders);
        }
        long count = 0;
        for (CopyHolder holder = holders.poll(); Objects.nonNull(holder); holder = holders.poll()) {
            processRow(target, holder.getRow());
            for (Pair<File, BlobPrefix> file : holder.getFiles()) {
                copyBlob(target, pointRow, holder.getRow(), file.getLeft(), file.getRight());
            }
            count++;
        }
        if (pointRow.getType() == BackupType.INCREMENTAL) {
            processIncremental(source, pointRow);
        }
        target.getDaoFactory().getPointDao().save(pointRow);
        source.info("Copied point \"{}\" with {} rows", pointRow.getId(), count);
    }

    private void copyBlob(S target, PointRow pointRow, Row row, File file, BlobPrefix prefix) {
        if (file == EMPTY_FILE) {
            target.getDaoFactory().getFileDao().save(new byte[0], pointRow, row, prefix);
        } else if (file.exists()) {
            try (InputStream is = Files.newInputStream(file.toPath())) {
                target.getDaoFactory().getFileDao().save(is, pointRow, row, prefix);
            } catch (IOException ex) {
                throw CommonException.build(ex, "Can't copy blob \"%s\"", file);
            }
        } else {
            target.debug("No blob {} to copy", file);
        }
    }

    /**
     * Queues every row of the DAO's type stored under the point, page by page.
     */
    protected <T extends Row> void processRowForBackCopyDiscrete(Dao<T> dao, PointRow pointRow, Class<T> rowClass,
            S sessionFactory) {
        T filter = dao.getEmptyRow();
        filter.setColumnValue(RepositoryUtil.indexOf(filter, IndexDefinition.POINT_ID), pointRow.getId());
        DaoCriteria.Builder criteria = DaoCriteria.newBuilder().setOffset(0).setLimit(PAGE_SIZE);
        List<T> rows;
        do {
            rows = dao.getRows(filter, criteria);
            criteria.setOffset(criteria.getOffset() + PAGE_SIZE);
            for (T row : rows) {
                sessionFactory.isAborted();
                QueueUtils.offer(new CopyHolder(row), holders);
            }
        } while (!rows.isEmpty());
    }
}
