/*
 * Adds an id-only bucket lookup that wraps the id in a new row for the inherited row-based get.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.model.BucketRow;
import com.company.office365.outlook.dao.OutlookDao;

public interface BucketDao extends OutlookDao<BucketRow> {
    default BucketRow get(String id) {
        BucketRow row = new BucketRow();
        row.setId(id);
        return get(row);
    }
}
