/*
 * Deprecated post DAO contract: an id-only get, plus a count and a list of recursive posts that
 * PostDaoImpl builds over the same subquery.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.model.PostRow;
import com.company.office365.outlook.dao.OutlookDao;
import com.company.product.dao.data.DaoCriteria;

import java.util.List;

@Deprecated
public interface PostDao extends OutlookDao<PostRow> {

    /**
     * Script folder pattern that PostDaoImpl passes to its superclass constructor.
     */
    String PATH_SCRIPT_FOLDER = "com/company/office365/groups/script/post/%s";

    default PostRow get(String id) {
        PostRow row = new PostRow();
        row.setId(id);
        return get(row);
    }

    long getRecursiveCount(PostRow row);

    List<PostRow> getRecursive(PostRow row, DaoCriteria.Builder daoCriteria);
}
