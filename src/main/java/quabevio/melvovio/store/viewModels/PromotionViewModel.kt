/*
 * Loads a giveaway promotion and publishes it through liveData as PromotionData, or as null. load
 * fetches the feed text with requestFeed, which sends a POST to the giveaway URL for the code. It
 * then parses the "product" object into a ProductDetail and turns the optional "disclaimer" object
 * into text with clickable DisclaimerSpan links. Because load blocks on the request and publishes
 * with postValue, it can be called off the main thread. Once a value is held, later calls repost
 * that value without going to the network.
 */
package quabevio.melvovio.store.viewModels

import android.text.Spannable
import android.text.SpannableString
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.url.UrlUtil
import java.io.InputStreamReader
import java.net.URI
import java.net.URISyntaxException
import java.nio.charset.StandardCharsets
import org.json.JSONException
import org.json.JSONObject
import unnamed.FormUrlEncodedBody
import unnamed.HttpMethod
import unnamed.HttpRequest
import unnamed.HttpSession
import unnamed.ServiceUrls

class PromotionViewModel : ViewModel() {
    /**
     * Observers receive either a PromotionData or null. Null means offline, no response or
     * malformed JSON.
     */
    val liveData : MutableLiveData<PromotionData> by lazy {
        MutableLiveData<PromotionData>()
    }

    /**
     * Provides a PromotionData object, or null if one couldn't be found
     */
    fun load(urlUtil: UrlUtil, giveawayCode: String, urlParams: String?) {
        // Only a successful load is reused. A null value falls through to a fresh request on the
        // next call.
        if (liveData.value != null) {
            liveData.postValue(liveData.value)
            return
        }

        val homeJson = requestFeed(giveawayCode, urlParams)
        if (homeJson == null) {
            liveData.postValue(null)
            return
        }

        try {
            val promoJson = JSONObject(homeJson)
            val disclaimerJson = promoJson.optJSONObject("disclaimer")
            // A missing "disclaimer" object gives empty disclaimer text rather than a failure.
            val disclaimerSpan = if (disclaimerJson != null) {
                buildDisclaimer(urlUtil, disclaimerJson)
            } else {
                SpannableString.valueOf("")
            }
            // A missing "product" object makes getJSONObject throw, which lands in the catch below
            // and publishes null.
            val detailJson = promoJson.getJSONObject("product")
            val productDetail = StoreUtils.parseProductDetail(detailJson, false)
            liveData.postValue(PromotionData(productDetail, disclaimerSpan))

        } catch (e: JSONException) {
            CrashlyticsDelegate.log("Couldn't parse JSON value: $homeJson")
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
            liveData.postValue(null)
        }
    }

    /**
     * Returns null when offline or when the session gives no response.
     */
    private fun requestFeed(giveawayCode: String, urlParams: String?): String? {
        if (!QuabeVioApplication.getInstance().networkConnected()) {
            return null
        }

        val url: String
        // A query lacking its "?" gets one added. For example, "a=1" becomes giveawayUrl(code) +
        // "?a=1", while "?a=1" is appended as it is.
        if (urlParams != null) {
            val validParams = if (!urlParams.startsWith("?")) {
                "?$urlParams"
            } else {
                urlParams
            }
            url = ServiceUrls.giveawayUrl(giveawayCode) + validParams
        } else {
            url = ServiceUrls.giveawayUrl(giveawayCode)
        }
        val body = FormUrlEncodedBody(true)
        val request = HttpRequest(HttpMethod.POST, url).apply { setBody(body) }
        val session = HttpSession()
        val response = session.request(request) ?: return null

        return response.readString()
    }

    @Suppress("unused")
    private fun requestFakeFeed(): String {
        val buffer = CharArray(1024)
        val sb = StringBuilder()
        val resources = QuabeVioApplication.getInstance()?.resources
        resources?.openRawResource(R.raw.giveaway_feed_with_disclaimer)?.let { stream ->
            InputStreamReader(stream, StandardCharsets.UTF_8).run {
                while (read(buffer, 0, buffer.size).let {
                    if (it > 0) { sb.append(buffer, 0, it); true } else false
                        }) {}
            }
        }
        return sb.toString()
    }

    /**
     * Each hyperlink entry marks the characters from start up to end in the text. For example,
     * text "See terms" with start 4 and end 9 makes "terms" clickable. EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at either edge outside the span.
     */
    private fun buildDisclaimer(urlUtil: UrlUtil, disclaimerJson: JSONObject): SpannableString {
        val ss = SpannableString.valueOf(disclaimerJson.optString("text"))
        // Blank text is returned before "hyperlinks" is read, so a blank disclaimer needs no links
        // array.
        if (ss.isBlank()) {
            return ss
        }
        // Unlike the per-link errors below, a missing array is not caught here and propagates to
        // load.
        val linksArr = disclaimerJson.getJSONArray("hyperlinks")
        for (i in 0 until linksArr.length()) {
            // A bad entry or a bad URI skips only that link, and the remaining links are still
            // applied.
            try {
                val link = linksArr.get(i) as JSONObject
                val start = link.getInt("start")
                val end = link.getInt("end")
                val urlString = link.getString("url")
                try {
                    val url = URI(urlString)
                    val span = DisclaimerSpan(url, urlUtil)
                    ss.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                } catch (urlException: URISyntaxException) {
                    CrashlyticsDelegate.log("Bad URI: $urlString")
                    CrashlyticsDelegate.logException(urlException)
                    urlException.printStackTrace()
                }
            } catch (e: JSONException) {
                CrashlyticsDelegate.log("Couldn't parse disclaimer: $disclaimerJson")
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
            }
        }
        return ss
    }
}
