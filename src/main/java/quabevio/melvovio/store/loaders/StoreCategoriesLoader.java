/*
 * Fetches the featured store categories by POSTing a form-encoded body to the featured-categories
 * address and turning the JSON "categories" array into Category objects. Every exit returns the
 * same list instance. So a missing reply, a missing array or malformed JSON yields an empty or
 * partially filled list instead of null. onStartLoading forces a new request each time.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.store.data.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FormUrlEncodedBody;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpSession;
import unnamed.ServiceUrls;

public class StoreCategoriesLoader extends AsyncTaskLoader<List<Category>> {

    public StoreCategoriesLoader(Context context) {
        super(context);
    }

    @Override
    public List<Category> loadInBackground() {
        List<Category> categories = new ArrayList<>();

        String url = ServiceUrls.featuredCategoriesUrl();

        HttpSession session = new HttpSession();
        FormUrlEncodedBody body = new FormUrlEncodedBody(true);
        HttpRequest request = new HttpRequest(HttpMethod.POST, url);
        request.setBody(body);
        String text = session.request(request).readString();

        // With no reply text there is nothing to parse, and the empty list is returned.
        if (text == null)
            return categories;

        try {
            JSONObject object = new JSONObject(text);
            // optJSONArray returns null when the key is missing or is not an array, and that case
            // also ends with an empty list.
            JSONArray array = object.optJSONArray("categories");

            if (array == null)
                return categories;

            for(int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object. That ends the loop, and the
                // categories gathered before that element are kept.
                JSONObject o = array.getJSONObject(i);
                // Passing null as the fallback makes a missing key come back as null instead of an
                // empty string, and the check below uses that to skip incomplete entries. For
                // example, an entry with a title but no url is dropped.
                String title = o.optString("title", null);
                String cUrl = o.optString("url", null);

                if (title == null || cUrl == null)
                    continue;

                categories.add(new Category(title, cUrl));
            }
        } catch (JSONException e) {
            // The error is only printed; the caller still receives whatever was parsed before the
            // failure.
            e.printStackTrace();
        }

        return categories;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }
}
