// Stand-in for the Microsoft 365 tenant: its users, groups, planner and mailboxes in memory, loaded from the tenant JSON file.
package com.company.m365;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * The tenant as a JSON tree (format in the README). Requests change the tree itself,
 * so {@link #getRoot()} always shows the current state. Callers synchronize on the tenant.
 */
public class Tenant {

    static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * A mailbox folder: its node, the node of its parent (null for the root) and the mailbox
     * address.
     */
    public record Folder(ObjectNode node, ObjectNode parent, String mail) {

        public String id() {
            return node.path("id").asText();
        }

        public ArrayNode items() {
            return node.withArray("items");
        }
    }

    private final ObjectNode root;
    private final Map<String, Folder> folders = new HashMap<>();
    private final Map<String, Folder> mailboxRoots = new HashMap<>();

    public Tenant(ObjectNode root) {
        this.root = root;
        for (String collection : List.of("users", "groups")) {
            for (JsonNode owner : root.withArray(collection)) {
                if (owner.has("mailbox") && owner.hasNonNull("mail")) {
                    String mail = owner.get("mail").asText();
                    ObjectNode top = MAPPER.createObjectNode().put("displayName", "Top of Information Store")
                            .put("wellKnown", "msgfolderroot");
                    top.set("folders", owner.get("mailbox"));
                    mailboxRoots.put(mail.toLowerCase(Locale.ROOT), index(top, null, mail, ""));
                }
            }
        }
    }

    public static Tenant load(Path file) throws IOException {
        return new Tenant((ObjectNode) MAPPER.readTree(file.toFile()));
    }

    public ObjectNode getRoot() {
        return root;
    }

    /**
     * Gives every folder of the subtree an id (the Base64 of its path when the file has none) and
     * registers it.
     */
    private Folder index(ObjectNode node, ObjectNode parent, String mail, String path) {
        String own = path + "/" + node.path("displayName").asText();
        if (!node.hasNonNull("id")) {
            node.put("id", Base64.getEncoder().encodeToString((mail + own).getBytes(StandardCharsets.UTF_8)));
        }
        Folder folder = new Folder(node, parent, mail);
        folders.put(folder.id(), folder);
        for (JsonNode child : node.path("folders")) {
            index((ObjectNode) child, node, mail, own);
        }
        return folder;
    }

    /**
     * The object of the collection ("users", "groups", "plans", ...) with the id, or null.
     */
    public ObjectNode find(String collection, String id) {
        for (JsonNode node : root.withArray(collection)) {
            if (Objects.equals(id, node.path("id").asText(null))) {
                return (ObjectNode) node;
            }
        }
        return null;
    }

    /**
     * Adds the object to the collection under a new id.
     */
    public ObjectNode create(String collection, ObjectNode node) {
        // A random UUID becomes the id and nothing else is added, whereas Graph planner gives its
        // objects ids that are not GUIDs and adds fields such as @odata.etag and createdDateTime.
        node.put("id", UUID.randomUUID().toString());
        root.withArray(collection).add(node);
        return node;
    }

    public boolean remove(String collection, String id) {
        int index = indexOf(root.withArray(collection), id);
        if (index >= 0) {
            root.withArray(collection).remove(index);
        }
        return index >= 0;
    }

    public Folder folder(String id) {
        return folders.get(id);
    }

    /**
     * The folder of the mailbox at the address that carries the well-known name
     * ("msgfolderroot", "inbox", ...), or null.
     */
    public Folder wellKnown(String mail, String name) {
        Folder top = Objects.isNull(mail) ? null : mailboxRoots.get(mail.toLowerCase(Locale.ROOT));
        if (Objects.isNull(top) || Objects.equals("msgfolderroot", name) || Objects.equals("root", name)) {
            return top;
        }
        return folders.values().stream().filter(f -> Objects.equals(f.mail(), top.mail()))
                .filter(f -> name.equalsIgnoreCase(f.node().path("wellKnown").asText())).findFirst().orElse(null);
    }

    /**
     * The direct subfolders of the folder.
     */
    public List<Folder> children(Folder folder) {
        List<Folder> children = new ArrayList<>();
        folder.node().path("folders").forEach(child -> children.add(folders.get(child.path("id").asText())));
        return children;
    }

    /**
     * The folder that holds the item with the id, or null.
     */
    public Folder folderOfItem(String itemId) {
        return folders.values().stream().filter(f -> indexOf(f.node().path("items"), itemId) >= 0).findFirst().orElse(null);
    }

    /**
     * The position of the object with the id in the array, or -1.
     */
    public static int indexOf(JsonNode nodes, String id) {
        for (int i = 0; i < nodes.size(); i++) {
            if (Objects.equals(id, nodes.get(i).path("id").asText())) {
                return i;
            }
        }
        return -1;
    }
}
