// Stand-in for the host's repository helpers: the repository folder, point lookups, point attributes and the previous point chain held for incremental backups.
package com.company.core.util;

import com.company.core.ApplicationContextProvider;
import com.company.core.dao.Dao;
import com.company.core.dao.model.PointAttributeRow;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.AttributeCode;
import com.company.core.data.SessionFactory;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class RepositoryUtil {

    private static final String TEMP_LAST_SAVEPOINT = "TempLastSavepoint:";

    private RepositoryUtil() {
    }

    /**
     * The request's repository folder, or the setting repository.folder when the request names
     * none.
     */
    public static File getRepositoryFolder(SessionFactory<?, ?> sessionFactory) {
        String folder = sessionFactory.getRequest().getRepository();
        if (Objects.isNull(folder) || folder.isEmpty()) {
            folder = ApplicationContextProvider.getProperty("repository.folder", "repository");
        }
        return new File(folder).getAbsoluteFile();
    }

    /**
     * The stored point of the request's source savepoint, or null.
     */
    public static PointRow getSourceSavepoint(SessionFactory<?, ?> sessionFactory) {
        return sessionFactory.getDaoFactory().getPointDao().get(ProtobufUtil.getSourceSavepoint(sessionFactory).getId());
    }

    /**
     * A new attribute of the point holding the number; the caller saves it.
     */
    public static PointAttributeRow createLongPointAttribute(SessionFactory<?, ?> sessionFactory, PointRow pointRow,
                                                             AttributeCode code, long value) {
        PointAttributeRow row = new PointAttributeRow();
        row.generateId(sessionFactory);
        row.setPointId(pointRow.getId());
        row.setCode(code);
        row.setLongValue(value);
        return row;
    }

    /**
     * A stream repository fetches the blobs of these rows ahead; blobs here are plain files, read
     * when needed.
     */
    public static void prepareBlobsForRows(SessionFactory<?, ?> sessionFactory, List<? extends Row> rows,
                                           PointRow pointRow, BlobPrefix prefix) {
        sessionFactory.debug("Blobs {} of {} rows are read from the repository folder", prefix, rows.size());
    }

    /**
     * Holds for the session the newest row per external id of the DAO's table over the point's
     * parent chain (nothing for a point without parent). Done once per table and session.
     */
    public static <T extends Row> void preparePreviousBackups(SessionFactory<?, ?> sessionFactory, PointRow pointRow,
                                                              Dao<T> dao) {
        String key = getTempKey(dao);
        if (Objects.nonNull(sessionFactory.peekCachedValue(key))) {
            return;
        }
        Map<String, T> rows = Collections.synchronizedMap(new LinkedHashMap<>());
        if (Objects.nonNull(pointRow.getParentId())) {
            PointRow parent = new PointRow();
            parent.setId(pointRow.getParentId());
            for (T row : dao.getRecursiveFull(parent, Dao.EMPTY_CRITERIA)) {
                rows.put(String.valueOf(getValue(row, IndexDefinition.INTERNAL_ID)), row);
            }
        }
        sessionFactory.debug("Previous backups hold {} rows of {}", rows.size(), key);
        sessionFactory.putCachedValue(key, rows);
    }

    /**
     * The held rows whose external id is one of these, in a list the caller may change.
     */
    public static <T extends Row> List<T> getTempLastSavepoint(SessionFactory<?, ?> sessionFactory, Dao<T> dao,
                                                               Collection<String> externalIds) {
        Set<String> wanted = new HashSet<>(externalIds);
        List<T> result = new ArrayList<>();
        Map<String, T> rows = getTempRows(sessionFactory, dao);
        synchronized (rows) {
            for (T row : rows.values()) {
                if (wanted.contains(getValue(row, IndexDefinition.EXTERNAL_ID))) {
                    result.add(row);
                }
            }
        }
        return result;
    }

    /**
     * Every row still held, in a list the caller may change.
     */
    public static <T extends Row> List<T> getTempLastSavepoint(SessionFactory<?, ?> sessionFactory, Dao<T> dao) {
        Map<String, T> rows = getTempRows(sessionFactory, dao);
        synchronized (rows) {
            return new ArrayList<>(rows.values());
        }
    }

    /**
     * Stops holding the rows with these internal ids.
     */
    public static <T extends Row> void deleteTempLastSavepoint(SessionFactory<?, ?> sessionFactory, Dao<T> dao,
                                                               Collection<String> ids) {
        getTempRows(sessionFactory, dao).keySet().removeAll(ids);
    }

    /**
     * The column of the row that carries the common index.
     */
    public static int indexOf(Row row, IndexDefinition definition) {
        IndexDefinition[] indexes = row.getCommonIndexes();
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == definition) {
                return i;
            }
        }
        throw CommonException.build("%s has no %s column", row.getClass().getSimpleName(), definition);
    }

    private static Object getValue(Row row, IndexDefinition definition) {
        return row.getGenericColumnValue(indexOf(row, definition));
    }

    /**
     * Nothing is held before preparePreviousBackups, as for a FULL backup.
     */
    private static <T extends Row> Map<String, T> getTempRows(SessionFactory<?, ?> sessionFactory, Dao<T> dao) {
        Map<String, T> rows = sessionFactory.peekCachedValue(getTempKey(dao));
        return Objects.isNull(rows) ? Collections.synchronizedMap(new LinkedHashMap<>()) : rows;
    }

    private static String getTempKey(Dao<?> dao) {
        return TEMP_LAST_SAVEPOINT + dao.getEmptyRow().getTableName();
    }
}
