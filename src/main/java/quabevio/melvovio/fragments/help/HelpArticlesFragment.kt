/*
 * Shows help articles in a WebView that starts from a cleared state. Cookies, cache, SSL choices,
 * form data and history are wiped before the page loads, and cookies are wiped again in onDestroy.
 * The first request carries a DNT header derived from the stored analytics consent state.
 * CustomWebViewClient keeps link navigation inside the WebView and toggles the progress bar. The
 * toolbar back button walks WebView history before leaving the fragment.
 */
package quabevio.melvovio.fragments.help

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.UIUtils

import java.util.HashMap

import unnamed.ConsentDatabase

private const val URL_ARTICLES_TABLET: String = "https://help.bibleapp.example/hc/en-us/sections/360000034263-Android-BIBLE-APP-7-1"
private const val URL_ARTICLES_PHONE: String = "https://help.bibleapp.example/hc/en-us/sections/360000034263-Android-BIBLE-APP-7-1"
private const val NEXUS_6_USER_AGENT_STRING: String = "Mozilla/5.0 (Linux; Android 7.0; Nexus 6 Build/NBD90Z; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/56.0.2924.87 Mobile Safari/537.36"
class HelpArticlesFragment : Fragment() {
    /**
     * Assigned in onCreateView before handleToolbar and the web client can use them. The back
     * click listener and CustomWebViewClient callbacks read these fields.
     */
    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.help_articles_fragment, container, false)

        webView = view.findViewById(R.id.webView)
        progress = view.findViewById(R.id.progress)

        clearCookies()
        webView.webViewClient = CustomWebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.clearCache(true)
        webView.clearSslPreferences()
        webView.clearFormData()
        webView.clearHistory()

        // UIUtils.isTablet chooses between the tablet and phone article URLs.
        val url = if(UIUtils.isTablet()) URL_ARTICLES_TABLET else URL_ARTICLES_PHONE
        val state = ConsentDatabase.getInstance().getConsentState("google_analytics")
        // "DNT" header tells the help site whether analytics tracking is allowed
        val doNotTrack = HashMap<String, String>().apply {
            // Only a consent state of exactly 2 sends DNT 0; any other returned value sends DNT 1.
            this["DNT"] = if (state == 2 ) "0" else "1"
        }
        webView.loadUrl(url, doNotTrack)
        handleToolbar(view)
        webView.settings.userAgentString = NEXUS_6_USER_AGENT_STRING
        return view
    }

    /**
     * Clears cookies before the superclass teardown, so cookies set while browsing the help pages
     * are removed when the fragment is destroyed.
     */
    override fun onDestroy() {
        clearCookies()
        super.onDestroy()
    }

    private fun handleToolbar(view: View){
        val back = view.findViewById<View>(R.id.back)
        back.setOnClickListener {
            // Back first steps through pages visited inside the WebView. Only when no history is
            // left does it pass the back press to the activity.
            if(webView.canGoBack()) {
                webView.goBack()
            } else {
                activity?.onBackPressed()
            }
        }
        val title = view.findViewById<BaseTextView>(R.id.note_title)
        title.text = context?.resources?.getString(R.string.help_articles)
    }

    private inner class CustomWebViewClient : WebViewClient() {
        /**
         * Returning false lets the WebView load every clicked link itself instead of handing it to
         * another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progress.visibility = View.INVISIBLE
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // The progress bar shows from page start until onPageFinished sets it INVISIBLE, which
            // keeps its layout space reserved.
            progress.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }
    }

    private fun clearCookies(){
        // Removes all cookies from the app-wide CookieManager without a completion callback. flush
        // then writes the cookie store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }
}
