/*
 * Fetches a banner in the background by POSTing a form-encoded body to the banner service address
 * and parsing the JSON reply into a Banner with a title, url and style. A Banner is returned even
 * when parsing fails; in that case it carries the localized error title and null url and style.
 * onStartLoading forces a new request each time loading starts, so no earlier result is reused.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.store.data.Banner;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FormUrlEncodedBody;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpSession;
import unnamed.ServiceUrls;

public class BannerLoader extends AsyncTaskLoader<Banner> {

    public BannerLoader(Context context) {
        super(context);
    }

    @Override
    public Banner loadInBackground() {
        // This default title is what the caller sees when the reply can't be parsed, so there is
        // still something to display.
        String title = getContext().getResources().getString(R.string.error);
        String url = null;
        String style = null;

        String bannerUrl = ServiceUrls.bannerUrl();

        HttpSession session = new HttpSession();
        FormUrlEncodedBody body = new FormUrlEncodedBody(true);
        HttpRequest request = new HttpRequest(HttpMethod.POST, bannerUrl);
        request.setBody(body);

        String contents = session.request(request).readString();

        try {
            JSONObject o = new JSONObject(contents);

            // The title is HTML-unescaped, so an entity such as &amp; in the reply shows as a
            // plain ampersand. A missing key yields an empty string from optString rather than
            // null.
            title = StringEscapeUtils.unescapeHtml4(o.optString("title"));
            url = o.optString("url");
            style = o.optString("style");
        } catch (JSONException | NullPointerException e) {
            // A parse failure is reported and printed, and the defaults set above are kept.
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }

        return new Banner(title, url, style);
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }
}
