// Stand-in for the sibling Outlook module's mailbox folder DAO over the repository database.
package com.company.office365.outlook.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.outlook.dao.FolderDao;
import com.company.office365.outlook.dao.model.FolderRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.util.RowUtils;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class FolderDaoImpl extends AbstractDao<FolderRow> implements FolderDao {

    public FolderDaoImpl() {
        super("com/company/office365/outlook/script/folder/%s");
    }

    @Override
    public List<FolderRow> getRecursiveByParent(FolderRow filter, DaoCriteria.Builder criteria) {
        var params = RowUtils.mapSqlParameters(filter);
        filter.setColumnValue(0, Collections.emptyList());
        // Filters the newest versions on parent and status, ordered by display name.
        String query = RowUtils.createSelect(filter, criteria
                .setFilterColumns(RowUtils.buildColumns(filter, 0, 6, 9))
                .setOrderColumns(RowUtils.buildColumns(FolderRow.class, 2))
                .setOrder(Ordering.ASC));
        // The newest version of each folder: the largest id per external id among the points.
        String newest = RowUtils.createSelect(filter, DaoCriteria.newBuilder()
                .setFilterColumns(RowUtils.buildColumns(filter, 7))
                .setGroupColumns(RowUtils.buildColumns(filter, 1))
                .setMaxColumns(RowUtils.buildColumns(filter, 0))
                .setOrderColumns(RowUtils.buildColumns(filter)));
        query = query.replace(":FolderId", newest.substring(0, newest.length() - 1));
        return getSessionFactory().getDaoFactory().getSystemDao()
                .query(query, params, RowUtils.createMapper(getEmptyRow()));
    }
}
