// Stand-in for the sibling Outlook module's metadata stage: reads queued Graph requests in JSON batches.
package com.company.office365.outlook.handler.backup.worker;

import com.company.core.data.BodyFormat;
import com.company.core.data.GateCriteria;
import com.company.core.data.SessionFactory;
import com.company.core.process.ProcessData;
import com.company.office365.outlook.gate.Office365Rest;
import com.company.office365.outlook.gate.model.BatchResponse;
import com.company.office365.util.Office365Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Collects up to 20 queued GET requests (or fewer, once the queue stays empty for 100 ms), sends
 * them as one {@code POST $batch} to the batch criteria's address and hands each reply on: a reply
 * that {@link #ignoreResponse} accepts is dropped, a successful one fills the item's result and is
 * passed to {@link #complete}, any other is logged. Stops once {@code finished} is set and the
 * queue is empty.
 */
public abstract class DataLoader<T, R, S extends SessionFactory<?, ?>> implements Runnable {

    private static final int BATCH_SIZE = 20;

    private final GateCriteria batchCriteria;
    private final S sessionFactory;
    private final BlockingQueue<ProcessData<T, R>> queue;
    private final AtomicBoolean finished;

    protected DataLoader(GateCriteria batchCriteria, S sessionFactory, BlockingQueue<ProcessData<T, R>> queue,
            AtomicBoolean finished) {
        this.batchCriteria = batchCriteria;
        this.sessionFactory = sessionFactory;
        this.queue = queue;
        this.finished = finished;
    }

    /**
     * The type each batch reply is read as.
     */
    protected abstract ParameterizedTypeReference<BatchResponse<T>> getBatchResponseType();

    /**
     * True drops the reply without completing it.
     */
    protected boolean ignoreResponse(HttpStatus response, ProcessData<T, R> processData) {
        return false;
    }

    protected abstract void complete(ProcessData<T, R> processData);

    @Override
    public void run() {
        List<ProcessData<T, R>> batch = new ArrayList<>();
        while (true) {
            ProcessData<T, R> data = OidSaver.poll(queue);
            if (Objects.nonNull(data)) {
                batch.add(data);
                if (batch.size() < BATCH_SIZE) {
                    continue;
                }
            }
            if (!batch.isEmpty()) {
                send(batch);
                batch.clear();
            } else if (OidSaver.done(finished, queue)) {
                return;
            }
        }
    }

    private void send(List<ProcessData<T, R>> batch) {
        sessionFactory.isAborted();
        List<Map<String, String>> requests = new ArrayList<>();
        for (int i = 0; i < batch.size(); i++) {
            GateCriteria criteria = batch.get(i).getCriteria();
            UriComponentsBuilder url = UriComponentsBuilder.fromPath("/" + Office365Util.getPathValue(criteria.getPath()));
            criteria.getParams().forEach((name, value) -> url.queryParam(name, value));
            Map<String, String> request = new LinkedHashMap<>();
            request.put("id", String.valueOf(i));
            request.put("method", "GET");
            request.put("url", url.build().toUriString());
            requests.add(request);
        }
        GateCriteria criteria = new GateCriteria(batchCriteria.getBaseUrl(), batchCriteria.getPath())
                .setGrantType(batchCriteria.getGrantType())
                .setBody(Map.of("requests", requests), BodyFormat.OBJECT);
        URI uri = Office365Rest.toUri(criteria);
        ResponseEntity<byte[]> response = Office365Rest.exchange(sessionFactory, HttpMethod.POST, uri, criteria);
        Office365Rest.check(response, uri);
        BatchResponse<T> replies = Office365Rest.read(response.getBody(), getBatchResponseType().getType());
        for (BatchResponse.Response<T> reply : Objects.isNull(replies) ? List.<BatchResponse.Response<T>>of() : replies.getResponses()) {
            ProcessData<T, R> data = batch.get(Integer.parseInt(reply.getId()));
            HttpStatus status = Objects.requireNonNullElse(HttpStatus.resolve(reply.getStatus()), HttpStatus.INTERNAL_SERVER_ERROR);
            if (ignoreResponse(status, data)) {
                continue;
            }
            if (status.is2xxSuccessful()) {
                data.getResult().setResult(reply.getBody());
                complete(data);
            } else {
                sessionFactory.warn("Batched request \"{}\" failed with {}", data.getCriteria().getPath(), status);
            }
        }
    }
}
