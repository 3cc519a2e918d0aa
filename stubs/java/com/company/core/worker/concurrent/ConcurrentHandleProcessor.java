// Stand-in for the host's queue worker: runs queued handlers until the producer is finished and the queue is empty.
package com.company.core.worker.concurrent;

import com.company.core.data.SessionFactory;
import com.company.product.exception.CommonException;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes handlers from the queue and runs them. A failing handler is logged and its exception
 * collected, and the worker goes on with the next one.
 */
public class ConcurrentHandleProcessor implements Runnable {

    private final SessionFactory<?, ?> sessionFactory;
    private final BlockingQueue<? extends ConcurrentHandler> queue;
    private final AtomicBoolean finished;
    private final List<CommonException> ignorableExceptions;

    public ConcurrentHandleProcessor(SessionFactory<?, ?> sessionFactory, BlockingQueue<? extends ConcurrentHandler> queue,
            AtomicBoolean finished, List<CommonException> ignorableExceptions) {
        this.sessionFactory = sessionFactory;
        this.queue = queue;
        this.finished = finished;
        this.ignorableExceptions = ignorableExceptions;
    }

    @Override
    public void run() {
        while (true) {
            ConcurrentHandler handler;
            try {
                handler = queue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw CommonException.build(ex);
            }
            if (Objects.isNull(handler)) {
                if (finished.get() && queue.isEmpty()) {
                    return;
                }
                continue;
            }
            try {
                handler.executeConcurrentProcess();
            } catch (RuntimeException ex) {
                CommonException exception = ex instanceof CommonException ce ? ce : CommonException.build(ex);
                sessionFactory.warn("Queued handler {} failed: {}", handler.getClass().getSimpleName(), ex.getMessage());
                ignorableExceptions.add(exception);
            }
        }
    }
}
