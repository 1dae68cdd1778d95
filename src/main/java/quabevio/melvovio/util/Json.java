/*
 * Parses text as a JSON object and returns the string under key, or null after printing any
 * failure.
 */
package quabevio.melvovio.util;

import org.json.JSONObject;

public class Json {
    public static String get(String text, String key) {
        String val = null;
        try {
            JSONObject mainObject = new JSONObject(text);
            val = mainObject.getString(key);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return val;
    }
}
