// Stand-in for the host's text helpers.
package com.company.product.util;

import java.util.Objects;
import java.util.UUID;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return Objects.isNull(value) || value.isEmpty();
    }

    public static boolean notEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * The value, or the default when it is null, cut to at most maxLength characters.
     */
    public static String correctValue(String value, String defaultValue, int maxLength) {
        String result = Objects.requireNonNullElse(value, defaultValue);
        return Objects.nonNull(result) && result.length() > maxLength ? result.substring(0, maxLength) : result;
    }

    /**
     * A random UUID in its usual text form.
     */
    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * A random UUID without its hyphens.
     */
    public static String glueUuid() {
        return uuid().replace("-", "");
    }
}
