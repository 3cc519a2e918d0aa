// Stand-in for the sibling Outlook module's DAO of point-versioned rows: adds a text search.
package com.company.office365.outlook.dao;

import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.Status;
import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public interface OutlookDao<T extends Row> extends BaseOutlookDao<T> {

    /**
     * The newest version of each item of the point chain that is not deleted and whose column
     * contains the pattern, ignoring case.
     */
    default List<T> search(PointRow point, String column, String pattern) {
        List<T> rows = getRecursiveFull(point, EMPTY_CRITERIA);
        rows.removeIf(row -> {
            int columnIndex = Arrays.asList(row.getColumnNames()).indexOf(column);
            int statusIndex = Arrays.asList(row.getCommonIndexes()).indexOf(IndexDefinition.STATUS);
            return columnIndex < 0
                    || (statusIndex >= 0 && Objects.equals(Status.DELETE, row.getGenericColumnValue(statusIndex)))
                    || !StringUtils.containsIgnoreCase(Objects.toString(row.getGenericColumnValue(columnIndex), null), pattern);
        });
        return rows;
    }
}
