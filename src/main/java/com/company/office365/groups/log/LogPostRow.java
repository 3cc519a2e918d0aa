/*
 * Renders a stored post row for the Log base by passing its id and external id to the inherited
 * concat, as a Spring component.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.dao.model.PostRow;

import org.springframework.stereotype.Component;

@Component
public class LogPostRow extends Log<PostRow> {

    @Override
    public String toString(PostRow postRow) {
        return concat(postRow.getId(), postRow.getExternalId());
    }
}
