/*
 * Deprecated attachment DAO contract on BaseOutlookDao: get(String) wraps the id in a new row for
 * the row-based get, and getRows fetches attachments by post ids.
 */
package com.company.office365.groups.dao;

import com.company.office365.groups.dao.model.PostAttachmentRow;
import com.company.office365.outlook.dao.BaseOutlookDao;

import java.util.Collection;
import java.util.List;

@Deprecated
public interface PostAttachmentDao extends BaseOutlookDao<PostAttachmentRow> {
    default PostAttachmentRow get(String id) {
        PostAttachmentRow row = new PostAttachmentRow();
        row.setId(id);
        return get(row);
    }

    List<PostAttachmentRow> getRows(Collection<String> postIds);

}
