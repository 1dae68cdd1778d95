package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import core.otFoundation.application.otTelemetry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in, part of {@link LocalServer}: the messages service,
 * www.readerapp.example/api/messages/v1/. config.php answers the inbox's source; devices.php
 * registers a device (its metadata kept by install id); messages.php answers a registered device's
 * messages from data/messages/messages.json, each with the read level that metrics.php recorded for
 * that device. Requests with a body must carry the "signature" header the app makes (HMAC-SHA512 of
 * the body with the app's telemetry key, hex), and messages.php signs its answer the same way.
 */
public final class Messages {
    static final String BASE = "www.readerapp.example/api/messages/v1/";

    private static JsonObject data;
    /** install id -> the device's registration body. */
    private static final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** install id -> message id -> highest read level. */
    private static final Map<String, Map<String, Long>> reads = new LinkedHashMap<>();

    private Messages() { }

    static void routes() throws java.io.IOException {
        data = JsonParser.parseString(Files.readString(LocalServer.data("messages/messages.json"))).getAsJsonObject();
        LocalServer.route(BASE + "config.php", call -> {
            JsonObject o = new JsonObject();
            o.add("source", data.get("source"));
            return LocalServer.ok("application/json", o.toString());
        });
        LocalServer.route(BASE + "devices.php", call -> signed(call, (id, body) -> {
            synchronized (Messages.class) { devices.put(id, body); }
            return LocalServer.ok("application/json", "{}");
        }));
        LocalServer.route(BASE + "messages.php", call -> signed(call, (id, body) -> {
            JsonArray list = new JsonArray();
            synchronized (Messages.class) {
                if (!devices.containsKey(id)) return new MockResponse().setResponseCode(404);
                Map<String, Long> read = reads.getOrDefault(id, Map.of());
                for (JsonElement e : data.getAsJsonArray("messages")) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.addProperty("read", read.getOrDefault(m.get("id").getAsString(), 0L));
                    list.add(m);
                }
            }
            JsonObject o = new JsonObject();
            o.add("messages", list);
            byte[] answer = o.toString().getBytes(StandardCharsets.UTF_8);
            return LocalServer.ok("application/json", o.toString()).setHeader("signature", Privacy.sign(otTelemetry.Key().getData(), answer));
        }));
        LocalServer.route(BASE + "metrics.php", call -> signed(call, (id, body) -> {
            long level = body.getAsJsonObject("metrics").get("read_level").getAsLong();
            synchronized (Messages.class) {
                reads.computeIfAbsent(id, k -> new LinkedHashMap<>()).merge(body.get("message_id").getAsString(), level, Math::max);
            }
            return LocalServer.ok("application/json", "{}");
        }));
    }

    interface Handler {
        MockResponse answer(String installId, JsonObject body) throws Exception;
    }

    /** A POSTed JSON body with a valid signature goes to the handler with its install id; else 403. */
    private static MockResponse signed(LocalServer.Call call, Handler handler) throws Exception {
        byte[] body = call.request.getBody().readByteArray();
        if (!Privacy.sign(otTelemetry.Key().getData(), body).equalsIgnoreCase(String.valueOf(call.request.getHeader("signature"))))
            return new MockResponse().setResponseCode(403);
        JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        return handler.answer(json.get("install_id").getAsString(), json);
    }
}
