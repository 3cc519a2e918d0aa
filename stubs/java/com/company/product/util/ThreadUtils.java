// Stand-in for the host's thread helpers.
package com.company.product.util;

import com.company.product.exception.CommonException;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Sleeps; an interrupt throws (with the thread's flag kept).
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw CommonException.build(ex, "Interrupted while sleeping");
        }
    }

    /**
     * Waits for every future; after all are done, the first failure is thrown (a CommonException
     * as it is).
     */
    public static void waitCompleteFutures(Collection<? extends Future<?>> futures) {
        RuntimeException failure = null;
        for (Future<?> future : futures) {
            try {
                future.get();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw CommonException.build(ex, "Interrupted while waiting");
            } catch (ExecutionException ex) {
                if (failure == null) {
                    failure = CommonException.build(ex.getCause());
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
