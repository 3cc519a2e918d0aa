// Stand-in for the host's paging gate: yields one page of items per call.
package com.company.core.gate;

import com.company.core.util.SkipItem;

import java.util.List;
import java.util.function.Consumer;

/**
 * Reads a listing page by page; items that cannot be read are reported to the skip callback.
 */
public interface IteratorGate<T> {

    boolean hasNext();

    List<T> next(Consumer<SkipItem> callbackSkip);

    default List<T> next() {
        return next(skip -> { });
    }
}
