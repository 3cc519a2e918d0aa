// Stand-in for the sibling Outlook module's content stage: downloads each requested Graph content and passes it on as a stream.
package com.company.office365.outlook.handler.backup.worker;

import com.company.core.data.SessionFactory;
import com.company.core.process.ProcessData;
import com.company.core.process.ProcessResult;
import com.company.office365.outlook.gate.Office365Rest;
import com.company.product.util.QueueUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * GETs the address of each queued request and puts its result, holding the body, on the save
 * queue; a failed download throws. Stops once {@code finished} is set and the queue is empty.
 */
public class ContentLoader<R> implements Runnable {

    private final SessionFactory<?, ?> sessionFactory;
    private final BlockingQueue<ProcessData<InputStream, R>> queue;
    private final BlockingQueue<ProcessResult<InputStream, R>> saveQueue;
    private final AtomicBoolean finished;

    public ContentLoader(SessionFactory<?, ?> sessionFactory, BlockingQueue<ProcessData<InputStream, R>> queue,
            BlockingQueue<ProcessResult<InputStream, R>> saveQueue, AtomicBoolean finished) {
        this.sessionFactory = sessionFactory;
        this.queue = queue;
        this.saveQueue = saveQueue;
        this.finished = finished;
    }

    @Override
    public void run() {
        for (ProcessData<InputStream, R> data = OidSaver.poll(queue); Objects.nonNull(data) || !OidSaver.done(finished, queue);
                data = OidSaver.poll(queue)) {
            if (Objects.isNull(data)) {
                continue;
            }
            sessionFactory.isAborted();
            URI uri = Office365Rest.toUri(data.getCriteria());
            ResponseEntity<byte[]> response = Office365Rest.exchange(sessionFactory, HttpMethod.GET, uri, data.getCriteria());
            Office365Rest.check(response, uri);
            byte[] content = Objects.requireNonNullElse(response.getBody(), new byte[0]);
            sessionFactory.getProcessedSize().addAndGet(content.length);
            data.getResult().setResult(new ByteArrayInputStream(content));
            QueueUtils.offer(data.getResult(), saveQueue);
        }
    }
}
