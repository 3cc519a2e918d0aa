/*
 * Deprecated attachment DAO whose only logic of its own is getRows(postIds). It filters the post
 * id column by the whole collection and reads the matches through the inherited getRows.
 */
package com.company.office365.groups.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.office365.groups.dao.PostAttachmentDao;
import com.company.office365.groups.dao.model.PostAttachmentRow;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PostAttachmentDaoImpl extends AbstractDao<PostAttachmentRow> implements PostAttachmentDao {
    private static final String PATH_SCRIPT_FOLDER = "com/company/office365/group/script/attachment/%s";

    public PostAttachmentDaoImpl() {
        super(PATH_SCRIPT_FOLDER);
    }

    @Override
    public List<PostAttachmentRow> getRows(Collection<String> postIds) {
        // An empty collection returns an empty list without running a query, so the filter never
        // receives an empty list; a null collection throws NullPointerException here.
        if (postIds.isEmpty()) {
            return Collections.emptyList();
        }
        PostAttachmentRow filter = new PostAttachmentRow();
        filter.setColumnValue(PostAttachmentRow.POST_ID_COLUMN_NAME, postIds);
        return getRows(filter);
    }
}
