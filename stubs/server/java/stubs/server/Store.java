package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import core.otEPubBuilder.builder.otPubBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;

import unnamed.FileItem;
import unnamed.SystemFolder;

/**
 * Stand-in, part of {@link LocalServer}: the book store. Its catalog is
 * data/catalog.json (products, categories, subscriptions, the home rows, the banner); each
 * product's EPUB source (data/books/NAME, its OPF taking the product's id and title) is built into
 * an .otpub by the project's own builder when it is first downloaded. Accounts and what they own
 * are {@link Accounts}' (data/accounts.json and the sign-ups, kept in memory for the run); the
 * form's user/pass fields name the account (none: the device's anonymous account, which a
 * registration makes).
 * Only the endpoints and fields the app calls and reads:
 * in-app XML (product_info, download_products, register_products, product_updates) and the JSON
 * store (home, product/ID, featured_categories, cat/ID, search/HEX, purchased, banner,
 * subscription_marketing, library, library_details/IDS); book files (ID.otpub), previews
 * (ID_sample.zip) and covers; product_manifest (DRM licences) is never issued.
 */
final class Store {
    static final String HOST = "www.readerapp.example";
    static final String XML = HOST + "/store/br5/app/in-app/xml/";
    static final String JSON = HOST + "/store/br5/app/json/store/";
    static final String FILES = HOST + "/store/files/";

    private static JsonObject catalog;
    private static final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private static final Set<Long> registered = new HashSet<>();

    private Store() { }

    static void routes() throws IOException {
        catalog = JsonParser.parseString(Files.readString(LocalServer.data("catalog.json"))).getAsJsonObject();
        for (JsonElement p : catalog.getAsJsonArray("products"))
            products.put(p.getAsJsonObject().get("id").getAsLong(), p.getAsJsonObject());

        LocalServer.route(XML + "product_info", call -> xml(documents(ids(call.param("productIds")), false)));
        LocalServer.route(XML + "download_products", Store::downloadProducts);
        LocalServer.route(XML + "register_products", Store::registerProducts);
        LocalServer.route(XML + "product_updates", Store::productUpdates);
        LocalServer.route(FILES, Store::file);
        LocalServer.route("cdn.bookstore.example/images/covers/", Store::cover);

        LocalServer.route(JSON + "home", call -> json(home(call)));
        LocalServer.route(JSON + "product/", call -> {
            JsonObject p = products.get(number(call.rest));
            return p == null ? new MockResponse().setResponseCode(404) : json(detail(p, account(call)));
        });
        LocalServer.route(JSON + "featured_categories", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : catalog.getAsJsonArray("featured_categories")) {
                JsonObject c = new JsonObject();
                c.addProperty("title", category(id.getAsLong()).get("title").getAsString());
                c.addProperty("url", "https://" + JSON + "cat/" + id.getAsLong());
                list.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("categories", list);
            return json(o);
        });
        LocalServer.route(JSON + "cat/", call -> {
            JsonObject c = category(number(call.rest));
            return c == null ? new MockResponse().setResponseCode(404)
                    : json(results(c.get("title").getAsString(), p -> inCategory(p, c.get("id").getAsLong()), call));
        });
        LocalServer.route(JSON + "search/", call -> {
            String phrase = new String(unhex(call.rest), StandardCharsets.UTF_8).toLowerCase();
            return json(results(phrase, p -> (p.get("title").getAsString() + " " + p.get("description").getAsString()).toLowerCase().contains(phrase), call));
        });
        LocalServer.route(JSON + "purchased", call -> {
            JsonObject a = account(call);
            return json(results("Purchased", p -> owns(a, p), call));
        });
        LocalServer.route(JSON + "banner", call -> json(catalog.getAsJsonObject("banner")));
        LocalServer.route(JSON + "subscription_marketing", call -> json(subscriptionMarketing()));
        LocalServer.route(JSON + "library_details/", call -> {
            JsonArray list = new JsonArray();
            for (long id : ids(LocalServer.decode(call.rest))) if (products.containsKey(id)) list.add(libraryDetails(products.get(id)));
            JsonObject o = new JsonObject();
            o.add("product_results", list);
            return json(o);
        });
        LocalServer.route(JSON + "library", Store::library);
        LocalServer.route(JSON + "product_manifest", call -> new MockResponse().setResponseCode(403));
    }

    // ---- accounts

    /** The account the form's user/pass name, else the device's anonymous account, or null. */
    static JsonObject account(LocalServer.Call call) {
        return Accounts.account(call.params, false);
    }

    static synchronized boolean owns(JsonObject account, JsonObject product) {
        if (account == null) return false;
        for (JsonElement id : account.getAsJsonArray("owned"))
            if (id.getAsLong() == product.get("id").getAsLong()) return true;
        return false;
    }

    /** A free product, or one the account owns, may be downloaded. */
    static boolean mayDownload(JsonObject account, JsonObject product) {
        return product.get("free").getAsBoolean() || owns(account, product);
    }

    // ---- in-app XML

    static String documents(Iterable<Long> ids, boolean withFiles) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<documents>");
        for (long id : ids) {
            JsonObject p = products.get(id);
            if (p == null) continue;
            s.append("<document><primaryProductId>").append(id).append("</primaryProductId>")
                    .append("<name>").append(esc(p.get("title").getAsString())).append("</name>")
                    .append("<abbrName>").append(esc(p.get("abbr").getAsString())).append("</abbrName>")
                    .append("<documentType>").append(p.get("form").getAsString()).append("</documentType>")
                    .append("<resourceTypeFlags>").append(p.get("resourceTypes").getAsString()).append("</resourceTypeFlags>")
                    .append("<timeLimited><expires>never</expires></timeLimited><authors>");
            for (JsonElement e : p.getAsJsonArray("authors")) {
                JsonObject a = e.getAsJsonObject();
                s.append("<author><id>").append(a.get("id").getAsLong()).append("</id><firstName>").append(esc(a.get("firstName").getAsString()))
                        .append("</firstName><lastName>").append(esc(a.get("lastName").getAsString())).append("</lastName></author>");
            }
            s.append("</authors><categories>");
            for (JsonElement c : p.getAsJsonArray("categories"))
                s.append("<category><storeId>").append(c.getAsLong()).append("</storeId><name>").append(esc(category(c.getAsLong()).get("title").getAsString())).append("</name></category>");
            s.append("</categories>");
            if (withFiles)
                s.append("<files><file><type>otpub</type><fileId>1</fileId><filename>").append(fileName(p)).append("</filename><href>https://")
                        .append(FILES).append(p.has("file") ? id + "/" : "").append(fileName(p)).append("</href><modified>").append(p.get("updated").getAsLong())
                        .append("</modified><primaryProductId>").append(id).append("</primaryProductId></file></files>");
            s.append("</document>");
        }
        return s.append("</documents>").toString();
    }

    /** The product's files for a free or owned product; anything else is refused (403). */
    static MockResponse downloadProducts(LocalServer.Call call) {
        String ids = call.param("productIds") != null ? call.param("productIds") : call.param("docIds");
        JsonObject account = account(call);
        for (long id : ids(ids))
            if (products.containsKey(id) && !mayDownload(account, products.get(id)))
                return new MockResponse().setResponseCode(403);
        return xml(documents(ids(ids), true));
    }

    /** Registers free products to the caller: each attempt answers success or refused. */
    static MockResponse registerProducts(LocalServer.Call call) {
        JsonObject account = Accounts.account(call.params, true);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<registration><attempts>");
        for (long id : ids(call.param("productIds"))) {
            JsonObject p = products.get(id);
            boolean ok = p != null && mayDownload(account, p);
            if (ok) synchronized (Store.class) {
                registered.add(id);
                if (account != null && !owns(account, p)) account.getAsJsonArray("owned").add(id);
            }
            s.append("<attempt><productId>").append(id).append("</productId><status>").append(ok ? "success" : "refused").append("</status></attempt>");
        }
        return xml(s.append("</attempts></registration>").toString());
    }

    /** {"installed_products":[{"product","timestamp"}]} -> the ids whose catalog entry is newer. */
    static MockResponse productUpdates(LocalServer.Call call) {
        JsonArray updateable = new JsonArray();
        JsonObject body = JsonParser.parseString(call.request.getBody().readUtf8()).getAsJsonObject();
        for (JsonElement e : body.getAsJsonArray("installed_products")) {
            JsonObject installed = e.getAsJsonObject();
            JsonObject p = products.get(installed.get("product").getAsLong());
            if (p != null && p.get("updated").getAsLong() > installed.get("timestamp").getAsLong())
                updateable.add(p.get("id"));
        }
        JsonObject o = new JsonObject();
        o.add("updateable_products", updateable);
        return json(o);
    }

    /** ID.otpub: the product's EPUB source zipped and built by the project's builder (once per run). */
    static synchronized MockResponse file(LocalServer.Call call) throws IOException {
        JsonObject p = products.get(number(call.rest));
        if (p != null && p.has("audio"))
            return call.rest.endsWith(".hcAudio") ? LocalServer.file("application/octet-stream", LocalServer.data(p.get("audio").getAsString())) : new MockResponse().setResponseCode(404);
        if (p != null && call.rest.endsWith("_sample.zip")) return sample(p);
        // a data file (the entity database): an empty SQLite database, which the app fills from its own migration script
        if (p != null && p.has("file")) return call.rest.endsWith("/" + fileName(p)) ? new MockResponse().setBody("") : new MockResponse().setResponseCode(404);
        if (p == null || !call.rest.endsWith(".otpub")) return new MockResponse().setResponseCode(404);
        File dir = Files.createDirectories(LocalServer.BUILT).toFile();
        File otpub = new File(dir, p.get("id").getAsLong() + ".otpub");
        if (!otpub.isFile()) {
            File epub = new File(dir, p.get("id").getAsLong() + ".epub");
            Path source = LocalServer.data(p.get("book").getAsString());
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(epub.toPath())); Stream<Path> files = Files.walk(source)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted((a, b) -> a.endsWith("mimetype") ? -1 : b.endsWith("mimetype") ? 1 : a.compareTo(b))::iterator) {
                    zip.putNextEntry(new ZipEntry(source.relativize(f).toString().replace(File.separatorChar, '/')));
                    zip.write(f.endsWith("content.opf") ? opf(f, p) : Files.readAllBytes(f));
                    zip.closeEntry();
                }
            }
            new otPubBuilder().BuildMelvoVioEPubFile(new FileItem(epub), new SystemFolder(dir), otpub.getName(), false, false, null);
        }
        return LocalServer.file("application/octet-stream", otpub.toPath());
    }

    /** The source's OPF with the product's id and title put in for {{id}} and {{title}}. */
    static byte[] opf(Path f, JsonObject p) throws IOException {
        return Files.readString(f).replace("{{id}}", p.get("id").getAsString())
                .replace("{{title}}", esc(p.get("title").getAsString())).getBytes(StandardCharsets.UTF_8);
    }

    /** ID_sample.zip, the store's preview (PreviewUtil): the book's first text page as index.xhtml. */
    static MockResponse sample(JsonObject p) throws IOException {
        okio.Buffer body = new okio.Buffer();
        try (ZipOutputStream zip = new ZipOutputStream(body.outputStream()); Stream<Path> files = Files.list(LocalServer.data(p.get("book").getAsString() + "/OEBPS"))) {
            Path first = files.filter(f -> f.toString().endsWith(".xhtml")).sorted().findFirst().orElseThrow();
            zip.putNextEntry(new ZipEntry("index.xhtml"));
            zip.write(Files.readAllBytes(first));
            zip.closeEntry();
        }
        return new MockResponse().setHeader("Content-Type", "application/zip").setBody(body);
    }

    static MockResponse cover(LocalServer.Call call) throws IOException {
        JsonObject p = products.get(number(call.rest));
        return p == null ? new MockResponse().setResponseCode(404) : p.has("audio") ? AudioMedia.cover(p.get("id").getAsLong())
                : LocalServer.file("image/png", LocalServer.data(p.get("book").getAsString() + "/OEBPS/cover.png"));
    }

    // ---- JSON store

    /** A product as the store's lists read it (Product.createFromJson, Element). */
    static JsonObject item(JsonObject p, JsonObject account) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", p.get("id").getAsString());
        o.addProperty("title", p.get("title").getAsString());
        o.addProperty("publisher", p.getAsJsonObject("publisher").get("name").getAsString());
        o.addProperty("productForm", p.get("form").getAsString());
        o.addProperty("list_price", p.get("list_price").getAsString());
        o.addProperty("our_price", p.get("our_price").getAsString());
        o.addProperty("isFree", p.get("free").getAsBoolean());
        o.addProperty("owns_product", owns(account, p));
        o.add("bundledIds", new JsonArray());
        return o;
    }

    /** A product page (StoreUtils.parseProductDetail). */
    static JsonObject detail(JsonObject p, JsonObject account) {
        JsonObject o = item(p, account);
        o.add("publisher", p.getAsJsonObject("publisher"));
        o.addProperty("description", p.get("description").getAsString());
        o.addProperty("is_available", true);
        o.addProperty("editionType", "UBR");
        o.addProperty("sample_url", "https://" + FILES + p.get("id").getAsLong() + "_sample.zip");
        JsonArray authors = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("authors")) {
            JsonObject a = new JsonObject();
            a.addProperty("name", e.getAsJsonObject().get("firstName").getAsString() + " " + e.getAsJsonObject().get("lastName").getAsString());
            authors.add(a);
        }
        o.add("authors", authors);
        o.add("narrators", new JsonArray());
        o.add("textProductIds", new JsonArray());
        o.add("audioProductIds", new JsonArray());
        o.add("recommended", new JsonArray());
        o.add("inSubscriptionIds", p.has("subscriptions") ? p.getAsJsonArray("subscriptions") : new JsonArray());
        return o;
    }

    static JsonObject results(String title, java.util.function.Predicate<JsonObject> match, LocalServer.Call call) {
        JsonObject account = account(call);
        String form = call.param("productForms");
        JsonArray list = new JsonArray();
        for (JsonObject p : products.values())
            if (match.test(p) && (form == null || form.equalsIgnoreCase(p.get("form").getAsString())))
                list.add(item(p, account));
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.add("pages", new JsonArray());
        o.add("product_results", list);
        return o;
    }

    /** The home rows of the catalog, their products filled in. */
    static JsonObject home(LocalServer.Call call) {
        JsonObject account = account(call);
        JsonArray rows = new JsonArray();
        for (JsonElement e : catalog.getAsJsonArray("home")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            JsonArray items = new JsonArray();
            if (row.has("products")) {
                for (JsonElement id : row.remove("products").getAsJsonArray()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("image_url", "https://cdn.bookstore.example/images/covers/" + id.getAsLong() + ".jpg");
                    item.addProperty("target", "https://" + JSON + "product/" + id.getAsLong());
                    items.add(item);
                }
                row.add("items", items);
            } else if (row.has("category")) {
                long cat = row.remove("category").getAsLong();
                for (JsonObject p : products.values()) if (inCategory(p, cat)) items.add(item(p, account));
                row.addProperty("see_all_target", "https://" + JSON + "cat/" + cat);
                row.add("items", items);
            }
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        return o;
    }

    /** A product's store info for the library (DocumentStore.applyProductResults). */
    static JsonObject libraryDetails(JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("productId", p.get("id"));
        o.add("title", p.get("title"));
        o.add("abbreviated_title", p.get("abbr"));
        o.add("productForm", p.get("form"));
        o.add("publisher", p.get("publisher"));
        o.add("authors", p.get("authors"));
        JsonArray categories = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("categories")) {
            JsonObject c = new JsonObject();
            c.add("id", id);
            c.add("name", category(id.getAsLong()).get("title"));
            categories.add(c);
        }
        o.add("categories", categories);
        return o;
    }

    /**
     * The subscription feed (SubscriptionFeedParser): each subscription of the catalog is a flavor
     * with its billing ids; every marketing location shows it (layout A), with the covers of the
     * products it includes.
     */
    static JsonObject subscriptionMarketing() {
        JsonObject billingIds = new JsonObject();
        JsonObject covers = new JsonObject();
        String flavor = null;
        for (JsonElement e : catalog.getAsJsonArray("subscriptions")) {
            JsonObject sub = e.getAsJsonObject();
            flavor = sub.get("flavor").getAsString();
            JsonObject f = new JsonObject();
            f.add("title", sub.get("name"));
            f.add("subscriptionProductId", sub.get("id"));
            f.add("ids", sub.get("billingIds"));
            f.add("promoColors", new JsonObject());
            billingIds.add(flavor, f);
            JsonArray included = new JsonArray();
            for (JsonObject p : products.values())
                if (p.has("subscriptions") && p.getAsJsonArray("subscriptions").contains(sub.get("id"))) included.add(p.get("id"));
            covers.add(flavor, included);
        }
        JsonObject locations = new JsonObject();
        int id = 1;
        for (JsonElement location : catalog.getAsJsonArray("marketing_locations")) {
            JsonObject l = new JsonObject();
            l.addProperty("id", id++);
            l.addProperty("layout", "A");
            JsonObject content = new JsonObject();
            content.addProperty("flavor", flavor);
            content.add("coverProductIds", covers);
            l.add("content", content);
            locations.add(location.getAsString(), l);
        }
        JsonObject o = new JsonObject();
        o.addProperty("allowSubscriptionPurchase", true);
        o.add("billingIds", billingIds);
        o.add("locations", locations);
        return o;
    }

    /** The account's state (AccountStateParser): what it owns; no subscriptions are ever held. */
    static MockResponse library(LocalServer.Call call) {
        JsonObject account = account(call);
        if (account == null) return new MockResponse().setResponseCode(401);
        JsonObject o = new JsonObject();
        JsonObject a = new JsonObject();
        a.add("id", account.get("id"));
        o.add("account", a);
        JsonArray owned = new JsonArray();
        synchronized (Store.class) {
            for (JsonElement id : account.getAsJsonArray("owned")) {
                JsonObject p = new JsonObject();
                p.add("id", id);
                owned.add(p);
            }
        }
        o.add("products", owned);
        o.add("subscriptions", new JsonArray());
        return json(o);
    }

    // ---- helpers

    static JsonObject category(long id) {
        for (JsonElement c : catalog.getAsJsonArray("categories"))
            if (c.getAsJsonObject().get("id").getAsLong() == id) return c.getAsJsonObject();
        return null;
    }

    static boolean inCategory(JsonObject p, long category) {
        for (JsonElement c : p.getAsJsonArray("categories")) if (c.getAsLong() == category) return true;
        return false;
    }

    static java.util.List<Long> ids(String list) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        if (list != null)
            for (String s : list.split(",")) if (s.trim().matches("\\d+")) ids.add(Long.parseLong(s.trim()));
        return ids;
    }

    /** A data product's file is named in the catalog ("file", e.g. the entity database); a book's file is ID plus its extension. */
    static String fileName(JsonObject p) {
        return p.has("file") ? p.get("file").getAsString() : p.get("id").getAsLong() + extension(p);
    }

    /** An audio product's file is its .hcAudio (AudioMedia), any other product's its .otpub. */
    static String extension(JsonObject p) {
        return p.has("audio") ? ".hcAudio" : ".otpub";
    }

    /** The leading number of a path rest such as "7001" or "7001.otpub"; -1 if none. */
    static long number(String rest) {
        String digits = rest.replaceAll("^(\\d*).*", "$1");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }

    static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static MockResponse xml(String body) { return LocalServer.ok("text/xml", body); }

    static MockResponse json(JsonElement body) { return LocalServer.ok("application/json", body.toString()); }
}
