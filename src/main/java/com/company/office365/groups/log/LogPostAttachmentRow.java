/*
 * Renders a stored post attachment row for the Log base by passing its id and external id to the
 * inherited concat, as a Spring component.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.dao.model.PostAttachmentRow;

import org.springframework.stereotype.Component;

@Component
public class LogPostAttachmentRow extends Log<PostAttachmentRow> {

    @Override
    public String toString(PostAttachmentRow postAttachmentRow) {
        return concat(postAttachmentRow.getId(), postAttachmentRow.getExternalId());
    }
}
