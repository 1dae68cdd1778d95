/*
 * Keeps a map from product id to its list of bundle ids and persists the whole map as one JSON
 * string in SharedPreferences. add and getBundle work only on the in-memory map. save writes that
 * map out, and load replaces it with what was last saved. Callers therefore load before reading
 * saved data and save after adding. The map is static, so all users of the singleton share it.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util;

import android.content.Context;
import android.content.SharedPreferences;

import quabevio.melvovio.QuabeVioApplication;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackBundleIdsForProduct
{
    private static final TrackBundleIdsForProduct ourInstance = new TrackBundleIdsForProduct();

    protected static String file = "ProductBundleMapping";
    protected static String keymap = "keymap";
    protected static Map<Long, List<Long>> map = new HashMap<>();

    public static TrackBundleIdsForProduct getInstance() {
        return ourInstance;
    }

    private TrackBundleIdsForProduct() {
    }

    public void add(long productId, List<Long> bundleIds) {
        // Adding a product again replaces its earlier bundle list.
        if (map.containsKey(productId))
            map.remove(productId);

        map.put(productId, bundleIds);
    }

    public List<Long> getBundle(Long productId) {
        // Returns null for a product that was never added or loaded.
        return map.get(productId);
    }

    public void save() {
        Context mContext = QuabeVioApplication.getInstance();
        Gson gson = new Gson();
        // Gson writes the Long keys as JSON strings, e.g. product 12 with bundles 3 and 4 becomes
        // {"12":[3,4]}.
        String values = gson.toJson(map);
        SharedPreferences pref = mContext.getSharedPreferences(file, 0);
        SharedPreferences.Editor ed = pref.edit();

        ed.putString(keymap, values);

        // commit writes synchronously, so save blocks its caller until the preferences are stored.
        ed.commit();
    }

    public void load() {
        Context mContext = QuabeVioApplication.getInstance();
        Gson gson = new Gson();
        SharedPreferences pref = mContext.getSharedPreferences(file, 0);

        String values = pref.getString(keymap, null);

        // If nothing has been saved, the current in-memory map is kept.
        if (values != null)
        {
            Map<Long, List<Long>> tempMap = new HashMap<Long, List<Long>>();

            // Gson reads the keys back as strings and the numbers as doubles
            Map fromJson = gson.fromJson(values, new HashMap<Long, List<Long>>().getClass());
            for (Object k : fromJson.keySet())
            {
                List<Double> ll = (List<Double>) fromJson.get(k);
                List<Long> list = new ArrayList<Long>();
                for (int i = 0; i < ll.size(); i++)
                {
                    // Example: a stored 4 comes back as 4.0, and longValue turns it into 4L.
                    list.add(ll.get(i).longValue());
                }

                // The string key is parsed back to a number, e.g. "12" becomes 12L; a key that is
                // not a number throws NumberFormatException.
                tempMap.put(Long.valueOf((String) k), list);
            }

            // The map is swapped only after every entry has converted, so an exception partway
            // through leaves the old map in place.
            map = tempMap;
        }
    }
}
