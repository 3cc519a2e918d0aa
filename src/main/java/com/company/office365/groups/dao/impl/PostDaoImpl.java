package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.groups.dao.PostDao;
import com.company.office365.groups.dao.model.PostRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.util.RowUtils;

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
        row.setColumnValue(PostRow.ID_INDEX, Collections.emptyList());
        // Counts ids under the same filter on the id and status columns that getRecursive uses.
        String query = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setOrderColumns(RowUtils.buildColumns(PostRow.class))
                .setCountColumns(RowUtils.buildColumns(PostRow.class, PostRow.ID_INDEX))
                .setFilterColumns(RowUtils.buildColumns(row, PostRow.ID_INDEX, PostRow.STATUS_INDEX))
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        // Runs the same :PostId subquery splice as getRecursive, so the count and the list stay in
        // step.
        return dao.singleQuery(getRecursive(query, row), params, long.class);
    }

    @Override
    public List<PostRow> getRecursive(PostRow row, DaoCriteria.Builder daoCriteria) {
        var params = RowUtils.mapSqlParameters(row);

        row.setColumnValue(PostRow.ID_INDEX, Collections.emptyList());
        // Filters on the id and status columns, newest first by modified time, through the
        // caller's builder.
        String query = RowUtils.createSelect(row, daoCriteria
                .setFilterColumns(RowUtils.buildColumns(row, PostRow.ID_INDEX, PostRow.STATUS_INDEX))
                .setOrderColumns(RowUtils.buildColumns(PostRow.class, PostRow.MODIFIED_INDEX))
                .setOrder(Ordering.DESC)
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        return dao.query(getRecursive(query, row), params, RowUtils.createMapper(getEmptyRow()));
    }

    /**
     * Builds the subquery taking the largest id per external id, filtered on the point id. A post
     * deleted in the chain thus yields its DELETE row, which the outer filter on the status
     * drops.
     */
    private String getRecursive(String query, PostRow row) {
        String newQuery = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(row, PostRow.POINT_ID_INDEX))
                .setGroupColumns(RowUtils.buildColumns(row, PostRow.EXTERNAL_ID_INDEX))
                .setMaxColumns(RowUtils.buildColumns(row, PostRow.ID_INDEX))
                .setOrderColumns(RowUtils.buildColumns(row)));
        // Drops the last character before splicing; an empty select throws
        // StringIndexOutOfBoundsException.
        newQuery = newQuery.substring(0, newQuery.length() - 1);
        // Replaces every :PostId; the query is unchanged when the placeholder is absent.
        return query.replace(":PostId", newQuery);
    }
}
