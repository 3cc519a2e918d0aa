/*
 * Gate interface for Bucket items, with one path constant, "buckets".
 */
package com.company.office365.groups.gate;

import com.company.office365.groups.gate.model.Bucket;
import com.company.office365.outlook.gate.Office365Gate;

public interface BucketGate extends Office365Gate<Bucket> {
   String BUCKET_PATH = "buckets";
}
