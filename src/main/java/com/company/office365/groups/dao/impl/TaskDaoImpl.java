/*
 * Lists tasks through a nested select. The outer select filters on the id and status columns. Its
 * :TaskId placeholder is replaced by a subquery that takes the largest id per external id under
 * the point id and plan id. Both selects are built from the same row, so one parameter source
 * binds them both.
 */
package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.groups.dao.TaskDao;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.util.RowUtils;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class TaskDaoImpl extends AbstractDao<TaskRow> implements TaskDao {
    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/groups/script/task/%s";

    public TaskDaoImpl() {
        super(PATH_SCRIPT_FOLDER);
    }

    @Override
    public List<TaskRow> getRecursive(TaskRow row, DaoCriteria.Builder daoCriteria) {
        // Parameters are mapped before the id column changes, so they keep the caller's values;
        // the caller's row is left holding an empty id list.
        var params = RowUtils.mapSqlParameters(row);
        row.setColumnValue(TaskRow.ID_INDEX, Collections.emptyList());
        String query = RowUtils.createSelect(row, daoCriteria
                .setFilterColumns(RowUtils.buildColumns(row, TaskRow.ID_INDEX, TaskRow.STATUS_INDEX))
                .setOrder(Ordering.ASC)
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        // The plan id goes in as the second filter column of the subquery, next to the point id.
        return dao.query(getRecursive(query, row, TaskRow.PLAN_ID_INDEX), params, RowUtils.createMapper(getEmptyRow()));
    }

    /**
     * Builds the subquery taking the largest id per external id, filtered on the point id and the
     * parent id column.
     */
    private String getRecursive(String query, TaskRow row, int parentIdIndex) {
        String newQuery = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(row, TaskRow.POINT_ID_INDEX, parentIdIndex))
                .setGroupColumns(RowUtils.buildColumns(row, TaskRow.EXTERNAL_ID_INDEX))
                .setMaxColumns(RowUtils.buildColumns(row, TaskRow.ID_INDEX))
                .setOrderColumns(RowUtils.buildColumns(row)));
        // Drops the last character of the generated select before the text goes inside the outer
        // query.
        newQuery = newQuery.substring(0, newQuery.length() - 1);
        // String.replace swaps every :TaskId occurrence, and a query without one comes back
        // unchanged.
        return query.replace(":TaskId", newQuery);
    }
}
