// Stand-in for the host's session: the request, its status, the DAO and gate factories, counters, a value cache and the session log.
package com.company.core.data;

import com.company.core.dao.DaoFactory;
import com.company.core.dao.model.PointRow;
import com.company.core.gate.GateFactory;
import com.company.core.log.Log;
import com.company.util.resources.SharedResourcesProducer;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * One request's session. Log lines go to standard error; a "{}" in the format takes the next
 * argument, rendered through its {@link Log} bean.
 */
public class SessionFactory<D extends DaoFactory, G extends GateFactory> {

    private final PrimaryProtocol.Request request;
    private final SharedResourcesProducer<PrimaryProtocol.Status> resources;
    private final PrimaryProtocol.Status.Builder status = PrimaryProtocol.Status.newBuilder();
    private final Map<Object, Object> cache = new ConcurrentHashMap<>();
    private final AtomicLong totalSize = new AtomicLong();
    private final AtomicLong processedSize = new AtomicLong();
    private final PipeProvider pipeProvider = new PipeProvider(this);
    private volatile Consumer<PrimaryProtocol.Status> responseListener = status -> { };
    private D daoFactory;
    private G gateFactory;

    public SessionFactory(PrimaryProtocol.Request request, SharedResourcesProducer<PrimaryProtocol.Status> resources) {
        this.request = request;
        this.resources = resources;
    }

    public PrimaryProtocol.Request getRequest() {
        return request;
    }

    public SharedResourcesProducer<PrimaryProtocol.Status> getResources() {
        return resources;
    }

    public D getDaoFactory() {
        return daoFactory;
    }

    public void setDaoFactory(D daoFactory) {
        this.daoFactory = daoFactory;
        daoFactory.setSessionFactory(this);
    }

    public G getGateFactory() {
        return gateFactory;
    }

    public void setGateFactory(G gateFactory) {
        this.gateFactory = gateFactory;
    }

    public PrimaryProtocol.Status.Builder getStatus() {
        return status;
    }

    /**
     * A snapshot of the status so far, with the current sizes.
     */
    public PrimaryProtocol.Status progress() {
        synchronized (status) {
            return status.setTotalSize(totalSize.get()).setProcessedSize(processedSize.get()).build();
        }
    }

    /**
     * Receives the progress messages (download blocks) of the session.
     */
    public Consumer<PrimaryProtocol.Status> getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(Consumer<PrimaryProtocol.Status> responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * A null value removes the key.
     */
    public void putCachedValue(Object key, Object value) {
        if (Objects.isNull(value)) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T peekCachedValue(Object key) {
        return (T) cache.get(key);
    }

    /**
     * The stand-in host never aborts a session.
     */
    public boolean isAborted() {
        return false;
    }

    public AtomicLong getTotalSize() {
        return totalSize;
    }

    public AtomicLong getProcessedSize() {
        return processedSize;
    }

    public PipeProvider getPipeProvider() {
        return pipeProvider;
    }

    /**
     * The last point a new backup builds on; null makes the backup FULL. Sessions override it to
     * refuse a last point.
     */
    public PointRow getCorrectedLastPointRow(PointRow lastPointRow) {
        return lastPointRow;
    }

    /**
     * The counters reported as job steps, in step order.
     */
    protected List<DetailedInfo> getStepInfos() {
        return Collections.emptyList();
    }

    /**
     * Adds the backup details of this session's counters; the base has none.
     */
    protected void fillBackupDetails(Map<String, Object> details) {
    }

    /**
     * Puts the processed count of the counter under the key.
     */
    protected void fillBackupDetails(Map<String, Object> details, String key, DetailedInfo info) {
        details.put(key, info.getProcessedCount().get());
    }

    /**
     * Writes the backup details and the step counters into the status.
     */
    public void fillBackupStatus() {
        Map<String, Object> details = new LinkedHashMap<>();
        fillBackupDetails(details);
        List<DetailedInfo> infos = getStepInfos();
        synchronized (status) {
            details.forEach((key, value) -> status.putBackupDetails(key, String.valueOf(value)));
            for (DetailedInfo info : infos) {
                status.addStepInfos(PrimaryProtocol.StepInfo.newBuilder()
                        .setName(String.valueOf(info.getStep()))
                        .setTotalCount(info.getDiscoveredCount().get())
                        .setProcessedCount(info.getProcessedCount().get()));
            }
        }
    }

    /**
     * Logs the warning and adds its id to the status warnings.
     */
    public void addWarning(Object id, Object... args) {
        warn("Warning {} {}", id, Arrays.asList(args));
        synchronized (status) {
            status.addWarnings(String.valueOf(id));
        }
    }

    public void info(String format, Object... args) {
        log("INFO", format, args);
    }

    public void debug(String format, Object... args) {
        log("DEBUG", format, args);
    }

    public void warn(String format, Object... args) {
        log("WARN", format, args);
    }

    public void error(String format, Object... args) {
        log("ERROR", format, args);
    }

    private void log(String level, String format, Object... args) {
        StringBuilder line = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        String text = String.valueOf(format);
        for (int at = text.indexOf("{}"); at >= 0; at = text.indexOf("{}", from)) {
            line.append(text, from, at);
            line.append(argIndex < args.length ? Log.render(args[argIndex++]) : "{}");
            from = at + 2;
        }
        line.append(text.substring(from));
        System.err.printf("%s %-5s [%s] %s%n", LocalTime.now(), level, Thread.currentThread().getName(), line);
    }
}
