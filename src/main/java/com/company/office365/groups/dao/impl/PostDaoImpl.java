package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.groups.dao.PostDao;
import com.company.office365.groups.dao.model.PostRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.util.ArrayUtils;
import com.company.product.util.RowUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PostDaoImpl extends AbstractDao<PostRow> implements PostDao {

    public PostDaoImpl() {
        super(PostDao.PATH_SCRIPT_FOLDER);
    }

    @Override
    public long getRecursiveCount(PostRow row) {
        var params = RowUtils.mapSqlParameters(row);
        row.setColumnValue(0, Collections.emptyList());
        // Counts column 0 under the same filter on columns 0 and 18 that getRecursive uses.
        String query = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setOrderColumns(RowUtils.buildColumns(PostRow.class))
                .setCountColumns(RowUtils.buildColumns(PostRow.class, 0))
                .setFilterColumns(RowUtils.buildColumns(row, 0, 18))
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        // Runs the same :PostId subquery splice as getRecursive, so the count and the list stay in
        // step.
        return dao.singleQuery(getRecursive(query, row), params, long.class);
    }

    @Override
    public List<PostRow> getRecursive(PostRow row, DaoCriteria.Builder daoCriteria) {
        var params = RowUtils.mapSqlParameters(row);

        row.setColumnValue(0, Collections.emptyList());
        // Filters on columns 0 and 18, newest first by column 8, through the caller's builder.
        String query = RowUtils.createSelect(row, daoCriteria
                .setFilterColumns(RowUtils.buildColumns(row, 0, 18))
                .setOrderColumns(RowUtils.buildColumns(PostRow.class, 8))
                .setOrder(Ordering.DESC)
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        return dao.query(getRecursive(query, row), params, RowUtils.createMapper(getEmptyRow()));
    }

    /**
     * Builds the subquery taking the largest column-0 value per column 1, filtered on column 16. A
     * post deleted in the chain thus yields its DELETE row, which the outer filter on column 18
     * drops.
     */
    private String getRecursive(String query, PostRow row) {
        List<Integer> columns = new ArrayList<>();
        columns.add(16);
        String newQuery = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(row, ArrayUtils.toPrimitive(columns.toArray(new Integer[0]))))
                .setGroupColumns(RowUtils.buildColumns(row, 1))
                .setMaxColumns(RowUtils.buildColumns(row, 0))
                .setOrderColumns(RowUtils.buildColumns(row)));
        // Drops the last character before splicing; an empty select throws
        // StringIndexOutOfBoundsException.
        newQuery = newQuery.substring(0, newQuery.length() - 1);
        // Replaces every :PostId; the query is unchanged when the placeholder is absent.
        return query.replace(":PostId", newQuery);
    }
}
