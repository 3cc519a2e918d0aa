/*
 * Renders a stored bucket row for the Log base by passing its id, external id and name to the
 * inherited concat.
 */
package com.company.office365.groups.log;

import com.company.core.log.Log;
import com.company.office365.groups.dao.model.BucketRow;

import org.springframework.stereotype.Component;

@Component
public class LogBucketRow extends Log<BucketRow> {

    @Override
    public String toString(BucketRow bucketRow) {
        return concat(bucketRow.getId(), bucketRow.getExternalId(), bucketRow.getName());
    }
}
