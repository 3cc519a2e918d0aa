/*
 * Backs up one group for a backup point and, in parallel, the group's photo. The group row is
 * saved inside a transaction, filtered against the previous savepoint in incremental runs. Each
 * saved row then puts a photo request on a queue feeding three worker stages: a batch loader reads
 * photo metadata, a content loader downloads the bytes, and a saver writes them as a blob. Each
 * stage runs one worker that stops on its own flag. voidHandle sets the flags and waits for the
 * stages in pipeline order, so each stage can drain what the stage before it produced.
 */
package com.company.office365.groups.handler.backup;

import com.company.core.ApplicationContextProvider;
import com.company.core.RepositoryProvider;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.dao.model.data.Status;
import com.company.core.handler.AbstractVoidHandler;
import com.company.core.jdbc.TransactionalProvider;
import com.company.core.process.ProcessData;
import com.company.core.process.ProcessResult;
import com.company.core.util.BackupUtil;
import com.company.core.util.ProcessUtil;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.SessionUtil;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.gate.model.Group;
import com.company.office365.outlook.gate.model.BatchResponse;
import com.company.office365.outlook.gate.model.item.Photo;
import com.company.office365.outlook.handler.backup.worker.ContentLoader;
import com.company.office365.outlook.handler.backup.worker.DataLoader;
import com.company.office365.outlook.handler.backup.worker.OidSaver;
import com.company.office365.outlook.util.OutlookUtil;
import com.company.office365.util.Office365Util;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.util.ByteUtils;
import com.company.product.util.RowUtils;
import com.company.product.util.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpStatus;

public class BackupGroupHandler extends AbstractVoidHandler<GroupsSessionFactory<?, ?>> {

    /**
     * Group checksum columns, in this order; status, id and point id are not among them.
     * getExistGroupRows reuses this array, so old and new checksums are built the same way.
     */
    public static final int[] GROUP_CHECKSUM_INDEXES = new int[]{GroupRow.ORGANIZATION_ID_INDEX, GroupRow.DISPLAY_NAME_INDEX,
            GroupRow.MAIL_INDEX, GroupRow.EXTERNAL_ID_INDEX, GroupRow.MODIFIED_INDEX};
    private final PointRow pointRow;
    private final GroupRow groupRow;
    /**
     * Queues between the stages carry photo requests to the loader, content requests to the
     * content loader, and downloaded streams to the saver. Their capacities cap how many items
     * wait between stages.
     */
    private final BlockingQueue<ProcessData<Photo, GroupRow>> loaderQueue = new LinkedBlockingQueue<>(200);
    private final BlockingQueue<ProcessData<InputStream, GroupRow>> contentQueue = new LinkedBlockingQueue<>(200);
    private final BlockingQueue<ProcessResult<InputStream, GroupRow>> contentSaveQueue = new LinkedBlockingQueue<>(100);
    /**
     * There is one stop flag per stage: finished for the photo loader, photoFinished for the
     * content loader, and oidFinished for the saver.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final AtomicBoolean photoFinished = new AtomicBoolean(false);
    private final AtomicBoolean oidFinished = new AtomicBoolean(false);

    public BackupGroupHandler(PointRow pointRow, GroupRow groupRow) {
        this.pointRow = pointRow;
        this.groupRow = groupRow;
    }

    @Override
    protected void voidHandle() {
        getSessionFactory().getDetailedGroups().started();
        // The workers start before the transaction, so they can take photo requests while
        // backupGroupItems is still running.
        List<Future<?>> photoFutures = createPhotoFutures();
        List<Future<?>> contentFutures = createContentLoaderFutures();
        List<Future<?>> oidFutures = createOidFutures();
        try {
            TransactionalProvider.wrap(this::backupGroupItems, getSessionFactory());
        } catch (Throwable th) {
            // On failure pending work is discarded, so the stages have nothing left to process
            // while the waits below run; content waiting to be saved has its stream closed. The
            // error is rethrown wrapped.
            loaderQueue.clear();
            contentQueue.clear();
            contentSaveQueue.forEach(result -> {
                try {
                    result.getResult().close();
                } catch (Exception ex) {
                    CommonException.ignore(ex);
                }
            });
            contentSaveQueue.clear();
            throw CommonException.build(th);
        } finally {
            // The nested finally blocks make every wait and the final finished() call run even if
            // a wait throws. Each flag is set only after the stage feeding its queue has
            // completed. For example, the content loader gets photoFinished only once the photo
            // loader can add nothing more to contentQueue.
            finished.set(true);
            try {
                getSessionFactory().info("Waiting finished photo loader...");
                ThreadUtils.waitCompleteFutures(photoFutures);
            } finally {
                photoFinished.set(true);
                try {
                    getSessionFactory().info("Waiting finished photo content loader...");
                    ThreadUtils.waitCompleteFutures(contentFutures);
                } finally {
                    oidFinished.set(true);
                    try {
                        getSessionFactory().info("Waiting finished photo content saver...");
                        ThreadUtils.waitCompleteFutures(oidFutures);
                    } finally {
                        getSessionFactory().info("Waiting finished group saver...");
                        getSessionFactory().getDetailedGroups().finished();
                    }
                }
            }
        }
    }

    private List<Future<?>> createPhotoFutures() {
        List<Future<?>> futures = new ArrayList<>();
        // The loop runs once, so each stage gets a single worker named with the suffix _0.
        for (int i = 0; i < 1; i++) {
            futures.add(SessionUtil.async(
                    new DataLoader<Photo, GroupRow, GroupsSessionFactory<?, ?>>(Office365Util.createCriteriaBetaBatch(), getSessionFactory(), loaderQueue, finished) {
                        @Override
                        protected boolean ignoreResponse(HttpStatus response, ProcessData<Photo, GroupRow> processData) {
                            if (Objects.equals(response, HttpStatus.NOT_FOUND)) {
                                GroupRow groupRow = processData.getResult().getInherited();
                                getSessionFactory().getDaoFactory().getFileDao().save("".getBytes(), pointRow, groupRow, BlobPrefix.OFFICE365_GROUP_PHOTO);
                                return true;
                            }
                            getSessionFactory().getDetailedGroupAttachments().getDiscoveredCount().incrementAndGet();
                            return false;
                        }

                        @Override
                        protected ParameterizedTypeReference<BatchResponse<Photo>> getBatchResponseType() {
                            // The anonymous subclass keeps the full generic type
                            // BatchResponse<Photo> at runtime, which Spring needs to deserialize
                            // the batch reply.
                            return new ParameterizedTypeReference<BatchResponse<Photo>>() {
                            };
                        }

                        @Override
                        protected void complete(ProcessData<Photo, GroupRow> processData) {
                            // Queues a beta request for the photo bytes, using the path from
                            // getPathValue with "$value" appended. It carries the same group row,
                            // so the saver knows which group the content belongs to.
                            ProcessUtil.register(Office365Util.createCriteriaBeta(String.join("/", Office365Util.getPathValue(processData.getCriteria().getPath()), "$value")), processData.getResult().getInherited(), contentQueue);
                        }
                    }, DataLoader.class.getSimpleName() + "Photo_" + i));
        }
        return futures;
    }

    private List<Future<?>> createContentLoaderFutures() {
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            // Reads contentQueue and fills contentSaveQueue, stopping on photoFinished, which is
            // set only after the photo loader is done.
            futures.add(SessionUtil.async(new ContentLoader(getSessionFactory(), contentQueue, contentSaveQueue, photoFinished), ContentLoader.class.getSimpleName() + "Photo_" + i));
        }
        return futures;
    }

    private List<Future<?>> createOidFutures() {
        List<Future<?>> futures = new ArrayList<>();
        for (int i = 0; i < 1; i++) {
            futures.add(SessionUtil.async(new OidSaver<InputStream, GroupRow>(getSessionFactory(), contentSaveQueue, oidFinished) {
                @Override
                protected void save(ProcessResult<InputStream, GroupRow> result) {
                    GroupRow groupRow = result.getInherited();
                    try (InputStream is = result.getResult()) {
                        BackupGroupHandler.this.getSessionFactory().getDaoFactory().getFileDao().save(is, pointRow, groupRow, BlobPrefix.OFFICE365_GROUP_PHOTO);
                        BackupGroupHandler.this.getSessionFactory().getDetailedGroupAttachments().getProcessedCount().incrementAndGet();
                        BackupGroupHandler.this.getSessionFactory().getDetailedGroupAttachments().getSavedCount().incrementAndGet();
                    } catch (IOException ex) {
                        throw CommonException.build(ex);
                    }
                }
            }, OidSaver.class.getSimpleName() + "GrpPht_" + i));
        }
        return futures;
    }

    private void backupGroupItems() {
        RepositoryUtil.preparePreviousBackups(getSessionFactory(), pointRow, getSessionFactory().getDaoFactory().getGroupDao());
        // The row given to the constructor is updated in place. Its checksum covers only
        // GROUP_CHECKSUM_INDEXES, so the new status, point id and id do not change it.
        groupRow.setStatus(Status.ACTIVE);
        groupRow.setPointId(pointRow.getId());
        groupRow.generateId(getSessionFactory());
        groupRow.setChecksum(RowUtils.checksum(groupRow, GROUP_CHECKSUM_INDEXES));
        List<GroupRow> groupRows = new ArrayList<>();
        groupRows.add(groupRow);
        if (pointRow.getType() == BackupType.INCREMENTAL) {
            List<GroupRow> existRows = getExistGroupRows(getSessionFactory(), groupRows);
            getSessionFactory().info("Found \"{}\" groups!", existRows.size());
            existRows.removeIf(existRow -> Objects.equals(existRow.getStatus(), Status.DELETE));
            //filter out files with same checksum
            if (ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(getSessionFactory())) {
                for (Iterator<GroupRow> iterator = groupRows.iterator(); iterator.hasNext(); ) {
                    GroupRow newRow = iterator.next();
                    if (RowUtils.contains(existRows, newRow, GroupRow.CHECKSUM_INDEX)) {
                        if (BackupUtil.isSyntheticType(getSessionFactory())) {
                            getSessionFactory().getPipeProvider().fileNotChanged(newRow, pointRow, BlobPrefix.OFFICE365_GROUP_PHOTO);
                        }
                        iterator.remove();
                    }
                }
            } else if (ApplicationContextProvider.getBean(RepositoryProvider.class).isSaaS(getSessionFactory())) {
                groupRows.removeIf(newRow -> RowUtils.contains(existRows, newRow, GroupRow.CHECKSUM_INDEX));
            } else {
                throw CommonException.unsupported("type of repo. Expected SaaS or Stream.");
            }
            getSessionFactory().info("Different checksum \"{}\" groups!", groupRows.size());
            groupRows.forEach(newRow -> {
                // A remaining row whose external id matches existed before and is saved as MODIFY.
                // Otherwise it stays ACTIVE.
                if (RowUtils.contains(existRows, newRow, GroupRow.EXTERNAL_ID_INDEX)) {
                    newRow.setStatus(Status.MODIFY);
                }
            });
            // Every non-deleted previous row found, changed or not, is removed from the temp
            // last-savepoint data.
            getSessionFactory().getDaoFactory().getGroupDao().deleteTempLastSavepoint(existRows.stream().map(GroupRow::getId).collect(Collectors.toList()));
        }
        // The logged count is the value returned by saveTotal.
        getSessionFactory().info("Save \"{}\" groups!", getSessionFactory().getDaoFactory().getGroupDao().saveTotal(groupRows));
        // groupRows holds at most the one row here. It is empty when an incremental run found the
        // group unchanged, and then no group fetch or photo request happens.
        for (GroupRow groupRow : groupRows) {
            Group group = getSessionFactory().getGateFactory().getGroupGate().get(Office365Util.createCriteriaV1(String.join("/", "groups", groupRow.getExternalId())));
            // The fetched group serves only to add its serialized size to the processed size.
            getSessionFactory().getProcessedSize().addAndGet(ByteUtils.bytes(group).length);
            String path = String.join("/", "groups", groupRow.getExternalId(), "photo");
            // The v1 photo metadata request enters loaderQueue, the start of the photo pipeline.
            ProcessUtil.register(Office365Util.createCriteriaV1(path), groupRow, loaderQueue);
        }
        // Processed rises by one per run, and saved rises by 0 or 1.
        getSessionFactory().getDetailedGroups().getProcessedCount().incrementAndGet();
        getSessionFactory().getDetailedGroups().getSavedCount().addAndGet(groupRows.size());
        // Unlike the bucket handler, this handler runs the deleted-row pass only for incremental
        // backups.
        if (Objects.equals(BackupType.INCREMENTAL, pointRow.getType())) {
            OutlookUtil.writeRemainingAsDeleted(getSessionFactory(), pointRow,
                    getSessionFactory().getDaoFactory().getGroupDao(), 0, deletedRow -> {
                        // On a stream repository, each deleted group's photo file is reported as
                        // removed. The file lookup runs before generateId and setPointId change
                        // the row.
                        if (ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(getSessionFactory())) {
                            getSessionFactory().getPipeProvider().fileRemoved(getSessionFactory().getDaoFactory().getFileDao().getFile(deletedRow, pointRow, BlobPrefix.OFFICE365_GROUP_PHOTO));
                        }
                        deletedRow.generateId(getSessionFactory());
                        deletedRow.setPointId(pointRow.getId());
                        deletedRow.setStatus(Status.DELETE);
                    }, "groups");
        }
    }

    /**
     * Previous rows are found by external id, then each is reloaded in full by id and its checksum
     * recomputed with GROUP_CHECKSUM_INDEXES. This way the comparison uses checksums built the
     * same way as the new row's.
     */
    private List<GroupRow> getExistGroupRows(GroupsSessionFactory<?, ?> sessionFactory, List<GroupRow> groupRows) {
        List<GroupRow> existRows = sessionFactory.getDaoFactory().getGroupDao().getTempLastSavepoint(groupRows.stream().map(GroupRow::getExternalId).collect(Collectors.toList()));
        return existRows.stream().map(existRow -> {
            GroupRow groupRow = sessionFactory.getDaoFactory().getGroupDao().get(existRow.getId());
            groupRow.setChecksum(RowUtils.checksum(groupRow, GROUP_CHECKSUM_INDEXES));
            return groupRow;
        }).collect(Collectors.toList());
    }
}
