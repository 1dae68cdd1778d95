/*
 * Shows a web page in a WebView inside the app's fragment container, using a URL and title passed
 * in as fragment arguments. It builds a generic toolbar with the title and a back button, and the
 * back button pops this fragment from its container. Each page load sends a DNT header derived
 * from the stored consent state for the "google_analytics" key.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.HashMap;
import java.util.Map;

import unnamed.ConsentDatabase;

public class WebsiteFragment extends OTFragment
{
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle)
    {
        mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_web, parent, false);

        mWebView = (WebView)mRootView.findViewById(R.id.webview);

        // Arguments must be set; missing "url" or "title" entries fall back to built-in defaults.
        Bundle args = getArguments();
        String url = args.getString("url", "https://vendor.example");
        String title = args.getString("title", getString(R.string.the_olive_tree_bible_app));

        // A plain WebViewClient keeps link navigation inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());

        int state = ConsentDatabase.getInstance().getConsentState("google_analytics");

        Map<String,String> map = new HashMap<>();
        // DNT is "0" only when the consent state is exactly 2; any other state sends "1".
        map.put("DNT", state != 2 ? "1" : "0");
        mWebView.loadUrl(url, map);

        // A toolbar layout chosen before this point is kept; otherwise the generic toolbar without
        // options is used.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic_no_options;
        mToolbarView = inflater.inflate(mToolbarID, null);

        BaseTextView titleView = (BaseTextView)mToolbarView.findViewById(R.id.note_title);
        titleView.setText(title);

        // The title font is set only when the fragment is shown in its own activity.
        if (inActivity()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setFamilyAndStyle("SourceSansPro", "regular");
        }

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v -> onBackPressed());

        otFragmentViewWrapper wrapper = new otFragmentViewWrapper(getContext(), this);
        wrapper.addView(mRootView);
        return wrapper;
    }

    @Override
    public void onBackPressed()
    {
        getContainer().pop(this);
    }

    @Override
    public void reset()
    {

    }

    @Override
    public RelativeLayout getOverrideToolBar()
    {
        return null;
    }
}
