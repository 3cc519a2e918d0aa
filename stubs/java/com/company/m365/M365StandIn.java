// Stand-in for the Microsoft 365 services: one HTTP server on 127.0.0.1 for Graph (v1.0, beta), EWS and the tenant state.
package com.company.m365;

import com.company.core.ApplicationContextProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves {@code /v1.0/...} and {@code /beta/...} (Graph), {@code /EWS/Exchange.asmx} (EWS SOAP) and
 * {@code GET /tenant} (the whole current tenant as JSON) from one tenant loaded from a JSON file.
 * Requests are answered one at a time. {@code main} serves until the process ends; {@link #start}
 * and {@link #stop} run one shared instance in-process.
 */
public final class M365StandIn {

    private static M365StandIn current;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Tenant tenant;
    private final GraphApi graph;
    private final EwsApi ews;
    private final boolean verbose;

    private M365StandIn(int port, Tenant tenant, boolean verbose) throws IOException {
        this.tenant = tenant;
        this.graph = new GraphApi(tenant);
        this.ews = new EwsApi(tenant);
        this.verbose = verbose;
        // Plain HTTP on the loopback address only, where Graph and EWS are served over HTTPS.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Serves the tenant file of the setting {@code tenant.file} on the port of the setting
     * {@code m365.port} (by default the port of {@code graph.url}), logging each request.
     */
    public static void main(String[] args) throws IOException {
        M365StandIn standIn = new M365StandIn(settingPort(), Tenant.load(settingTenantFile()), true);
        System.out.printf("Microsoft 365 stand-in serves %s on %s%n", settingTenantFile(), standIn.getUrl());
    }

    /**
     * Starts the shared in-process instance on the port (0 for any free one) with the tenant file,
     * stopping the one before.
     */
    public static synchronized M365StandIn start(int port, Path tenantFile) throws IOException {
        stop();
        current = new M365StandIn(port, Tenant.load(tenantFile), false);
        return current;
    }

    /**
     * Starts the shared instance as the settings say: {@code m365.port} (or the port of
     * {@code graph.url}) and {@code tenant.file}.
     */
    public static M365StandIn startFromSettings() throws IOException {
        return start(settingPort(), settingTenantFile());
    }

    public static synchronized void stop() {
        if (Objects.nonNull(current)) {
            current.server.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    /**
     * The service root, for example {@code http://127.0.0.1:18080}.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The live tenant; hold its lock while changing it.
     */
    public Tenant getTenant() {
        return tenant;
    }

    private static int settingPort() {
        String port = ApplicationContextProvider.getProperty("m365.port", null);
        return Objects.nonNull(port) ? Integer.parseInt(port.trim())
                : URI.create(ApplicationContextProvider.getProperty("graph.url", "http://127.0.0.1:18080")).getPort();
    }

    private static Path settingTenantFile() {
        return Path.of(ApplicationContextProvider.getProperty("tenant.file", "stubs/examples/tenant.json"));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            GraphApi.Reply reply;
            try {
                // All requests share one lock on the tenant, so they are answered one after
                // another and never throttled, while Graph may answer 429 under load.
                synchronized (tenant) {
                    reply = answer(exchange, method, exchange.getRequestURI().getPath(), body);
                }
            } catch (Exception ex) {
                reply = new GraphApi.Reply(500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
            }
            if (verbose) {
                System.out.printf("%s %s -> %d%n", method, exchange.getRequestURI(), reply.status());
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
            exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        }
    }

    /**
     * No Authorization header is read, so a request with any token or none is served, unlike Graph
     * and EWS, which answer 401 without a valid token.
     */
    private GraphApi.Reply answer(HttpExchange exchange, String method, String path, byte[] body) throws Exception {
        if (path.startsWith("/EWS/") && Objects.equals("POST", method)) {
            String soap = ews.handle(body);
            return new GraphApi.Reply(soap.contains("<s:Fault>") ? 500 : 200, "text/xml; charset=utf-8", soap.getBytes(StandardCharsets.UTF_8));
        }
        if (Objects.equals("/tenant", path)) {
            return GraphApi.Reply.json(200, tenant.getRoot());
        }
        for (String version : new String[]{"v1.0", "beta"}) {
            if (path.startsWith("/" + version + "/")) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + version;
                return graph.handle(method, base, path.substring(version.length() + 2), parseQuery(exchange.getRequestURI().getRawQuery()), body);
            }
        }
        return new GraphApi.Reply(404, "text/plain", ("No service at " + path).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : Objects.isNull(rawQuery) ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                          URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
