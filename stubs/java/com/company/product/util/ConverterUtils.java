// Stand-in for the host's formatting helpers.
package com.company.product.util;

import java.util.Locale;

public final class ConverterUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    private ConverterUtils() {
    }

    /**
     * A size in binary units with the exact byte count, e.g. "1.50 MB (1572864 bytes)".
     */
    public static String formatExtendedSize(long bytes) {
        double size = bytes;
        int unit = 0;
        while (Math.abs(size) >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.2f %s (%d bytes)", size, UNITS[unit], bytes);
    }
}
