package quabevio.melvovio.store.viewModels

import android.text.style.ClickableSpan
import android.view.View
import quabevio.melvovio.util.url.UrlUtil
import java.net.URI

/**
 * Click handler for one disclaimer link. http and https go to handleHttpUrl and melvovio goes to
 * handleCustomUrl; other schemes do nothing.
 */
class DisclaimerSpan(private val url: URI, private val urlUtil: UrlUtil) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Clicks are ignored once the activity is gone.
        if (urlUtil.activityRef.get() == null) {
            return
        }
        val scheme = url.scheme
        if (scheme == "http" || scheme == "https") {
            urlUtil.handleHttpUrl(url.toString())
        } else if (scheme == "melvovio") {
            val urlStr = url.toString()
            urlUtil.handleCustomUrl(urlStr)
        }
    }
}
