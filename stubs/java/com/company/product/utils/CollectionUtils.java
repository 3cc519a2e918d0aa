// Stand-in for the host's collection helpers.
package com.company.product.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isNotNullAndNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
