/*
 * Task-row DAO contract: get(String) wraps the id in a new row for the inherited row-based get,
 * and TaskDaoImpl supplies getRecursive.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.outlook.dao.OutlookDao;
import com.company.product.dao.data.DaoCriteria;

import java.util.List;

public interface TaskDao extends OutlookDao<TaskRow> {
    default TaskRow get(String id) {
        TaskRow row = new TaskRow();
        row.setId(id);
        return get(row);
    }

    List<TaskRow> getRecursive(TaskRow row, DaoCriteria.Builder daoCriteria);
}
