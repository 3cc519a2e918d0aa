// Stand-in for the host's kinds of common column index.
package com.company.product.row;

/**
 * The role a column plays for the repository, used to index it.
 */
public enum IndexDefinition {
    INTERNAL_ID,
    EXTERNAL_ID,
    REFERENCE_INTERNAL_ID,
    POINT_ID,
    CHECKSUM,
    STATUS
}
