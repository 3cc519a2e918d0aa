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
        var params = RowUtils.mapSqlParameters(row);
        row.setColumnValue(0, Collections.emptyList());
        String query = RowUtils.createSelect(row, daoCriteria
                .setFilterColumns(RowUtils.buildColumns(row, 0, 12))
                .setOrder(Ordering.ASC)
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        // Column 8 goes in as the second filter column of the subquery, next to column 10.
        return dao.query(getRecursive(query, row, 8), params, RowUtils.createMapper(getEmptyRow()));
    }

    /**
     * Builds the subquery taking the largest column-0 value per column 1, filtered on column 10
     * and the diff column.
     */
    private String getRecursive(String query, TaskRow row, int diff) {
        String newQuery = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(row, 10, diff))
                .setGroupColumns(RowUtils.buildColumns(row, 1))
                .setMaxColumns(RowUtils.buildColumns(row, 0))
                .setOrderColumns(RowUtils.buildColumns(row)));
        // Drops the last character before splicing; an empty select throws
        // StringIndexOutOfBoundsException.
        newQuery = newQuery.substring(0, newQuery.length() - 1);
        // Replaces every :TaskId; the query is unchanged when the placeholder is absent.
        return query.replace(":TaskId", newQuery);
    }
}
