/*
 * Group-row DAO contract: get(String) wraps the id in a new row for the inherited row-based get,
 * and GroupDaoImp implements getRecursive.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.model.GroupRow;
import com.company.office365.outlook.dao.OutlookDao;
import com.company.product.dao.data.DaoCriteria;

import java.util.List;

public interface GroupDao extends OutlookDao<GroupRow> {
    default GroupRow get(String id) {
        GroupRow row = new GroupRow();
        row.setId(id);
        return get(row);
    }

    List<GroupRow> getRecursive(GroupRow row, DaoCriteria.Builder daoCriteria);
}
