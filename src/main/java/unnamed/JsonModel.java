/*
 * Base for models backed by a JSON object, plus the shared request path: requestJson posts a form
 * body to a URL, parses the response and passes it through sanitizeJson, which rebuilds the tree
 * with kind-2 primitives converted to strings, entity-decoded and trimmed. Subclasses read fields
 * from data, which can be null when a response was missing or not an object, so every reader
 * checks it first.
 */
package unnamed;

public class JsonModel extends ComparableObject {
    protected JsonObjectValue data;

    public JsonModel(JsonObjectValue data) {
        this.data = data;
    }

    /**
     * A null or empty value is returned unchanged, so a missing key reads as null; any other value
     * goes through EntityUnescaper.decodeEntities and is then trimmed.
     */
    public final String getDecodedString(String key) {
        String raw = data == null ? null : data.getString(key);
        if (OTString.isNullOrEmpty(raw)) return raw;
        String decoded = EntityUnescaper.decodeEntities(raw, null);
        MutableString mut = new MutableString(decoded);
        mut.trim();
        return mut.buffer.toString();
    }

    /**
     * Every request carries the default params plus the supportsDevotionalPlans param. The
     * response is disposed in finally even if parsing or sanitizing throws; a null response gives
     * sanitizeJson(null), which is null.
     */
    public static JsonValue requestJson(OTString url) {
        FormUrlEncodedBody body = new FormUrlEncodedBody(false);
        body.addDefaultParams();
        body.putParam("1", "supportsDevotionalPlans");
        HttpSession session = new HttpSession();
        HttpRequest req = new HttpRequest(HttpMethod.POST, url.value);
        req.setBody(body);
        HttpResponse resp = session.request(req);
        try {
            JsonValue raw = null;
            if (resp != null) {
                raw = resp.parseBody();
            }
            return sanitizeJson(raw);
        } finally {
            if (resp != null) resp.Dispose();
        }
    }

    /**
     * Rebuilds the tree instead of editing it: object fields and array entries whose sanitized
     * value is null are omitted, so arrays can shrink and later indices shift. Kind-3 primitives
     * pass through as they are; primitives of any other kind, and values that are none of object,
     * array or primitive, become null.
     */
    private static JsonValue sanitizeJson(JsonValue value) {
        JsonObjectValue root = ComparableObject.asType(value, JsonObjectValue.class);
        if (root != null) {
            PcList<OTString> keys = root.keys();
            JsonObjectValue object = new JsonObjectValue();
            for (int i = 0; i < keys.size(); i++) {
                OTString key = keys.getAt(i);
                JsonValue child = sanitizeJson(root.getField(key.value));
                if (child != null) object.putValue(key.value, child);
            }
            return object;
        }

        JsonArrayValue array = ComparableObject.asType(value, JsonArrayValue.class);
        if (array != null) {
            JsonArrayValue out = new JsonArrayValue();
            for (int i = 0; i < array.array.length(); i++) {
                JsonValue item = sanitizeJson(array.getElement(i));
                if (item != null) out.add(item);
            }
            return out;
        }

        JsonPrimitive prim = ComparableObject.asType(value, JsonPrimitive.class);
        if (prim != null) {
            if (prim.getKind() == 2) {
                String raw = JsonConverter.asString(prim.value);
                String unescaped = EntityUnescaper.decodeEntities(raw, null);
                MutableString mut = new MutableString(unescaped);
                mut.trim();
                return new JsonPrimitive(mut.buffer.toString());
            }
            if (prim.getKind() == 3) {
                return prim;
            }
        }

        return null;
    }
}
