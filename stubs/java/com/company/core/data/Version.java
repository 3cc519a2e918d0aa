// Stand-in for the host's product version: dotted numbers compared part by part.
package com.company.core.data;

import java.util.Arrays;
import java.util.Objects;

/**
 * A dotted version such as "11.0.0.88341". Missing parts count as 0, and a part that is not a
 * number counts by its leading digits (none: 0), so "11" equals "11.0.0.00000".
 */
public final class Version {

    private final long[] parts;

    private Version(long[] parts) {
        this.parts = parts;
    }

    /**
     * A null or empty text gives version 0.
     */
    public static Version parse(String text) {
        if (Objects.isNull(text) || text.isBlank()) {
            return new Version(new long[0]);
        }
        return new Version(Arrays.stream(text.trim().split("\\.")).mapToLong(Version::number).toArray());
    }

    private static long number(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    /**
     * Negative, zero or positive as this version is lower than, equal to or higher than the other.
     */
    public int compare(String other) {
        long[] others = parse(other).parts;
        for (int i = 0; i < Math.max(parts.length, others.length); i++) {
            int result = Long.compare(i < parts.length ? parts[i] : 0, i < others.length ? others[i] : 0);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public boolean greaterThen(String other) {
        return compare(other) > 0;
    }

    @Override
    public String toString() {
        return String.join(".", Arrays.stream(parts).mapToObj(String::valueOf).toArray(String[]::new));
    }
}
