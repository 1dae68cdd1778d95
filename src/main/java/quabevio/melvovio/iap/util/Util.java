/*
 * Two static helpers. One is a first-run flag kept in the default SharedPreferences. The other
 * parses a JSON object into a map with Gson and prints each entry to the debug log.
 */
package quabevio.melvovio.iap.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import unnamed.Log2;

public class Util {
    /**
     * Returns true only while "NEWINSTALL" is absent or still true, since the default is true.
     * Every call then writes false with commit, which is synchronous, so any later call returns
     * false, even after a restart.
     */
    public static boolean newInstall() {
        Context context = QuabeVioApplication.getInstance();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean ret = sharedPreferences.getBoolean("NEWINSTALL", true);
        sharedPreferences.edit().putBoolean("NEWINSTALL", false).commit();
        return ret;
    }

    public static Map<String, Object> parseResponceToMap(String content) {
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Gson gson = new Gson();

        // With the type Map<String, Object>, Gson gives nested objects as maps and JSON numbers as
        // Double.
        Map<String, Object> jsonMap = gson.fromJson(content, type);
        dumpMap(jsonMap);
        return jsonMap;

    }

    /**
     * Prints a banner, then one "key : value" line per entry. String.valueOf prints null values as
     * "null".
     */
    private static void dumpMap(Map<String, Object> map) {
        Log2.getInstance().printMessage(" ----------------------------------------------------------- ");
        Log2.getInstance().printMessage(" register_subscription result ");
        Log2.getInstance().printMessage(" ----------------------------------------------------------- ");
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            Log2.getInstance().printMessage(key + " : " + value);
        }
        Log2.getInstance().printMessage(" ----------------------------------------------------------- ");
    }
}
