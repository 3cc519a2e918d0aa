/*
 * Renders a stored group row for the Log base by passing its id, external id and display name to
 * the inherited concat.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.dao.model.GroupRow;

import org.springframework.stereotype.Component;

@Component
public class LogGroupRow extends Log<GroupRow> {

    @Override
    public String toString(GroupRow groupRow) {
        return concat(groupRow.getId(), groupRow.getExternalId(), groupRow.getDisplayName());
    }
}
