// Stand-in for the sibling Outlook module's mailbox folder DAO.
package com.company.office365.outlook.dao;

import com.company.office365.outlook.dao.model.FolderRow;
import com.company.product.dao.data.DaoCriteria;

import java.util.List;

public interface FolderDao extends OutlookDao<FolderRow> {

    /**
     * The row with this internal id, or null.
     */
    default FolderRow get(String id) {
        FolderRow row = new FolderRow();
        row.setId(id);
        return get(row);
    }

    /**
     * The newest version of each folder of the point chain (column 7 of the filter) that matches
     * the filter's other columns (parent in column 6, status in column 9); it changes column 0 of
     * the filter.
     */
    List<FolderRow> getRecursiveByParent(FolderRow filter, DaoCriteria.Builder criteria);
}
