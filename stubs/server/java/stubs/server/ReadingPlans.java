package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.mockwebserver.MockResponse;
import unnamed.FileItem;
import unnamed.FolderEntry;
import unnamed.SystemFolder;
import unnamed.WebReadingTemplateParser;

/**
 * Stand-in, part of {@link LocalServer}: the reading-plan web API,
 * www.readerapp.example/api/daily_reading_v2.php, and the reading templates' download. Data in
 * data/readingplans: featured.json (the featured rows), template_N.json (a template's details) and
 * readingtemplate_N.xml (the template itself). type=featured answers featured.json;
 * type=template_details&template_id=N answers template_N.json; type=search&q=TEXT the templates whose
 * title or description holds the text; type=template_versions&template_ids=N,M each template's
 * otTemplateRevision. download_reading_templates (templateIds=N) names the template's file, which
 * the app's own template parser builds from the XML into readingtemplate_N.sqlite (once per run).
 * A template's pictures (cdn.readerapp.example/images/reading_plans/N_STYLE.jpg) are a plain
 * placeholder made per request: one solid colour per template.
 * Unknown templates and other types answer 404.
 */
final class ReadingPlans {
    static final String FILES = Store.HOST + "/readingplans/";

    private ReadingPlans() { }

    static void routes() {
        LocalServer.route(Store.HOST + "/api/daily_reading_v2.php", call -> {
            String type = String.valueOf(call.param("type"));
            if (type.equals("featured"))
                return LocalServer.file("application/json", LocalServer.data("readingplans/featured.json"));
            if (type.equals("template_details") && String.valueOf(call.param("template_id")).matches("\\d+"))
                return LocalServer.file("application/json", LocalServer.data("readingplans/template_" + call.param("template_id") + ".json"));
            if (type.equals("search")) {
                JsonArray templates = new JsonArray();
                try (var files = Files.list(LocalServer.data("readingplans"))) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.getFileName().toString().matches("template_\\d+\\.json")).sorted()::iterator) {
                        JsonObject t = JsonParser.parseString(Files.readString(f)).getAsJsonObject().getAsJsonObject("template");
                        String q = String.valueOf(call.param("q")).toLowerCase();
                        if ((t.get("title").getAsString() + " " + t.get("description").getAsString()).toLowerCase().contains(q)) {
                            JsonObject item = new JsonObject();
                            item.add("template_id", t.get("template_id"));
                            item.add("title", t.get("title"));
                            templates.add(item);
                        }
                    }
                }
                JsonObject o = new JsonObject();
                o.add("templates", templates);
                return Store.json(o);
            }
            if (type.equals("template_versions")) {
                JsonObject versions = new JsonObject();
                for (long id : Store.ids(call.param("template_ids"))) {
                    Matcher m = Pattern.compile("<otTemplateRevision>(\\d+)<").matcher(xml(id) == null ? "" : Files.readString(xml(id)));
                    if (m.find()) versions.addProperty(String.valueOf(id), Long.parseLong(m.group(1)));
                }
                return Store.json(versions);
            }
            return new MockResponse().setResponseCode(404);
        });
        LocalServer.route(Store.XML + "download_reading_templates", call -> {
            StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<documents>");
            for (long id : Store.ids(call.param("templateIds"))) {
                if (xml(id) == null) continue;
                String name = "readingtemplate_" + id + ".sqlite";
                s.append("<document><identifier>template_id:").append(id).append("</identifier><files><file><type>readingPlanTemplate</type>")
                        .append("<fileId>1</fileId><filename>").append(name).append("</filename><href>https://").append(FILES).append(name)
                        .append("</href></file></files></document>");
            }
            return Store.xml(s.append("</documents>").toString());
        });
        LocalServer.route(FILES, ReadingPlans::template);
        LocalServer.route("cdn.readerapp.example/images/reading_plans/", call -> {
            long id = Store.number(call.rest);
            if (xml(id) == null) return new MockResponse().setResponseCode(404);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.getHSBColor(id % 7 / 7f, 0.6f, 0.8f));
            g.fillRect(0, 0, 320, 180);
            g.dispose();
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "jpg", jpeg);
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(jpeg.toByteArray()));
        });
    }

    /** The template's XML in the data folder, or null. */
    static Path xml(long id) {
        Path xml = LocalServer.data("readingplans/readingtemplate_" + id + ".xml");
        return Files.isRegularFile(xml) ? xml : null;
    }

    /** readingtemplate_N.sqlite: the template's XML stored by the app's own parser, in the server's folder. */
    static synchronized MockResponse template(LocalServer.Call call) throws Exception {
        long id = Store.number(call.rest.replace("readingtemplate_", ""));
        if (xml(id) == null || !call.rest.endsWith(".sqlite")) return new MockResponse().setResponseCode(404);
        Path dir = Files.createDirectories(LocalServer.BUILT.resolve("readingplans"));
        Path db = dir.resolve("readingtemplate_" + id + ".sqlite");
        if (!Files.isRegularFile(db)) {
            var parser = WebReadingTemplateParser.class.getDeclaredConstructor(FolderEntry.class);
            parser.setAccessible(true);
            parser.newInstance(new SystemFolder(dir.toFile())).load(new FileItem(xml(id).toFile()));
        }
        return LocalServer.file("application/octet-stream", db);
    }
}
