// Stand-in for the host's queue helpers.
package com.company.product.util;

import com.company.product.exception.CommonException;

import java.util.concurrent.BlockingQueue;

public final class QueueUtils {

    private QueueUtils() {
    }

    /**
     * Puts the item, waiting for room; an interrupt throws (with the thread's flag kept).
     */
    public static <T> void offer(T item, BlockingQueue<? super T> queue) {
        try {
            queue.put(item);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw CommonException.build(ex, "Interrupted while queueing");
        }
    }
}
