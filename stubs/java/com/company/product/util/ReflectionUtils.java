// Stand-in for the host's reflection helpers.
package com.company.product.util;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * The class's simple name and its fields with their values.
     */
    public static String asString(Object value) {
        return ReflectionToStringBuilder.toString(value, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
