// Stand-in for the host's shared constants.
package com.company.product.util;

public final class Constants {

    public static final long MILLIS_IN_SECOND = 1000L;
    public static final long MILLIS_IN_MINUTE = 60 * MILLIS_IN_SECOND;

    /**
     * Session cache key: the base of a differential backup is to be removed.
     */
    public static final String NEED_TO_REMOVE_DIFF_BASE = "NEED_TO_REMOVE_DIFF_BASE";

    private Constants() {
    }
}
