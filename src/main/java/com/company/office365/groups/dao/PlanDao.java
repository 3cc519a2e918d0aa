/*
 * Plan-row DAO contract: get(String) wraps the id in a new row for the inherited row-based get,
 * and PlanDaoImpl supplies getRecursive.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.model.PlanRow;
import com.company.office365.outlook.dao.OutlookDao;
import com.company.product.dao.data.DaoCriteria;

import java.util.List;

public interface PlanDao extends OutlookDao<PlanRow> {
    default PlanRow get(String id) {
        PlanRow row = new PlanRow();
        row.setId(id);
        return get(row);
    }

    List<PlanRow> getRecursive(PlanRow row, DaoCriteria.Builder daoCriteria);
}
