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
     * Returns groups by column 0 ids taken from rows whose column 15 matches the point's parent
     * ids, read with queryParams.
     */
    @Override
    public List<GroupRow> getRecursiveFull(PointRow filterRow, DaoCriteria queryParams) {
        GroupRow filter = new GroupRow();
        // Column 15 is filtered by the whole list of parent ids, not by the point's own id.
        filter.setColumnValue(15, getSessionFactory().getDaoFactory().getPointDao().getAllParentIds(filterRow.getId()));

        // Takes the largest column-0 value for each column-1 value, so each column-1 group yields
        // one id.
        String query = RowUtils.createSelect(filter, DaoCriteria.newBuilder()
                .setMaxColumns(RowUtils.buildColumns(GroupRow.class, 0))
                .setFilterColumns(RowUtils.buildColumns(GroupRow.class, 15))
                .setGroupColumns(RowUtils.buildColumns(GroupRow.class, 1))
                .setOrderColumns(RowUtils.buildColumns(GroupRow.class)));

        MapSqlParameterSource params = RowUtils.mapSqlParameters(filter);
        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        List<String> allGroupIds = dao.queryList(
                query, params, String.class);

        // Returns early, so column 0 is never filtered by an empty id list.
        if (allGroupIds.isEmpty()) {
            return Collections.emptyList();
        }

        GroupRow groupFilter = new GroupRow();
        groupFilter.setColumnValue(0, allGroupIds);
        return getRows(groupFilter, queryParams);
    }

    @Override
    public List<GroupRow> getRecursive(GroupRow row, DaoCriteria.Builder daoCriteria) {
        var params = RowUtils.mapSqlParameters(row);
        row.setColumnValue(0, Collections.emptyList());
        // Filters on columns 0 and 17, newest first by column 6, through the caller's builder.
        String query = RowUtils.createSelect(row, daoCriteria
                .setFilterColumns(RowUtils.buildColumns(row, 0, 17))
                .setOrderColumns(RowUtils.buildColumns(GroupRow.class, 6))
                .setOrder(Ordering.DESC)
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();

        return dao.query(getRecursive(row, query), params, RowUtils.createMapper(getEmptyRow()));
    }

    /**
     * Builds the subquery taking the largest column-0 value per column 1, filtered on column 15.
     */
    private String getRecursive(GroupRow row, String query) {
        String newQuery = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(row, 15))
                .setGroupColumns(RowUtils.buildColumns(row, 1))
                .setMaxColumns(RowUtils.buildColumns(row, 0))
                .setOrderColumns(RowUtils.buildColumns(row)));
        // Drops the last character of the generated select before splicing; an empty result throws
        // StringIndexOutOfBoundsException.
        newQuery = newQuery.substring(0, newQuery.length() - 1);
        // Every :GroupId in the outer query is replaced; without that placeholder the query comes
        // back unchanged.
        return query.replace(":GroupId", newQuery);
    }
}
