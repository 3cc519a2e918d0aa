// Stand-in for the host's date helpers over java.sql.Timestamp.
package com.company.product.util;

import java.sql.Timestamp;
import java.util.Objects;

/**
 * Timestamps are instants; these helpers keep the instant and copy the value.
 */
public final class DatetimeUtils {

    private DatetimeUtils() {
    }

    /**
     * The same instant as a fresh timestamp; null stays null.
     */
    public static Timestamp getDateTimeZone(Timestamp value) {
        return Objects.isNull(value) ? null : copy(value);
    }

    /**
     * The same instant as a fresh timestamp; null stays null.
     */
    public static Timestamp getUtcDateTime(Timestamp value) {
        return Objects.isNull(value) ? null : copy(value);
    }

    /**
     * The default timestamp for an unknown time: the epoch.
     */
    public static Timestamp def() {
        return new Timestamp(0L);
    }

    private static Timestamp copy(Timestamp value) {
        Timestamp copy = new Timestamp(value.getTime());
        copy.setNanos(value.getNanos());
        return copy;
    }
}
