// Stand-in for the host's retention helpers: when a point is removed, the point built on it takes over its rows.
package com.company.core.util;

import com.company.core.BlobCleanup;
import com.company.core.dao.Dao;
import com.company.core.dao.FileDao;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.core.data.SessionFactory;
import com.company.core.jdbc.RepositoryDatabase;
import com.company.product.exception.CommonException;
import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public final class RetentionUtil {

    private RetentionUtil() {
    }

    /**
     * Moves every row of the class, and its blobs, from one point to the other: the point column
     * (pointIndex) of the rows whose id column is idIndex.
     */
    public static <R extends Row> void moveItems(SessionFactory<?, ?> sessionFactory, PointRow from, PointRow to,
                                                 Class<R> rowClass, int idIndex, int pointIndex) {
        Row row = newRow(rowClass);
        RepositoryDatabase database = RepositoryDatabase.of(sessionFactory);
        database.ensureTable(row);
        String table = "\"" + row.getTableName() + "\"";
        String pointColumn = "\"" + row.getColumnNames()[pointIndex] + "\"";
        MapSqlParameterSource params = new MapSqlParameterSource("from", from.getId()).addValue("to", to.getId());
        List<String> ids = database.getTemplate().queryForList("SELECT \"" + row.getColumnNames()[idIndex] + "\" FROM "
                + table + " WHERE " + pointColumn + " = :from", params, String.class);
        database.getTemplate().update("UPDATE " + table + " SET " + pointColumn + " = :to WHERE " + pointColumn + " = :from", params);
        FileDao fileDao = sessionFactory.getDaoFactory().getFileDao();
        for (String id : ids) {
            fileDao.move(from.getId(), to.getId(), id);
        }
        sessionFactory.debug("Moved {} rows of {} from point {} to {}", ids.size(), row.getTableName(), from.getId(), to.getId());
    }

    /**
     * Keeps, per external id, the newest row (largest id) of the point that is deleted and the
     * newest that is not (statusIndex tells them apart), so the point shows what it showed before
     * the merge, and removes the other rows and their blobs.
     */
    public static <R extends Row> void cleanupDuplicatedRows(SessionFactory<?, ?> sessionFactory, PointRow pointRow,
                                                             Dao<R> dao, Class<R> rowClass, int idIndex, int pointIndex,
                                                             int statusIndex) {
        Row row = newRow(rowClass);
        RepositoryDatabase database = RepositoryDatabase.of(sessionFactory);
        database.ensureTable(row);
        String[] names = row.getColumnNames();
        String table = "\"" + row.getTableName() + "\"";
        String id = "\"" + names[idIndex] + "\"";
        String point = "\"" + names[pointIndex] + "\"";
        String externalId = "\"" + names[RepositoryUtil.indexOf(row, IndexDefinition.EXTERNAL_ID)] + "\"";
        String deleted = "CASE WHEN \"" + names[statusIndex] + "\" = :deleted THEN 1 ELSE 0 END";
        int removed = database.getTemplate().update("DELETE FROM " + table + " WHERE " + point + " = :point AND "
                + externalId + " IS NOT NULL AND " + id + " NOT IN (SELECT MAX(" + id + ") FROM " + table + " WHERE "
                + point + " = :point GROUP BY " + externalId + ", " + deleted + ")",
                new MapSqlParameterSource("point", pointRow.getId()).addValue("deleted", Status.DELETE.getCode()));
        if (removed > 0) {
            BlobCleanup.cleanup(sessionFactory, sessionFactory.getDaoFactory().getFileDao().getPointFolder(pointRow.getId()));
        }
        sessionFactory.debug("Removed {} older rows of {} in point {}", removed, row.getTableName(), pointRow.getId());
    }

    private static Row newRow(Class<? extends Row> rowClass) {
        try {
            return rowClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw CommonException.build(ex, "Can't create a row of %s", rowClass.getName());
        }
    }
}
