// Stand-in for the host's filter condition: a value that a column must NOT equal.
package com.company.product.dao.data;

import java.io.Serializable;

/**
 * Put in a filter row's column, it selects the rows whose column differs from the value
 * ({@code <>}, or {@code NOT IN} for a collection).
 */
public final class Condition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object value;

    private Condition(Object value) {
        this.value = value;
    }

    public static Condition create(Object value) {
        return new Condition(value);
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "<> " + value;
    }
}
