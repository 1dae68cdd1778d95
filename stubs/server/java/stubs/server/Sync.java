package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in, part of {@link LocalServer}: the sync service on sync.readerapp.example,
 * protocol 4 as ManagedDataSyncClient2 and SyncServerStatusThread speak it. It keeps in memory,
 * per customer and managed data set, the syncable items (server id, table, deletion mark, field
 * values) with the sequence number each got when it was last stored, and which device holds the
 * set's sync lock. Requests sign in with the account's e-mail and password (Basic).
 * - status.xml: the customer (user-id), each named set's sequence number and the number of items
 *   above the count the client sent, the system status (customer-locked while another device
 *   holds the lock; without do_not_lock the asking device takes it), min-sync-version;
 * - syncables.xml?...&above=N: the set's items above sequence N, or nil-classes when none;
 * - syncitem.xml (POST, XML): stores one item (field values arrive Base64-encoded and are kept
 *   decoded), gives it the next sequence number and answers it back; release_lock=true frees the
 *   lock after;
 * - release_lock (DELETE): frees the set's lock held by the device;
 * - get_table_schema/SET/TABLE/VERSION.xml: the upgrade scripts above VERSION held in
 *   data/sync/schema/SET/TABLE/N.sql;
 * - get_possibly_bad_annotation_data.json: the customer's annotations whose title or content
 *   holds a run of "??" (text damaged on its way).
 * The table versions the server stores items at are in data/sync/tables.txt.
 * Transport-free: each method takes the parameters and body and gives the answer's body.
 */
public final class Sync {
    /** One syncable item as the server keeps it. */
    static final class Item {
        long id;
        String table;
        long deleted;
        long sequence;
        final Map<String, String> datum = new LinkedHashMap<>();
    }

    /** One customer's managed data set. */
    static final class DataSet {
        long sequence;
        String lockDevice;
        final TreeMap<Long, Item> items = new TreeMap<>();
    }

    private static final Map<Long, Map<String, DataSet>> customers = new HashMap<>();
    private static long nextItemId = 1;
    private static Map<String, Integer> tableVersions;

    private Sync() { }

    static final String HOST = "sync.readerapp.example";

    /** An endpoint that needs the account's e-mail and password; without them it answers 401. */
    private interface Signed {
        MockResponse answer(long customer, LocalServer.Call call) throws Exception;
    }

    private static void route(String path, Signed endpoint) {
        LocalServer.route(HOST + path, call -> {
            long customer = customer(call.request.getHeader("Authorization"));
            return customer == 0 ? new MockResponse().setResponseCode(401) : endpoint.answer(customer, call);
        });
    }

    static void routes() {
        route("/syncables.xml", (customer, call) -> xml(syncables(customer, call.params)));
        route("/syncables/status.xml", (customer, call) -> xml(status(customer, call.params)));
        route("/syncables/syncitem.xml", (customer, call) -> xml(syncItem(customer, call.params, call.request.getBody().readUtf8())));
        route("/syncables/release_lock", (customer, call) -> {
            releaseLock(customer, call.params);
            return new MockResponse();
        });
        route("/syncables/get_table_schema/", (customer, call) -> {
            String[] parts = call.rest.replace(".xml", "").split("/");
            return parts.length == 3 && parts[2].matches("\\d+")
                    ? xml(tableSchema(parts[0], parts[1], Integer.parseInt(parts[2]))) : new MockResponse().setResponseCode(404);
        });
        route("/syncables/get_possibly_bad_annotation_data.json", (customer, call) -> LocalServer.ok("application/json", badAnnotations(customer)));
    }

    private static MockResponse xml(String body) { return LocalServer.ok("text/xml", body); }

    private static DataSet dataSet(long customer, String name) {
        return customers.computeIfAbsent(customer, c -> new HashMap<>()).computeIfAbsent(name, n -> new DataSet());
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String tag(String dataSet, String suffix) { return dataSet.replace('_', '-') + suffix; }

    /** The customer of a Basic authorization header, or 0 when it names no account. */
    public static long customer(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return 0;
        String pair = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        JsonObject account = colon < 0 ? null : Accounts.signedIn(pair.substring(0, colon), pair.substring(colon + 1));
        return account == null ? 0 : account.get("id").getAsLong();
    }

    private static synchronized int tableVersion(String dataSet, String table) throws IOException {
        if (tableVersions == null) {
            tableVersions = new HashMap<>();
            for (String line : Files.readAllLines(LocalServer.data("sync/tables.txt"))) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 3 && !line.startsWith("#"))
                    tableVersions.put(parts[0] + "/" + parts[1], Integer.parseInt(parts[2]));
            }
        }
        return tableVersions.getOrDefault(dataSet + "/" + table, -1);
    }

    /** status.xml: device_id, managed_data_set, update_count=SET:N[,SET:N], do_not_lock. */
    public static synchronized String status(long customer, Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<customer><user-id>")
                .append(customer).append("</user-id>");
        Map<String, Long> counts = new LinkedHashMap<>();
        String named = params.get("managed_data_set");
        if (named != null) counts.put(named, null);
        if (params.get("update_count") != null) {
            for (String entry : params.get("update_count").split(",")) {
                int colon = entry.lastIndexOf(':');
                if (colon > 0) counts.put(entry.substring(0, colon), Long.parseLong(entry.substring(colon + 1)));
            }
        }
        String status = "online";
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            DataSet set = dataSet(customer, entry.getKey());
            xml.append('<').append(tag(entry.getKey(), "-sequence-number>")).append(set.sequence)
                    .append("</").append(tag(entry.getKey(), "-sequence-number>"));
            if (entry.getValue() != null) {
                long above = entry.getValue();
                long count = set.items.values().stream().filter(item -> item.sequence > above).count();
                xml.append('<').append(tag(entry.getKey(), "-update-count>")).append(count)
                        .append("</").append(tag(entry.getKey(), "-update-count>"));
            }
        }
        if (named != null) {
            DataSet set = dataSet(customer, named);
            String device = params.get("device_id");
            if (set.lockDevice != null && !set.lockDevice.equals(device)) status = "customer-locked";
            else if (params.get("do_not_lock") == null) set.lockDevice = device;
        }
        return xml.append("<system-status>").append(status).append("</system-status>")
                .append("<min-sync-version>4</min-sync-version></customer>").toString();
    }

    private static void appendItem(StringBuilder xml, String dataSet, Item item) throws IOException {
        xml.append("<syncable><id>").append(item.id).append("</id><table-name>").append(item.table)
                .append("</table-name><table-version>").append(tableVersion(dataSet, item.table))
                .append("</table-version><sequence-number>").append(item.sequence)
                .append("</sequence-number><deleted>").append(item.deleted).append("</deleted><datum>");
        for (Map.Entry<String, String> field : item.datum.entrySet())
            xml.append('<').append(field.getKey()).append('>').append(esc(field.getValue()))
                    .append("</").append(field.getKey()).append('>');
        xml.append("</datum></syncable>");
    }

    /** syncables.xml: managed_data_set, above. */
    public static synchronized String syncables(long customer, Map<String, String> params) throws IOException {
        String name = params.get("managed_data_set");
        long above = Long.parseLong(params.getOrDefault("above", "0").isEmpty() ? "0" : params.get("above"));
        StringBuilder xml = new StringBuilder();
        DataSet set = dataSet(customer, name);
        set.items.values().stream().sorted((a, b) -> Long.compare(a.sequence, b.sequence)).filter(item -> item.sequence > above)
                .forEachOrdered(item -> {
                    try { appendItem(xml, name, item); } catch (IOException e) { throw new IllegalStateException(e); }
                });
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + (xml.length() == 0 ? "<nil-classes type=\"array\"/>" : "<syncables>" + xml + "</syncables>");
    }

    private static String exception(String type, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<exception><type>" + type + "</type><message>" + esc(message)
                + "</message></exception>";
    }

    private static String text(Element parent, String name) {
        Node node = parent.getElementsByTagName(name).item(0);
        return node == null ? null : node.getTextContent().trim();
    }

    /** syncitem.xml: the item's XML body; release_lock, device_id (the lock's holder). */
    public static synchronized String syncItem(long customer, Map<String, String> params, String body) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String name = text(root, "managed-data-set");
        String table = text(root, "table-name");
        if (!"syncable".equals(root.getTagName()) || name == null || table == null)
            return exception("InvalidSyncable", "a syncable needs its managed data set and table name");
        if (!String.valueOf(customer).equals(text(root, "customer-id")))
            return exception("CustomerMismatch", "the item is for another customer");
        if (tableVersion(name, table) < 0)
            return exception("UnknownTable", "no table " + table + " in " + name);
        DataSet set = dataSet(customer, name);
        long id = Long.parseLong(text(root, "id"));
        Item item = set.items.get(id);
        if (item == null) {
            item = new Item();
            item.id = nextItemId++;
            set.items.put(item.id, item);
        }
        item.table = table;
        item.deleted = Long.parseLong(text(root, "deleted"));
        item.datum.clear();
        Node datum = root.getElementsByTagName("datum").item(0);
        for (Node field = datum == null ? null : datum.getFirstChild(); field != null; field = field.getNextSibling()) {
            if (field instanceof Element)
                item.datum.put(field.getNodeName(),
                        new String(Base64.getMimeDecoder().decode(field.getTextContent().trim()), StandardCharsets.UTF_8));
        }
        item.sequence = ++set.sequence;
        if ("true".equals(params.get("release_lock"))) set.lockDevice = null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        appendItem(xml, name, item);
        return xml.toString();
    }

    /** release_lock: device_id, managed_data_set. */
    public static synchronized void releaseLock(long customer, Map<String, String> params) {
        DataSet set = dataSet(customer, params.get("managed_data_set"));
        if (set.lockDevice != null && set.lockDevice.equals(params.get("device_id"))) set.lockDevice = null;
    }

    /** get_table_schema/SET/TABLE/VERSION.xml: the scripts held for versions above VERSION. */
    public static String tableSchema(String dataSet, String table, int version) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<managed-data-schemas>");
        Path folder = LocalServer.data("sync/schema/" + dataSet + "/" + table);
        TreeMap<Integer, Path> scripts = new TreeMap<>();
        if (Files.isDirectory(folder)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.sql")) {
                for (Path file : files) scripts.put(Integer.parseInt(file.getFileName().toString().replace(".sql", "")), file);
            }
        }
        for (Map.Entry<Integer, Path> script : scripts.tailMap(version, false).entrySet())
            xml.append("<managed-data-schema><table-version>").append(script.getKey()).append("</table-version><sqlite3-schema>")
                    .append(esc(new String(Files.readAllBytes(script.getValue()), StandardCharsets.UTF_8)))
                    .append("</sqlite3-schema></managed-data-schema>");
        return xml.append("</managed-data-schemas>").toString();
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** get_possibly_bad_annotation_data.json: {"annotations":[{annotation_id, title, content}]}. */
    public static synchronized String badAnnotations(long customer) {
        StringBuilder json = new StringBuilder("{\"annotations\":[");
        for (Item item : dataSet(customer, "managed_annotations").items.values()) {
            String title = item.datum.getOrDefault("title", "");
            String content = item.datum.getOrDefault("content", "");
            if (!"annotations".equals(item.table) || item.deleted == 1 || !(title + content).contains("??")) continue;
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append("{\"annotation_id\":").append(item.datum.get("client-id")).append(",\"title\":").append(json(title))
                    .append(",\"content\":").append(json(content)).append('}');
        }
        return json.append("]}").toString();
    }
}
