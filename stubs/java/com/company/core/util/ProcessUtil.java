// Stand-in for the host's pipeline helper: queues a request for the next stage.
package com.company.core.util;

import com.company.core.data.GateCriteria;
import com.company.core.process.ProcessData;
import com.company.product.util.QueueUtils;

import java.util.concurrent.BlockingQueue;

public final class ProcessUtil {

    private ProcessUtil() {
    }

    /**
     * Queues the request with the row it belongs to, waiting while the queue is full.
     */
    public static <T, I> void register(GateCriteria criteria, I inherited, BlockingQueue<ProcessData<T, I>> queue) {
        QueueUtils.offer(new ProcessData<>(criteria, inherited), queue);
    }
}
