// Stand-in for the Microsoft Graph REST service (v1.0 and beta): the group, member, photo, drive, OneNote and planner paths the code calls.
package com.company.m365;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Answers one Graph request on the tenant. Collections are paged by {@code $top} (100 by
 * default) with an {@code @odata.nextLink} that carries {@code $skiptoken}; {@code $select} keeps
 * the listed properties.
 */
public class GraphApi {

    /**
     * Properties of a tenant object that the stand-in keeps for itself and never serves as such.
     */
    private static final Set<String> HIDDEN = Set.of("owners", "members", "photo", "drive", "notebooks", "sections", "mailbox");

    /**
     * One reply: status, content type and body.
     */
    public record Reply(int status, String contentType, byte[] body) {

        static Reply json(int status, JsonNode node) {
            try {
                return new Reply(status, "application/json", Tenant.MAPPER.writeValueAsBytes(node));
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }

        static Reply noContent() {
            return new Reply(204, "application/json", new byte[0]);
        }
    }

    private final Tenant tenant;

    public GraphApi(Tenant tenant) {
        this.tenant = tenant;
    }

    /**
     * Answers {@code method} on {@code path} (below the version segment); {@code base} is the
     * service root with the version, for next links.
     */
    public Reply handle(String method, String base, String path, Map<String, String> query, byte[] body) throws IOException {
        List<String> s = Arrays.stream(path.split("/")).filter(p -> !p.isEmpty()).toList();
        ObjectNode input = Objects.isNull(body) || body.length == 0 ? Tenant.MAPPER.createObjectNode()
                : (ObjectNode) Tenant.MAPPER.readTree(body);
        String first = s.isEmpty() ? "" : s.getFirst();
        if (Objects.equals("$batch", first) && Objects.equals("POST", method)) {
            return batch(base, input);
        }
        if (Set.of("groups", "users").contains(first) && s.size() == 1) {
            return page(base, path, query, views(tenant.getRoot().withArray(first)));
        }
        if (Objects.equals("groups", first)) {
            ObjectNode group = tenant.find("groups", s.get(1));
            return Objects.isNull(group) ? notFound(path) : group(method, base, path, query, s.subList(2, s.size()), group, input);
        }
        if (Objects.equals("planner", first)) {
            return planner(method, base, path, query, s.subList(1, s.size()), null, input);
        }
        if (Objects.equals("users", first) && s.size() == 2) {
            return get(path, tenant.find("users", s.get(1)));
        }
        if (Objects.equals("drives", first) && s.size() == 2) {
            for (JsonNode group : tenant.getRoot().withArray("groups")) {
                if (Objects.equals(s.get(1), group.path("drive").path("id").asText())) {
                    return Reply.json(200, group.get("drive"));
                }
            }
        }
        return notFound(path);
    }

    private Reply group(String method, String base, String path, Map<String, String> query, List<String> s, ObjectNode group,
            ObjectNode input) {
        if (s.isEmpty()) {
            switch (method) {
                case "PATCH" -> group.setAll(input);
                case "DELETE" -> tenant.remove("groups", group.get("id").asText());
                default -> {
                    return Reply.json(200, select(query, view(group)));
                }
            }
            return Reply.noContent();
        }
        String part = s.getFirst();
        if (Set.of("owners", "members").contains(part)) {
            ArrayNode ids = group.withArray(part);
            if (s.size() == 1) {
                List<JsonNode> users = new ArrayList<>();
                ids.forEach(id -> {
                    ObjectNode user = tenant.find("users", id.asText());
                    if (Objects.nonNull(user)) {
                        users.add(view(user));
                    }
                });
                return page(base, path, query, users);
            }
            // The second segment is not checked to be $ref, and a user already in the list is
            // added again, whereas Graph answers 400 when the added reference already exists.
            if (Objects.equals("POST", method) && s.size() == 2) {
                String link = input.path("@odata.id").asText();
                ids.add(link.substring(link.lastIndexOf('/') + 1));
                return Reply.noContent();
            }
            for (int i = 0; Objects.equals("DELETE", method) && s.size() == 3 && i < ids.size(); i++) {
                if (Objects.equals(s.get(1), ids.get(i).asText())) {
                    ids.remove(i);
                    return Reply.noContent();
                }
            }
            return notFound(path);
        }
        JsonNode photo = group.get("photo");
        if (Objects.equals("photo", part) && Objects.nonNull(photo)) {
            String type = photo.path("mediaContentType").asText("image/png");
            if (s.size() == 2 && Objects.equals("$value", s.get(1))) {
                return new Reply(200, type, Base64.getDecoder().decode(photo.path("content").asText()));
            }
            ObjectNode meta = Tenant.MAPPER.createObjectNode().put("@odata.mediaContentType", type)
                    .put("id", photo.path("width").asInt() + "X" + photo.path("height").asInt());
            meta.set("width", photo.get("width"));
            meta.set("height", photo.get("height"));
            return s.size() == 1 ? Reply.json(200, meta) : notFound(path);
        }
        if (Objects.equals("drive", part) && s.size() == 1) {
            return get(path, group.get("drive"));
        }
        if (Objects.equals("onenote", part) && s.size() == 2 && Set.of("notebooks", "sections").contains(s.get(1))) {
            return page(base, path, query, views(group.withArray(s.get(1))));
        }
        if (Objects.equals("planner", part)) {
            return planner(method, base, path, query, s.subList(1, s.size()), group.get("id").asText(), input);
        }
        return notFound(path);
    }

    /**
     * {@code plans}, {@code buckets} and {@code tasks}: a plan's {@code owner} is its group, a
     * bucket's and a task's plan is {@code planId}.
     */
    private Reply planner(String method, String base, String path, Map<String, String> query, List<String> s, String groupId,
            ObjectNode input) {
        if (s.isEmpty() || !Set.of("plans", "buckets", "tasks").contains(s.getFirst())) {
            return notFound(path);
        }
        String collection = s.getFirst();
        if (s.size() == 1 && Objects.equals("POST", method)) {
            return Reply.json(201, tenant.create(collection, input));
        }
        if (s.size() == 1 && Objects.nonNull(groupId)) {
            return page(base, path, query, filter("plans", "owner", groupId));
        }
        ObjectNode node = s.size() < 2 ? null : tenant.find(collection, s.get(1));
        if (Objects.isNull(node)) {
            return notFound(path);
        }
        if (s.size() == 3 && Objects.equals("plans", collection) && Set.of("tasks", "buckets").contains(s.get(2))) {
            return page(base, path, query, filter(s.get(2), "planId", node.get("id").asText()));
        }
        if (s.size() > 2) {
            return notFound(path);
        }
        // PATCH and DELETE are applied without any If-Match header and no @odata.etag is checked
        // or returned, whereas Graph planner requires If-Match with the current ETag on both.
        switch (method) {
            case "DELETE" -> tenant.remove(collection, s.get(1));
            case "PATCH" -> node.setAll(input);
            default -> {
                return Reply.json(200, select(query, node));
            }
        }
        return Reply.noContent();
    }

    /**
     * {@code {"requests":[{"id","method","url"}]}} answered as
     * {@code {"responses":[{"id","status","headers","body"}]}}; a body that is not JSON is given as
     * Base64 text.
     */
    private Reply batch(String base, ObjectNode input) throws IOException {
        ObjectNode result = Tenant.MAPPER.createObjectNode();
        ArrayNode responses = result.putArray("responses");
        for (JsonNode request : input.withArray("requests")) {
            String url = request.path("url").asText();
            int question = url.indexOf('?');
            Map<String, String> query = M365StandIn.parseQuery(question < 0 ? null : url.substring(question + 1));
            // Each inner request is answered with a null body and without its headers or
            // dependsOn, and any number of requests is taken, whereas Graph passes each request's
            // body on, honours dependsOn and rejects a batch of more than 20 requests.
            Reply reply = handle(request.path("method").asText("GET"), base, question < 0 ? url : url.substring(0, question), query, null);
            ObjectNode response = responses.addObject().put("id", request.path("id").asText()).put("status", reply.status());
            response.putObject("headers").put("Content-Type", reply.contentType());
            if (reply.body().length > 0) {
                response.set("body", reply.contentType().contains("json") ? Tenant.MAPPER.readTree(reply.body())
                        : Tenant.MAPPER.getNodeFactory().textNode(Base64.getEncoder().encodeToString(reply.body())));
            }
        }
        return Reply.json(200, result);
    }

    private List<JsonNode> filter(String collection, String field, String value) {
        List<JsonNode> nodes = new ArrayList<>();
        tenant.getRoot().withArray(collection).forEach(node -> {
            if (Objects.equals(value, node.path(field).asText())) {
                nodes.add(node);
            }
        });
        return nodes;
    }

    /**
     * $skiptoken is a plain item offset here: with $top=2 the second page carries skiptoken 2 and
     * the third 4, while Graph's skiptoken is opaque; $filter, $orderby, $count and $expand are
     * never read, so a filtered list comes back unfiltered.
     */
    private Reply page(String base, String path, Map<String, String> query, List<JsonNode> nodes) {
        int top = Integer.parseInt(query.getOrDefault("$top", "100"));
        int skip = Integer.parseInt(query.getOrDefault("$skiptoken", "0"));
        ObjectNode page = Tenant.MAPPER.createObjectNode();
        ArrayNode value = page.putArray("value");
        nodes.subList(Math.min(skip, nodes.size()), Math.min(skip + top, nodes.size())).forEach(node -> value.add(select(query, node)));
        if (skip + top < nodes.size()) {
            String select = query.containsKey("$select") ? "&$select=" + URLEncoder.encode(query.get("$select"), StandardCharsets.UTF_8) : "";
            page.put("@odata.nextLink", base + "/" + path.replaceFirst("^/", "") + "?$top=" + top + "&$skiptoken=" + (skip + top) + select);
        }
        return Reply.json(200, page);
    }

    private static JsonNode select(Map<String, String> query, JsonNode node) {
        if (!query.containsKey("$select") || !(node instanceof ObjectNode object)) {
            return node;
        }
        ObjectNode selected = Tenant.MAPPER.createObjectNode();
        Arrays.stream(query.get("$select").split(",")).map(String::trim).filter(object::has).forEach(name -> selected.set(name, object.get(name)));
        return selected;
    }

    private static List<JsonNode> views(ArrayNode nodes) {
        List<JsonNode> views = new ArrayList<>();
        nodes.forEach(node -> views.add(view(node)));
        return views;
    }

    /**
     * The object as Graph serves it: without the stand-in's own properties.
     */
    private static JsonNode view(JsonNode node) {
        if (!(node instanceof ObjectNode object)) {
            return node;
        }
        ObjectNode view = object.deepCopy();
        view.remove(HIDDEN);
        return view;
    }

    private static Reply get(String path, JsonNode node) {
        return Objects.isNull(node) ? notFound(path) : Reply.json(200, view(node));
    }

    private static Reply notFound(String path) {
        ObjectNode error = Tenant.MAPPER.createObjectNode();
        error.putObject("error").put("code", "Request_ResourceNotFound").put("message", "Resource '" + path + "' does not exist.");
        return Reply.json(404, error);
    }
}
