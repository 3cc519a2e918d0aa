// Stand-in for the host's generic row DAO: the members called on every row type's DAO.
package com.company.core.dao;

import com.company.core.dao.model.PointRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.row.Row;

import java.util.Collection;
import java.util.List;

public interface Dao<T extends Row> {

    /**
     * No paging, grouping or ordering beyond the defaults.
     */
    DaoCriteria EMPTY_CRITERIA = DaoCriteria.newBuilder().build();

    /**
     * A new row of this DAO's type with no value set.
     */
    T getEmptyRow();

    /**
     * The first row matching the filter's set columns, or null.
     */
    T get(T filter);

    List<T> getRows(T filter);

    List<T> getRows(T filter, DaoCriteria criteria);

    List<T> getRows(T filter, DaoCriteria.Builder criteria);

    /**
     * Inserts the row, or updates the stored row with its primary key; a row without an id gets
     * one first.
     */
    void save(T row);

    /**
     * Saves every row as {@link #save} does and returns how many were saved.
     */
    int saveTotal(Collection<T> rows);

    /**
     * The newest row per external id over the point and its ancestors, read with the criteria.
     */
    List<T> getRecursiveFull(PointRow pointRow, DaoCriteria criteria);

    /**
     * The rows of the previous point chain, held for the session by
     * {@code RepositoryUtil.preparePreviousBackups}, whose external id is one of these.
     */
    List<T> getTempLastSavepoint(Collection<String> externalIds);

    /**
     * Every row of the previous point chain still held for the session.
     */
    List<T> getTempLastSavepoint();

    /**
     * Drops the held rows with these ids; what is held at the end was not seen again.
     */
    void deleteTempLastSavepoint(Collection<String> ids);
}
