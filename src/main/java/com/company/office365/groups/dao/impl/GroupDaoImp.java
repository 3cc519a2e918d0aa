package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.core.dao.model.PointRow;
import com.company.office365.groups.dao.GroupDao;
import com.company.office365.groups.dao.model.GroupRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.util.RowUtils;

import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Component;

@Component
public class GroupDaoImp extends AbstractDao<GroupRow> implements GroupDao {
    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/groups/script/group/%s";

    public GroupDaoImp() {
        super(PATH_SCRIPT_FOLDER);
    }

    /**
     * Returns groups by the ids taken from rows whose point id is the point's or one of its
     * parents', read with criteria.
     */
    @Override
    public List<GroupRow> getRecursiveFull(PointRow pointRow, DaoCriteria criteria) {
        GroupRow filter = new GroupRow();
        // The point id column is filtered by the point's own id and the ids of all its ancestors.
        filter.setColumnValue(GroupRow.POINT_ID_INDEX, getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(pointRow.getId()));

        // Takes the largest id for each external id, so each group yields one id.
        String query = RowUtils.createSelect(filter, DaoCriteria.newBuilder()
                .setMaxColumns(RowUtils.buildColumns(GroupRow.class, GroupRow.ID_INDEX))
                .setFilterColumns(RowUtils.buildColumns(GroupRow.class, GroupRow.POINT_ID_INDEX))
                .setGroupColumns(RowUtils.buildColumns(GroupRow.class, GroupRow.EXTERNAL_ID_INDEX))
                .setOrderColumns(RowUtils.buildColumns(GroupRow.class)));

        MapSqlParameterSource params = RowUtils.mapSqlParameters(filter);
        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        List<String> allGroupIds = dao.queryList(
                query, params, String.class);

        // Returns early, so the id column is never filtered by an empty id list.
        if (allGroupIds.isEmpty()) {
            return Collections.emptyList();
        }

        GroupRow groupFilter = new GroupRow();
        groupFilter.setColumnValue(GroupRow.ID_INDEX, allGroupIds);
        return getRows(groupFilter, criteria);
    }

    @Override
    public List<GroupRow> getRecursive(GroupRow row, DaoCriteria.Builder daoCriteria) {
        var params = RowUtils.mapSqlParameters(row);
        row.setColumnValue(GroupRow.ID_INDEX, Collections.emptyList());
        // Filters on the id and status columns, newest first by created time, through the
        // caller's builder.
        String query = RowUtils.createSelect(row, daoCriteria
                .setFilterColumns(RowUtils.buildColumns(row, GroupRow.ID_INDEX, GroupRow.STATUS_INDEX))
                .setOrderColumns(RowUtils.buildColumns(GroupRow.class, GroupRow.CREATED_INDEX))
                .setOrder(Ordering.DESC)
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();

        return dao.query(getRecursive(row, query), params, RowUtils.createMapper(getEmptyRow()));
    }

    /**
     * Builds the subquery taking the largest id per external id, filtered on the point id.
     */
    private String getRecursive(GroupRow row, String query) {
        String newQuery = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(row, GroupRow.POINT_ID_INDEX))
                .setGroupColumns(RowUtils.buildColumns(row, GroupRow.EXTERNAL_ID_INDEX))
                .setMaxColumns(RowUtils.buildColumns(row, GroupRow.ID_INDEX))
                .setOrderColumns(RowUtils.buildColumns(row)));
        // Drops the last character of the generated select before splicing; an empty result throws
        // StringIndexOutOfBoundsException.
        newQuery = newQuery.substring(0, newQuery.length() - 1);
        // Every :GroupId in the outer query is replaced; without that placeholder the query comes
        // back unchanged.
        return query.replace(":GroupId", newQuery);
    }
}
