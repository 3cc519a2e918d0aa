// Stand-in for Exchange Web Services: the SOAP operations on mailbox folders and items that the code sends through ews-java-api.
package com.company.m365;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers GetFolder, FindFolder (shallow, indexed paging), GetItem, FindItem (indexed paging,
 * restrictions of And, Or, Not, IsEqualTo and IsNotEqualTo), CreateItem, MoveItem, DeleteItem and
 * CreateAttachment. A folder's TotalCount is its tenant {@code totalCount} plus the items kept in
 * it; created items are kept as the XML the client sent, with a received time added.
 */
public class EwsApi {

    private static final String TYPES = "http://schemas.microsoft.com/exchange/services/2006/types";
    private static final String MESSAGES = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">";
    /**
     * One change key serves every folder, item and attachment and never changes here, whereas
     * Exchange issues a new change key each time a folder or item is modified.
     */
    private static final String CHANGE_KEY = "\" ChangeKey=\"AQAAAA==\"/>";
    /**
     * PR_HAS_RULES, served for folders whose tenant entry has {@code "hasRules": true}.
     */
    private static final int HAS_RULES_TAG = 26170;
    /**
     * PR_MESSAGE_DELIVERY_TIME, the received time of a created item when it sets one.
     */
    private static final int DELIVERY_TIME_TAG = 0x0E06;

    private final Tenant tenant;

    public EwsApi(Tenant tenant) {
        this.tenant = tenant;
    }

    /**
     * The SOAP reply to the SOAP request; an operation not served gives a SOAP fault.
     */
    public String handle(byte[] request) throws Exception {
        Element envelope = parse(request);
        Element header = descendant(envelope, "Header");
        Element smtp = Objects.isNull(header) ? null : descendant(header, "SmtpAddress");
        String user = text(smtp);
        Element op = first(descendant(envelope, "Body"));
        Element shape = descendant(op, "FolderShape");
        String name = op.getLocalName();
        StringBuilder out = new StringBuilder();
        switch (name) {
            case "GetFolder" -> children(descendant(op, "FolderIds")).forEach(id -> out.append(withFolder(name, folder(id, user),
                    f -> "<m:Folders>" + folderXml(f, shape) + "</m:Folders>")));
            case "FindFolder" -> children(descendant(op, "ParentFolderIds")).forEach(id -> out.append(withFolder(name, folder(id, user),
                    f -> page(descendant(op, "IndexedPageFolderView"), "Folders",
                              tenant.children(f).stream().map(c -> folderXml(c, shape)).toList()))));
            case "FindItem" -> children(descendant(op, "ParentFolderIds")).forEach(id -> out.append(withFolder(name, folder(id, user),
                    f -> page(descendant(op, "IndexedPageItemView"), "Items", findItems(f, descendant(op, "Restriction"))))));
            // MessageDisposition is not read, so a created item is only kept and never sent;
            // Exchange sends the message for SendOnly and SendAndSaveCopy, and for the latter
            // keeps the copy in Sent Items.
            case "CreateItem" -> {
                Element target = first(descendant(op, "SavedItemFolderId"));
                Tenant.Folder folder = Objects.isNull(target) ? tenant.wellKnown(user, "drafts") : folder(target, user);
                children(descendant(op, "Items")).forEach(item -> out.append(withFolder(name, folder,
                        f -> "<m:Items>" + idOnly(item.getLocalName(), create(f, item)) + "</m:Items>")));
            }
            // The whole kept XML comes back whatever the ItemShape asks for, whereas Exchange
            // returns only the properties of the requested base shape and additional properties.
            case "GetItem" -> children(descendant(op, "ItemIds")).forEach(id -> out.append(withItem(name, id.getAttribute("Id"),
                    (f, i) -> "<m:Items>" + itemXml(f, i) + "</m:Items>")));
            case "MoveItem" -> {
                Tenant.Folder target = folder(first(descendant(op, "ToFolderId")), user);
                children(descendant(op, "ItemIds")).forEach(id -> out.append(withItem(name, id.getAttribute("Id"), (f, i) -> {
                    if (Objects.isNull(target)) {
                        return null;
                    }
                    f.items().remove(Tenant.indexOf(f.items(), i.path("id").asText()));
                    target.items().add(i);
                    return "<m:Items>" + idOnly(i.path("element").asText(), i.path("id").asText()) + "</m:Items>";
                })));
            }
            // DeleteType is not read, so every delete removes the item outright; Exchange moves it
            // to Deleted Items for MoveToDeletedItems and keeps it recoverable for SoftDelete.
            case "DeleteItem" -> children(descendant(op, "ItemIds")).forEach(id -> out.append(withItem(name, id.getAttribute("Id"), (f, i) -> {
                f.items().remove(Tenant.indexOf(f.items(), i.path("id").asText()));
                return "";
            })));
            case "CreateAttachment" -> {
                String parentId = descendant(op, "ParentItemId").getAttribute("Id");
                children(descendant(op, "Attachments")).forEach(attachment -> out.append(withItem(name, parentId, (f, i) -> {
                    String id = newId();
                    Element content = descendant(attachment, "Content");
                    ((ObjectNode) i).withArray("attachments").addObject().put("id", id).put("element", attachment.getLocalName())
                            .put("name", text(descendant(attachment, "Name")))
                            .put("size", Objects.isNull(content) ? 0 : Base64.getMimeDecoder().decode(content.getTextContent()).length)
                            .put("xml", serialize(attachment));
                    return "<m:Attachments><t:" + attachment.getLocalName() + "><t:AttachmentId Id=\"" + id + "\" RootItemId=\""
                           + esc(i.path("id").asText()) + "\" RootItemChangeKey=\"AQAAAA==\"/></t:" + attachment.getLocalName()
                           + "></m:Attachments>";
                })));
            }
            default -> {
                return ENVELOPE + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>The stand-in does not serve " + name
                       + "</faultstring></s:Fault></s:Body></s:Envelope>";
            }
        }
        return ENVELOPE + "<s:Header><h:ServerVersionInfo MajorVersion=\"15\" MinorVersion=\"20\" MajorBuildNumber=\"0\" "
               + "MinorBuildNumber=\"0\" xmlns:h=\"" + TYPES + "\"/></s:Header><s:Body><m:" + name + "Response xmlns:m=\"" + MESSAGES
               + "\" xmlns:t=\"" + TYPES + "\"><m:ResponseMessages>" + out + "</m:ResponseMessages></m:" + name
               + "Response></s:Body></s:Envelope>";
    }

    /**
     * A folder id, or a distinguished folder id of the given mailbox (else of the impersonated
     * user).
     */
    private Tenant.Folder folder(Element id, String user) {
        if (Objects.isNull(id)) {
            return null;
        }
        if (Objects.equals("FolderId", id.getLocalName())) {
            return tenant.folder(id.getAttribute("Id"));
        }
        Element address = descendant(id, "EmailAddress");
        return tenant.wellKnown(Objects.isNull(address) ? user : text(address), id.getAttribute("Id"));
    }

    private static String withFolder(String op, Tenant.Folder folder, Function<Tenant.Folder, String> content) {
        return Objects.isNull(folder) ? error(op, "ErrorFolderNotFound", "The specified folder could not be found in the store.")
                : message(op, content.apply(folder));
    }

    private String withItem(String op, String itemId, BiFunction<Tenant.Folder, JsonNode, String> content) {
        Tenant.Folder folder = tenant.folderOfItem(itemId);
        String result = Objects.isNull(folder) ? null : content.apply(folder, folder.items().get(Tenant.indexOf(folder.items(), itemId)));
        return Objects.isNull(result) ? error(op, "ErrorItemNotFound", "The specified object was not found in the store.") : message(op, result);
    }

    private static String message(String op, String content) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>" + content + "</m:" + op
               + "ResponseMessage>";
    }

    private static String error(String op, String code, String text) {
        return "<m:" + op + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + text + "</m:MessageText><m:ResponseCode>" + code
               + "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:" + op + "ResponseMessage>";
    }

    /**
     * One page of an indexed view ({@code MaxEntriesReturned} from {@code Offset}); all without a
     * view.
     */
    private static String page(Element view, String listName, List<String> entries) {
        // BasePoint is not read, so the offset always counts from the start of the list; Exchange
        // counts it from the end of the view when BasePoint is End.
        String start = Objects.isNull(view) ? "" : view.getAttribute("Offset");
        String max = Objects.isNull(view) ? "" : view.getAttribute("MaxEntriesReturned");
        int offset = start.isEmpty() ? 0 : Integer.parseInt(start);
        int end = max.isEmpty() ? entries.size() : Math.min(entries.size(), offset + Integer.parseInt(max));
        return "<m:RootFolder IndexedPagingOffset=\"" + end + "\" TotalItemsInView=\"" + entries.size() + "\" IncludesLastItemInRange=\""
               + (end >= entries.size()) + "\"><t:" + listName + ">" + String.join("", entries.subList(Math.min(offset, end), end))
               + "</t:" + listName + "></m:RootFolder>";
    }

    private static String folderXml(Tenant.Folder folder, Element shape) {
        ObjectNode node = folder.node();
        StringBuilder xml = new StringBuilder("<t:Folder><t:FolderId Id=\"").append(esc(folder.id())).append(CHANGE_KEY);
        if (!Objects.equals("IdOnly", text(descendant(shape, "BaseShape")))) {
            if (Objects.nonNull(folder.parent())) {
                xml.append("<t:ParentFolderId Id=\"").append(esc(folder.parent().path("id").asText())).append(CHANGE_KEY);
            }
            // UnreadCount is always 0 here, while Exchange reports the folder's number of unread
            // items.
            xml.append("<t:FolderClass>").append(esc(node.path("folderClass").asText("IPF.Note"))).append("</t:FolderClass><t:DisplayName>")
                    .append(esc(node.path("displayName").asText())).append("</t:DisplayName><t:TotalCount>")
                    .append(node.path("totalCount").asInt() + node.path("items").size()).append("</t:TotalCount><t:ChildFolderCount>")
                    .append(node.path("folders").size()).append("</t:ChildFolderCount><t:UnreadCount>0</t:UnreadCount>");
        }
        // Of the requested extended properties only PR_HAS_RULES is answered; Exchange returns any
        // requested extended property the folder holds.
        boolean asked = elements(shape, "ExtendedFieldURI").stream().anyMatch(uri -> Objects.equals(HAS_RULES_TAG, tag(uri)));
        if (asked && node.path("hasRules").asBoolean()) {
            xml.append("<t:ExtendedProperty><t:ExtendedFieldURI PropertyTag=\"0x663a\" PropertyType=\"Boolean\"/><t:Value>true</t:Value>"
                       + "</t:ExtendedProperty>");
        }
        return xml.append("</t:Folder>").toString();
    }

    /**
     * Keeps the item under a new id, with its received time added.
     */
    private static String create(Tenant.Folder folder, Element item) {
        String received = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        for (Element property : elements(item, "ExtendedProperty")) {
            if (Objects.equals(DELIVERY_TIME_TAG, tag(descendant(property, "ExtendedFieldURI")))) {
                received = text(descendant(property, "Value"));
            }
        }
        Element time = item.getOwnerDocument().createElementNS(TYPES, "t:DateTimeReceived");
        time.setTextContent(received);
        item.appendChild(time);
        String id = newId();
        folder.items().addObject().put("id", id).put("element", item.getLocalName()).put("xml", serialize(item));
        return id;
    }

    private static List<String> findItems(Tenant.Folder folder, Element restriction) {
        List<String> found = new ArrayList<>();
        // Items come back in the order they were kept, because SortOrder is not read; Exchange
        // sorts the view as the request asks.
        for (JsonNode item : folder.node().path("items")) {
            if (Objects.isNull(restriction) || matches(first(restriction), parse(item.path("xml").asText().getBytes(StandardCharsets.UTF_8)))) {
                found.add(itemXml(folder, item));
            }
        }
        return found;
    }

    private static boolean matches(Element filter, Element item) {
        List<Element> operands = children(filter);
        switch (filter.getLocalName()) {
            case "And":
                return operands.stream().allMatch(f -> matches(f, item));
            case "Or":
                return operands.stream().anyMatch(f -> matches(f, item));
            case "Not":
                return !matches(operands.getFirst(), item);
            case "IsEqualTo":
            case "IsNotEqualTo":
                String value = value(operands.getFirst(), item);
                String constant = descendant(filter, "Constant").getAttribute("Value");
                return Objects.equals("IsEqualTo", filter.getLocalName()) == (Objects.nonNull(value) && same(value, constant));
            default:
                // Any other restriction, such as Contains or IsGreaterThan, matches no item here,
                // whereas Exchange evaluates it.
                return false;
        }
    }

    /**
     * The item's value of the field: a FieldURI ("item:Subject" and the like) or an extended
     * property (by tag or by name).
     */
    private static String value(Element field, Element item) {
        if (Objects.equals("ExtendedFieldURI", field.getLocalName())) {
            for (Element property : elements(item, "ExtendedProperty")) {
                Element uri = descendant(property, "ExtendedFieldURI");
                if (Objects.equals(tag(uri), tag(field)) && Objects.equals(uri.getAttribute("PropertyName"), field.getAttribute("PropertyName"))) {
                    return text(descendant(property, "Value"));
                }
            }
            return null;
        }
        String uri = field.getAttribute("FieldURI");
        return text(descendant(item, uri.substring(uri.indexOf(':') + 1)));
    }

    /**
     * Equal text, or the same instant to the second.
     */
    private static boolean same(String value, String constant) {
        try {
            return Objects.equals(value, constant)
                   || Instant.parse(value).truncatedTo(ChronoUnit.SECONDS).equals(Instant.parse(constant).truncatedTo(ChronoUnit.SECONDS));
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * The kept item with its id, folder and attachments (without their content).
     */
    private static String itemXml(Tenant.Folder folder, JsonNode item) {
        String xml = item.path("xml").asText();
        int open = xml.indexOf('>') + 1;
        int close = xml.lastIndexOf("</");
        StringBuilder attachments = new StringBuilder();
        for (JsonNode attachment : item.path("attachments")) {
            String element = attachment.path("element").asText();
            attachments.append("<t:").append(element).append("><t:AttachmentId Id=\"").append(esc(attachment.path("id").asText()))
                    .append("\"/><t:Name>").append(esc(attachment.path("name").asText())).append("</t:Name><t:Size>")
                    .append(attachment.path("size").asInt()).append("</t:Size></t:").append(element).append(">");
        }
        String extra = attachments.isEmpty() ? "" : "<t:HasAttachments>true</t:HasAttachments><t:Attachments>" + attachments + "</t:Attachments>";
        return xml.substring(0, open) + "<t:ItemId Id=\"" + esc(item.path("id").asText()) + CHANGE_KEY + "<t:ParentFolderId Id=\""
               + esc(folder.id()) + CHANGE_KEY + xml.substring(open, close) + extra + xml.substring(close);
    }

    private static String idOnly(String element, String id) {
        return "<t:" + element + "><t:ItemId Id=\"" + esc(id) + CHANGE_KEY + "</t:" + element + ">";
    }

    private static Integer tag(Element uri) {
        String tag = Objects.isNull(uri) ? "" : uri.getAttribute("PropertyTag");
        return tag.isEmpty() ? null : Integer.decode(tag);
    }

    private static String newId() {
        return Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Element parse(byte[] xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String serialize(Element element) {
        try {
            StringWriter writer = new StringWriter();
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(element), new StreamResult(writer));
            return writer.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node node = Objects.isNull(parent) ? null : parent.getFirstChild(); Objects.nonNull(node); node = node.getNextSibling()) {
            if (node instanceof Element element) {
                children.add(element);
            }
        }
        return children;
    }

    private static Element first(Element parent) {
        List<Element> children = children(parent);
        return children.isEmpty() ? null : children.getFirst();
    }

    private static List<Element> elements(Element parent, String localName) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = Objects.isNull(parent) ? null : parent.getElementsByTagNameNS("*", localName);
        for (int i = 0; Objects.nonNull(nodes) && i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static Element descendant(Element parent, String localName) {
        List<Element> elements = elements(parent, localName);
        return elements.isEmpty() ? null : elements.getFirst();
    }

    private static String text(Element element) {
        return Objects.isNull(element) ? null : element.getTextContent().trim();
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
