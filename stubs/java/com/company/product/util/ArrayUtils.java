// Stand-in for the host's array helpers.
package com.company.product.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * The unboxed values; a null array gives an empty one.
     */
    public static int[] toPrimitive(Integer[] values) {
        return values == null ? new int[0] : java.util.Arrays.stream(values).mapToInt(Integer::intValue).toArray();
    }
}
