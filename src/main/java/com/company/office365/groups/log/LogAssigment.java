/*
 * Gives the shared Log base an assignment's text form, which is its id alone, as a Spring
 * component.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.gate.model.Assigment;

import org.springframework.stereotype.Component;

@Component
public class LogAssigment extends Log<Assigment> {

    @Override
    public String toString(Assigment assigment) {
        return assigment.getId();
    }
}
