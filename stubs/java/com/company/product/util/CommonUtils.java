// Stand-in for the host's value helpers: defaults for missing values and reads that may fail.
package com.company.product.util;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * The value, or the default when the value is null or an empty text.
     */
    public static <T> T valueOrDefault(T value, T defaultValue) {
        return isMissing(value) ? defaultValue : value;
    }

    /**
     * The value, or the supplier's default when the value is null or an empty text.
     */
    public static <T> T valueOrDefault(T value, Supplier<T> defaultValue) {
        return isMissing(value) ? defaultValue.get() : value;
    }

    public static String valueOrEmpty(String value) {
        return Objects.requireNonNullElse(value, "");
    }

    /**
     * What the reader gives, or the default when it throws or gives null.
     */
    public static <T> T readValue(Callable<T> reader, T defaultValue) {
        try {
            return Objects.requireNonNullElse(reader.call(), defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    private static boolean isMissing(Object value) {
        return Objects.isNull(value) || (value instanceof CharSequence text && text.isEmpty());
    }
}
