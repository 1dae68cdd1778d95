/*
 * Loads the store home feed and publishes it through liveData as StoreHomeData, or as null.
 * loadFeed fetches the JSON text with requestFeed, which sends a POST to the home URL, and hands
 * the parsed object to StoreHomeFeedParser. A value already held is reposted without a new
 * request. Null is published when offline, when there is no response, or when the text is not a
 * JSON object. requestFakeFeed returns a bundled raw resource as text.
 */
package quabevio.melvovio.store.viewModels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.data.StoreHomeData
import quabevio.melvovio.store.loaders.StoreHomeFeedParser
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.json.JSONException
import org.json.JSONObject
import unnamed.FormUrlEncodedBody
import unnamed.HttpMethod
import unnamed.HttpRequest
import unnamed.HttpSession
import unnamed.ServiceUrls

class StoreHomeViewModel : ViewModel() {
    val liveData : MutableLiveData<StoreHomeData> by lazy {
        MutableLiveData<StoreHomeData>()
    }

    fun loadFeed(urlParams: String?) {
        // Only a non-null result is reused. After a failure, the next call requests again.
        if (liveData.value != null) {
            liveData.postValue(liveData.value)
            return
        }

        val homeJson = requestFeed(urlParams)
        if (homeJson == null) {
            liveData.postValue(null)
            return
        }
        val parser = StoreHomeFeedParser()
        val fullFeed: JSONObject
        // Only building the JSONObject is guarded here. How parseFeed treats bad content within
        // valid JSON is up to the parser.
        try {
            fullFeed = JSONObject(homeJson)
        } catch (e: JSONException) {
            CrashlyticsDelegate.log("Parsing store home JSON response failed: $homeJson")
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
            liveData.postValue(null)
            return
        }
        liveData.postValue(parser.parseFeed(fullFeed))
    }

    /**
     * For example, "page=2" becomes homeUrl() + "?page=2", while null sends the plain home URL.
     */
    fun requestFeed(urlParams: String?): String? {
        if (!QuabeVioApplication.getInstance().networkConnected()) {
            return null
        }

        val url: String
        if (urlParams != null) {
            val validParams = if (!urlParams.startsWith("?")) {
                "?$urlParams"
            } else {
                urlParams
            }
            url = ServiceUrls.homeUrl() + validParams
        } else {
            url = ServiceUrls.homeUrl()
        }
        val body = FormUrlEncodedBody(true)
        val request = HttpRequest(HttpMethod.POST, url).apply { setBody(body) }
        val session = HttpSession()
        val response = session.request(request) ?: return null

        return response.readString()
    }

    /**
     * The reader is closed by use. A null application instance or null resources gives an empty
     * string.
     */
    fun requestFakeFeed(): String {
        val buffer = CharArray(1024)
        val sb = StringBuilder()
        val resources = QuabeVioApplication.getInstance()?.resources
        resources?.openRawResource(R.raw.store_homepage)?.let { stream ->
            InputStreamReader(stream, StandardCharsets.UTF_8).use { reader ->
                while (reader.read(buffer, 0, buffer.size).let {
                    if (it > 0) { sb.append(buffer, 0, it); true } else false
                }) {}
            }
        }
        return sb.toString()
    }
}
