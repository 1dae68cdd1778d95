/*
 * Shows a web page whose URL is read from the hosting activity's intent extras under the static
 * key "URL". onCreateView sets up the WebView and, only in split or activity mode, a toolbar with
 * a close icon and a title. A WebViewClient shows a spinner while a page loads and puts the loaded
 * URL in the title. The first request carries a DNT header chosen from the stored analytics
 * consent. Back moves through the page history before leaving the fragment.
 */
package quabevio.melvovio.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import java.util.HashMap;
import java.util.Map;

import unnamed.ConsentDatabase;

public class otWebViewFragment extends OTFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        RelativeLayout webViewFragmentWrapper = (RelativeLayout) inflater.inflate(R.layout.layout_web_fragment, container, false);
        TextView titleTextView   = (TextView) webViewFragmentWrapper.findViewById(niv.quabevio.melvovio.R.id.title_text_view);
        mWebView                 = (WebView)webViewFragmentWrapper.findViewById(R.id.webview);
        // The URL comes from the activity's intent, not from the fragment's arguments.
        mUrl = getActivity().getIntent().getExtras().getString(key);

        WebSettings settings = mWebView.getSettings();

        // JavaScript runs, but scripts may not open new windows on their own.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setDisplayZoomControls(true);

        // Outside split or activity mode no toolbar is built, mTitleTextView stays null, and the
        // page callbacks skip the title update.
        if (inSplit() || inActivity())
        {
            mToolbarID =  mToolbarID != 0 ?  mToolbarID : R.layout.nux_toolbar_generic_no_options;
            mToolbarView = inflater.inflate(mToolbarID, null);

            ImageView v = (ImageView) mToolbarView.findViewById(R.id.image);
            v.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_grey_24dp));

            mToolbarBack = mToolbarView.findViewById(R.id.back);
            mToolbarBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });

            mTitleTextView = (BaseTextView) mToolbarView.findViewById(R.id.note_title);

            if (titleTextView != null)
            {
                // The title first shows the requested URL; onPageFinished replaces it with the URL
                // that actually loaded.
                mTitleTextView.setText(mUrl);
            }

            if (inActivity())
            {
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mTitleTextView.setFamilyAndStyle("SourceSansPro", "regular");
            }
        }

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The spinner is created only after the load has been requested, so the callbacks
                // check for null before touching it.
                if (mSpinner != null)
                {
                    mSpinner.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mSpinner != null)
                    mSpinner.setVisibility(View.INVISIBLE);
                if (mTitleTextView != null)
                    mTitleTextView.setText(url);
            }
        });
        int adActive = ConsentDatabase.getInstance().getConsentState("google_analytics");
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // DNT is "0" only when the consent state equals 2; any other state sends "1".
        extraHeaders.put("DNT", adActive == 2 ? "0" : "1");
        mWebView.loadUrl(mUrl, extraHeaders);
        // Added last so the spinner sits above the web view in the relative layout.
        addSpinnerView(webViewFragmentWrapper);

        wrapper = new otFragmentViewWrapper(this.getActivity(), this);
        wrapper.addView(webViewFragmentWrapper);
        return wrapper;
    }

    public static String key = "URL";

    BaseTextView mTitleTextView;
    String mUrl;
    RelativeLayout mSpinner;
    WebView mWebView;

    @Override
    public void reset()
    {
    }

    private void addSpinnerView(RelativeLayout wrapper)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(wrapper.getContext());
        mSpinner = (RelativeLayout) layoutInflater.inflate(R.layout.te_spinner, null);
        wrapper.addView(mSpinner);
    }

    @Override
    public void onBackPressed()
    {
        // Steps back through the web page history first and pops the fragment only when there is
        // no earlier page.
        if (mWebView.canGoBack())
        {
            mWebView.goBack();
        }
        else
        {
            getContainer().pop(this);
        }
    }

    @Override
    public RelativeLayout getOverrideToolBar()
    {
        return null;
    }
}
