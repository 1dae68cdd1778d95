/*
 * Loads the external service URL in a themed WebView with a toolbar button that finishes the
 * activity. A DNT header chosen from the stored analytics consent state goes with the request. The
 * installed client fills in the stored email and password on sign-in pages of the service's own
 * host and scheme and submits the form, at most five times. Pause and resume are reported to
 * SyncEventNotifier, and destroying the activity clears the view's history and cache, destroys it
 * and removes all cookies.
 */
package quabevio.melvovio.activities.annotations;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import quabevio.melvovio.R;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.ReadingModeUtils;

import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ConsentDatabase;
import unnamed.ServiceUrls;

public class WebViewSyncActivity extends Activity
{
	private Toolbar mToolbar;
    private WebView web_view;
    
    public WebViewSyncActivity()
    {
    	super();
    	// Null until onCreate finds the view, and null again after onDestroy.
    	web_view = null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Set before super.onCreate and setContentView so the theme applies when the layout is
    	// inflated.
    	this.setTheme(ReadingModeUtils.getInstance().getThemeResId(this));
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.web_view_sync);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				WebViewSyncActivity.this.finish();
			}
		});
  
        web_view = (WebView)findViewById(R.id.webview);
        
		// JavaScript is needed for the sign-in script that ExternalWebViewClient injects.
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setSavePassword(false);
		web_view.getSettings().setSaveFormData(false);
		web_view.clearCache(true);

		ConsentDatabase db = ConsentDatabase.getInstance();
		int GoogleAnalyticsConsentState = db.getConsentState("google_analytics");
		Map<String, String> headers = new HashMap<String, String>();
		// Only consent state 2 sends DNT: 0; every other state, including unknown ones, sends DNT:
		// 1.
		if (GoogleAnalyticsConsentState == 2) {
			headers.put("DNT", "0");
		} else {
			headers.put("DNT", "1");
		}

		web_view.loadUrl(ServiceUrls.externalUrl().toString(), headers);
		MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
		// A missing email or password becomes an empty string, so the script then fills that field
		// with nothing.
		String username = accountManager.getEmail() != null ? accountManager.getEmail().value : "";  
		String password = accountManager.getPassword() != null ? accountManager.getPassword().value : "";
        String url = ServiceUrls.externalUrl().toString();
        // The client has to be installed before this load so its page-finish callback runs for the
        // pages that follow.
        web_view.setWebViewClient(new ExternalWebViewClient(username, password));
        web_view.loadUrl(url, headers);
        ActivityManager.normalizeNavigationButtonColor(this);
    }
    
    
    class ExternalWebViewClient extends WebViewClient
    {
    	String username;
    	String password;
    	/**
    	 * Counts injections, not successful sign-ins, so a sign-in page that keeps coming back is
    	 * filled and submitted at most five times.
    	 */
    	int count = 0;
    	
    	public ExternalWebViewClient(String username, String password)
    	{
    		super();
    		this.username = username;
    		this.password = password;
    	}
    	
    	@Override
        public void onPageFinished(WebView view, String url)
    	{
            super.onPageFinished(view, url);
            // All three must hold: "sign_in" anywhere in the URL, fewer than five tries, and a
            // matching host and scheme; for example, a sign_in page on another host is never
            // filled.
            if(url.contains("sign_in") && count < 5 && isServiceUrl(url))
            {
            	// credentials are quoted as JavaScript string literals so they cannot break out of the script
            	view.loadUrl("javascript:(function(){"+
            			"document.getElementById('customer_email').value = " + JSONObject.quote(username) + "; " +
            			"document.getElementById('customer_password').value = " + JSONObject.quote(password) + "; " +
            			"document.getElementById('customer_submit').click();" +
            			"})()");
            	
            	count++;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
            // Returning false lets the WebView load every navigation itself.
            return false;
        }

        /**
         * Compares host and scheme without regard to case and ignores port and path; a URL with no
         * host, such as about:blank, returns false.
         */
        private boolean isServiceUrl(String url)
        {
            Uri page = Uri.parse(url);
            Uri service = Uri.parse(ServiceUrls.externalUrl().toString());
            return page.getHost() != null && page.getScheme() != null
                    && page.getHost().equalsIgnoreCase(service.getHost())
                    && page.getScheme().equalsIgnoreCase(service.getScheme());
        }
    }

    
    @Override
    public void onResume()
    {
    	super.onResume();
		SyncEventNotifier.activityResumed();
    }
    
    @Override
    public void onPause()
    {
		SyncEventNotifier.activityPaused();
		// The notifier is told before super.onPause runs.
		super.onPause();
    }

    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	web_view.clearHistory();
    	web_view.clearCache(true);
    	web_view.destroy();

        CookieManager cookie_manager = CookieManager.getInstance();
        
        // CookieManager is shared by every WebView in the app, so this clears the signed-in
        // session for all of them.
        if (cookie_manager != null)
            cookie_manager.removeAllCookie();
        
        web_view = null;
    }
}
