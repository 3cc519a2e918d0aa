// Stand-in for the host's sort direction.
package com.company.product.data;

public enum Ordering {
    ASC,
    DESC
}
