package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.groups.dao.PlanDao;
import com.company.office365.groups.dao.model.PlanRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.util.RowUtils;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PlanDaoImpl extends AbstractDao<PlanRow> implements PlanDao {
    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/groups/script/plan/%s";

    public PlanDaoImpl() {
        super(PATH_SCRIPT_FOLDER);
    }


    @Override
    public List<PlanRow> getRecursive(PlanRow row, DaoCriteria.Builder daoCriteria) {
        var params = RowUtils.mapSqlParameters(row);
        row.setColumnValue(0, Collections.emptyList());
        String query = RowUtils.createSelect(row, daoCriteria
                .setFilterColumns(RowUtils.buildColumns(row, 0, 8))
                .setOrder(Ordering.ASC)
        );

        var dao = getSessionFactory().getDaoFactory().getSystemDao();
        // Column 5 goes in as the second filter column of the subquery, next to column 6.
        return dao.query(getRecursive(query, row, 5), params, RowUtils.createMapper(getEmptyRow()));
    }

    /**
     * Builds the subquery taking the largest column-0 value per column 1, filtered on column 6 and
     * the diff column.
     */
    private String getRecursive(String query, PlanRow row, int diff) {
        String newQuery = RowUtils.createSelect(row, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(row, 6, diff))
                .setGroupColumns(RowUtils.buildColumns(row, 1))
                .setMaxColumns(RowUtils.buildColumns(row, 0))
                .setOrderColumns(RowUtils.buildColumns(row)));
        // Drops the last character before splicing; an empty select throws
        // StringIndexOutOfBoundsException.
        newQuery = newQuery.substring(0, newQuery.length() - 1);
        // Replaces every :PlanId; the query is unchanged when the placeholder is absent.
        return query.replace(":PlanId", newQuery);
    }
}
