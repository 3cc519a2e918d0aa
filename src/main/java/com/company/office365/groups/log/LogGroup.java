/*
 * Renders a group for the Log base by passing its id and display name to the inherited concat, as
 * a Spring component.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.gate.model.Group;

import org.springframework.stereotype.Component;

@Component
public class LogGroup extends Log<Group> {

    @Override
    public String toString(Group group) {
        return concat(group.getId(), group.getDisplayName());
    }
}
