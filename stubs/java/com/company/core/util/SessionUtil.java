// Stand-in for the host's session helpers: background workers and counter merging.
package com.company.core.util;

import com.company.core.dao.model.PointRow;
import com.company.core.data.DetailedInfo;
import com.company.core.data.SessionFactory;
import com.company.product.api.plugin.features.job.JobConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class SessionUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    private SessionUtil() {
    }

    /**
     * Runs the worker on a background thread named {@code name}.
     */
    public static Future<?> async(Runnable worker, String name) {
        return EXECUTOR.submit(() -> {
            Thread thread = Thread.currentThread();
            String previous = thread.getName();
            thread.setName(name);
            try {
                worker.run();
            } finally {
                thread.setName(previous);
            }
        });
    }

    /**
     * One counter for the step holding the sum of the given ones.
     */
    public static DetailedInfo mergeInfos(JobConstants.EXECUTION_LOGICAL_STEP step, DetailedInfo... infos) {
        DetailedInfo merged = new DetailedInfo(step);
        for (DetailedInfo info : infos) {
            merged.merge(info);
        }
        return merged;
    }

    /**
     * The host settles counts kept elsewhere for synthetic backups; this stand-in's counters are
     * always settled.
     */
    public static void acquireItemsCount(DetailedInfo info) {
    }

    /**
     * Whether the point's blobs are in the current (v3) layout; every point this stand-in writes is.
     */
    public static boolean isV3(SessionFactory<?, ?> sessionFactory, PointRow pointRow) {
        return true;
    }
}
