package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import core.otFoundation.application.otTelemetry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;

import unnamed.ConsentManifest;

/**
 * Stand-in, part of {@link LocalServer}: the privacy services.
 * - privacy.example/api/v1/consent/location/settings[?country=CC]: the region's consent settings
 *   from data/privacy/settings.json (the newsletter options; the religious disclaimer is required
 *   for the countries it lists; the caller's IP country is the server's own, as it is for a
 *   loopback caller).
 * - privacy.example/api/v1/consent/receipt: a signed consent receipt (HMAC-SHA512 of the body
 *   with the consent manifest's key, hex) is kept and answered with its request_id, signed back.
 * - privacy.vendor.example/api/v1/subscription/log_usage: a signed usage record (telemetry key)
 *   is kept.
 * Unsigned or wrongly signed posts get 403.
 */
public final class Privacy {
    private static JsonObject settings;
    private static final List<JsonObject> receipts = new ArrayList<>();
    private static final List<JsonObject> usage = new ArrayList<>();

    private Privacy() { }

    static void routes() throws java.io.IOException {
        settings = JsonParser.parseString(Files.readString(LocalServer.data("privacy/settings.json"))).getAsJsonObject();
        LocalServer.route("privacy.example/api/v1/consent/location/settings", call -> {
            String country = call.param("country") != null ? call.param("country") : settings.get("ip_country").getAsString();
            JsonObject disclaimer = new JsonObject();
            disclaimer.addProperty("required", settings.getAsJsonArray("disclaimer_countries").contains(new com.google.gson.JsonPrimitive(country)));
            JsonObject o = new JsonObject();
            o.add("account_options", settings.get("account_options"));
            o.add("religious_disclaimer", disclaimer);
            o.add("ip_country", settings.get("ip_country"));
            return LocalServer.ok("application/json", o.toString());
        });
        LocalServer.route("privacy.example/api/v1/consent/receipt", call -> {
            byte[] key = ConsentManifest.getSigningKey().getData();
            JsonObject receipt = verified(call, key);
            if (receipt == null) return new MockResponse().setResponseCode(403);
            synchronized (Privacy.class) { receipts.add(receipt); }
            JsonObject o = new JsonObject();
            o.add("request_id", receipt.get("request_id"));
            String answer = o.toString();
            return LocalServer.ok("application/json", answer).setHeader("signature", sign(key, answer.getBytes(StandardCharsets.UTF_8)));
        });
        LocalServer.route("privacy.vendor.example/api/v1/subscription/log_usage", call -> {
            JsonObject record = verified(call, otTelemetry.Key().getData());
            if (record == null) return new MockResponse().setResponseCode(403);
            synchronized (Privacy.class) { usage.add(record); }
            return LocalServer.ok("application/json", "{}");
        });
    }

    /** The consent receipts received in this run, oldest first. */
    public static synchronized List<JsonObject> receipts() { return new ArrayList<>(receipts); }

    /** The JSON body when its signature header is the HMAC of the body with the key; else null. */
    private static JsonObject verified(LocalServer.Call call, byte[] key) throws Exception {
        byte[] body = call.request.getBody().readByteArray();
        return sign(key, body).equalsIgnoreCase(String.valueOf(call.request.getHeader("signature")))
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : null;
    }

    /** HMAC-SHA512 of the bytes with the key, as hex: the signature the app makes and checks. */
    static String sign(byte[] key, byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(key, "HmacSHA512"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
