// Stand-in for the host's row DAO base: reads and writes one row type's table in the repository's H2 database.
package com.company.core.dao;

import com.company.core.dao.model.PointRow;
import com.company.core.data.SessionFactory;
import com.company.core.jdbc.RepositoryDatabase;
import com.company.core.util.RepositoryUtil;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.exception.CommonException;
import com.company.product.row.AbstractRow;
import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;
import com.company.product.util.RowUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import org.springframework.core.ResolvableType;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * The row type is the subclass's type argument. Its table is created when the DAO gets its session,
 * so SQL written by hand against it finds the table.
 */
public abstract class AbstractDao<T extends Row> extends BaseDao implements Dao<T> {

    private final Class<?> rowClass;

    /**
     * @param pathScriptFolder the folder of the DAO's SQL scripts; this stand-in builds its SQL
     *                         from the row metadata and reads no scripts
     */
    protected AbstractDao(String pathScriptFolder) {
        this.rowClass = ResolvableType.forClass(getClass()).as(AbstractDao.class).getGeneric(0).resolve();
    }

    @Override
    public void setSessionFactory(SessionFactory<?, ?> sessionFactory) {
        super.setSessionFactory(sessionFactory);
        if (Objects.nonNull(sessionFactory)) {
            template();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getEmptyRow() {
        try {
            return (T) rowClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException ex) {
            throw CommonException.build(ex, "Can't create a row of %s", getClass().getName());
        }
    }

    @Override
    public T get(T filter) {
        List<T> rows = getRows(filter, EMPTY_CRITERIA);
        return rows.isEmpty() ? null : rows.getFirst();
    }

    @Override
    public List<T> getRows(T filter) {
        return getRows(filter, EMPTY_CRITERIA);
    }

    @Override
    public List<T> getRows(T filter, DaoCriteria.Builder criteria) {
        return getRows(filter, criteria.build());
    }

    @Override
    public List<T> getRows(T filter, DaoCriteria criteria) {
        return template().query(RowUtils.createSelect(filter, criteria), RowUtils.mapSqlParameters(filter),
                RowUtils.createMapper(getEmptyRow()));
    }

    @Override
    public void save(T row) {
        template().update(getMergeSql(row), getSaveParameters(row));
    }

    @Override
    public int saveTotal(Collection<T> rows) {
        if (rows.isEmpty()) {
            return 0;
        }
        List<SqlParameterSource> params = new ArrayList<>();
        for (T row : rows) {
            params.add(getSaveParameters(row));
        }
        template().batchUpdate(getMergeSql(rows.iterator().next()), params.toArray(new SqlParameterSource[0]));
        return rows.size();
    }

    /**
     * The largest internal id per item (see {@link #getItemIndexes}) among the rows of the point
     * and its ancestors, then those rows read with the criteria.
     */
    @Override
    public List<T> getRecursiveFull(PointRow pointRow, DaoCriteria criteria) {
        T filter = getEmptyRow();
        int internalId = RepositoryUtil.indexOf(filter, IndexDefinition.INTERNAL_ID);
        int pointId = RepositoryUtil.indexOf(filter, IndexDefinition.POINT_ID);
        filter.setColumnValue(pointId,
                getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));
        String query = RowUtils.createSelect(filter, DaoCriteria.newBuilder()
                .setMaxColumns(RowUtils.buildColumns(filter, internalId))
                .setFilterColumns(RowUtils.buildColumns(filter, pointId))
                .setGroupColumns(RowUtils.buildColumns(filter, getItemIndexes(filter)))
                .setOrderColumns(RowUtils.buildColumns(filter)));
        List<String> ids = getSessionFactory().getDaoFactory().getSystemDao()
                .queryList(query, RowUtils.mapSqlParameters(filter), String.class);
        if (ids.isEmpty()) {
            return Collections.emptyList();
        }
        T idFilter = getEmptyRow();
        idFilter.setColumnValue(internalId, ids);
        return getRows(idFilter, criteria);
    }

    /**
     * The columns that name one item of the table; its newest row per distinct value of them is
     * the item's current version. The external id by default.
     */
    protected int[] getItemIndexes(T row) {
        return new int[]{RepositoryUtil.indexOf(row, IndexDefinition.EXTERNAL_ID)};
    }

    @Override
    public List<T> getTempLastSavepoint(Collection<String> externalIds) {
        return RepositoryUtil.getTempLastSavepoint(getSessionFactory(), this, externalIds);
    }

    @Override
    public List<T> getTempLastSavepoint() {
        return RepositoryUtil.getTempLastSavepoint(getSessionFactory(), this);
    }

    @Override
    public void deleteTempLastSavepoint(Collection<String> ids) {
        RepositoryUtil.deleteTempLastSavepoint(getSessionFactory(), this, ids);
    }

    /**
     * The template of the session's repository, with this DAO's table in place.
     */
    protected NamedParameterJdbcTemplate template() {
        RepositoryDatabase database = RepositoryDatabase.of(getSessionFactory());
        database.ensureTable(getEmptyRow());
        return database.getTemplate();
    }

    /**
     * Inserts a row, or replaces the one with the same primary key.
     */
    private static String getMergeSql(Row row) {
        String[] names = row.getColumnNames();
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner values = new StringJoiner(", ");
        for (String name : names) {
            columns.add("\"" + name + "\"");
            values.add(":" + name);
        }
        StringJoiner key = new StringJoiner(", ");
        for (int index : row.getPrimaryIndexes()) {
            key.add("\"" + names[index] + "\"");
        }
        String table = "\"" + row.getTableName() + "\" (" + columns + ")";
        return key.length() == 0
                ? "INSERT INTO " + table + " VALUES (" + values + ")"
                : "MERGE INTO " + table + " KEY (" + key + ") VALUES (" + values + ")";
    }

    /**
     * Gives the row an id when it has none, and maps every column.
     */
    private SqlParameterSource getSaveParameters(T row) {
        int[] key = row.getPrimaryIndexes();
        if (key.length > 0 && Objects.isNull(row.getGenericColumnValue(key[0]))) {
            ((AbstractRow) row).generateId(getSessionFactory());
        }
        return RowUtils.mapSqlParameters(row);
    }
}
