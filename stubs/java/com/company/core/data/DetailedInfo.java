// Stand-in for the host's per-kind backup counters reported as job steps.
package com.company.core.data;

import com.company.product.api.plugin.features.job.JobConstants;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of one kind of item for one logical step: discovered at the source, processed and
 * saved; {@link #started()} and {@link #finished()} stamp the times.
 */
public class DetailedInfo {

    private final JobConstants.EXECUTION_LOGICAL_STEP step;
    private final AtomicLong discoveredCount = new AtomicLong();
    private final AtomicLong processedCount = new AtomicLong();
    private final AtomicLong savedCount = new AtomicLong();
    private volatile long startTime;
    private volatile long finishTime;

    public DetailedInfo(JobConstants.EXECUTION_LOGICAL_STEP step) {
        this.step = step;
    }

    public JobConstants.EXECUTION_LOGICAL_STEP getStep() {
        return step;
    }

    public AtomicLong getDiscoveredCount() {
        return discoveredCount;
    }

    public AtomicLong getProcessedCount() {
        return processedCount;
    }

    public AtomicLong getSavedCount() {
        return savedCount;
    }

    /**
     * Keeps the first start time.
     */
    public void started() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public void finished() {
        finishTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    /**
     * Adds the other counters to these and widens the time span to cover the other's.
     */
    public void merge(DetailedInfo other) {
        discoveredCount.addAndGet(other.discoveredCount.get());
        processedCount.addAndGet(other.processedCount.get());
        savedCount.addAndGet(other.savedCount.get());
        if (other.startTime != 0 && (startTime == 0 || other.startTime < startTime)) {
            startTime = other.startTime;
        }
        finishTime = Math.max(finishTime, other.finishTime);
    }

    @Override
    public String toString() {
        return String.format("discovered %d, processed %d, saved %d", discoveredCount.get(), processedCount.get(),
                savedCount.get());
    }
}
