/*
 * Renders a bucket for the Log base by passing its id and name to the inherited concat, as a
 * Spring component.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.gate.model.Bucket;

import org.springframework.stereotype.Component;

@Component
public class LogBucket extends Log<Bucket> {

    @Override
    public String toString(Bucket bucket) {
        return concat(bucket.getId(), bucket.getName());
    }
}
