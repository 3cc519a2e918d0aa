// Stand-in for the sibling Outlook module's last pipeline stage: saves each downloaded content until its producer is finished.
package com.company.office365.outlook.handler.backup.worker;

import com.company.core.process.ProcessResult;
import com.company.office365.outlook.data.OutlookSessionFactory;
import com.company.product.exception.CommonException;

import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes results from the queue and hands each to {@link #save}; stops once {@code finished} is set
 * and the queue is empty.
 */
public abstract class OidSaver<T, R> implements Runnable {

    private final OutlookSessionFactory<?, ?> sessionFactory;
    private final BlockingQueue<ProcessResult<T, R>> queue;
    private final AtomicBoolean finished;

    protected OidSaver(OutlookSessionFactory<?, ?> sessionFactory, BlockingQueue<ProcessResult<T, R>> queue,
            AtomicBoolean finished) {
        this.sessionFactory = sessionFactory;
        this.queue = queue;
        this.finished = finished;
    }

    protected abstract void save(ProcessResult<T, R> result);

    @Override
    public void run() {
        for (ProcessResult<T, R> result = poll(queue); Objects.nonNull(result) || !done(finished, queue); result = poll(queue)) {
            if (Objects.nonNull(result)) {
                sessionFactory.isAborted();
                save(result);
            }
        }
    }

    /**
     * The next item, or null when none came within 100 ms.
     */
    static <E> E poll(BlockingQueue<E> queue) {
        try {
            return queue.poll(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw CommonException.build(ex);
        }
    }

    /**
     * True once the producer is finished and nothing is left to take.
     */
    static boolean done(AtomicBoolean finished, BlockingQueue<?> queue) {
        return finished.get() && queue.isEmpty();
    }
}
