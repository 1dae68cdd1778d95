/*
 * Intercepts taps on links in a TextView so that store-site links open screens inside the app.
 * When the finger lifts, it finds the URLSpan under the touch point. parse then decides whether
 * the URL is a product page or a home page filtered by author, category or publisher, and launches
 * ProductFragment or StoreListFragment through OTFragmentActivity. Any tap that parse does not
 * launch falls through to the normal LinkMovementMethod handling. This includes other sites,
 * missing or non-positive ids, and product links while offline.
 */
package quabevio.melvovio.store.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.store.fragments.StoreListFragment;
import quabevio.melvovio.store.product.ProductFragment;

import unnamed.OTString;
import unnamed.ServiceUrls;
import unnamed.UrlBuilder;

public class StoreCustomLinkMovementMethod extends LinkMovementMethod {

    /**
     * Used as the context for the offline toast and as the starting point for every launched
     * screen.
     */
    Activity activity;

    public StoreCustomLinkMovementMethod(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only ACTION_UP can launch a screen; down and move events always go to the base class.
        boolean launched = false;

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch from view coordinates to layout coordinates by removing padding
            // and adding the scroll offset. For example, a tap at x=120 with left padding 20 and
            // scrollX 50 lands at x=150 in the layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // An empty range at the offset returns the spans covering that character; when several
            // overlap, only the first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String url = link[0].getURL();

                launched = parse(url);
            }

            // Returning true consumes the event, so the base class does not also act on the link.
            if (launched)
                return true;
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    private boolean parse(String url) {
        // Only URLs containing the store host text, in any letter case, are handled; anything else
        // returns false and goes to the base class.
        if (!url.toLowerCase().contains("www.store-site.example"))
            return false;

        UrlBuilder builder = new UrlBuilder(new OTString(url));

        boolean launched = false;

        if (url.toLowerCase().contains("product.php?")) {

            // Reads "productid" first and falls back to "product_id". An absent or non-numeric id
            // gives 0, and the link is then not handled here.
            OTString param = builder.getParam("productid");

            if (param == null)
                param = builder.getParam("product_id");


            long id = parseId(param);

            launched = id > 0;
            if (launched) {
                // user must be online to browse to product
                if (!QuabeVioApplication.getInstance().networkConnected()) {
                    // While offline, the toast is shown and launched is set to false, so the base
                    // class still receives the tap.
                    Toast.makeText(activity, activity.getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show();
                    launched = false;
                } else {
                    Bundle b = new Bundle();
                    b.putLong("ProductID", id);
                    b.putInt("WindowID", 1);
                    OTFragmentActivity.launch(activity, ProductFragment.class, b);
                }
            }
        } else if (url.toLowerCase().contains("home.php?")) {
            // Author, category and publisher are checked in that order, and only the first
            // positive id is used. For example, authorid=0, cat=12 and pub=4 open category 12.
            OTString param = builder.getParam("authorid");
            long authorId = parseId(param);

            param = builder.getParam("cat");
            long categoryId = parseId(param);

            param = builder.getParam("pub");
            long publisherId = parseId(param);

            // Assumed handled here; the final branch resets it when none of the three ids is
            // positive.
            launched = true;
            if (authorId > 0) {
                String authorUrl = ServiceUrls.authorPostsUrl(authorId);
                Bundle b = new Bundle();
                b.putInt(FragmentTargetContainers.TargetKey, 0);
                b.putString("url", authorUrl);
                b.putInt("WindowID", 1);
                OTFragmentActivity.launch(activity, StoreListFragment.class, b);
            } else if (categoryId > 0) {
                String catUrl = ServiceUrls.categoryUrl(categoryId);
                Bundle b = new Bundle();
                b.putInt(FragmentTargetContainers.TargetKey, 0);
                b.putString("url", catUrl);
                b.putInt("WindowID", 1);
                OTFragmentActivity.launch(activity, StoreListFragment.class, b);
            } else if (publisherId > 0) {
                String pubUrl = ServiceUrls.pubPostsUrl(publisherId);
                Bundle b = new Bundle();
                b.putInt(FragmentTargetContainers.TargetKey, 0);
                b.putString("url", pubUrl);
                b.putInt("WindowID", 1);
                OTFragmentActivity.launch(activity, StoreListFragment.class, b);
            } else {
                launched = false;
            }
        }

        return launched;
    }

    /**
     * A missing parameter, or a value that Long.valueOf rejects, gives 0, which callers treat as
     * no id. Negative numbers parse but fail the callers' greater-than-zero checks.
     */
    private static long parseId(OTString param) {
        if (param == null)
            return 0;
        try {
            return Long.valueOf(param.value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
