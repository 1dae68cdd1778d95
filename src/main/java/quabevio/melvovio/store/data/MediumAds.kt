/*
 * Parses a medium-ads store row into a list of MediumAd values, reusing the ad type nested in
 * MediumAdsThreeItems. Unlike the other row parsers, it handles failures per entry. Each ad's
 * image_url, target and title are read inside their own try block, so a bad ad is logged and
 * dropped while the rest are kept.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class MediumAds(val mediumAds: List<MediumAdsThreeItems.MediumAd>) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            // optJSONArray gives null when "items" is missing or is not an array, so that case
            // returns null without throwing an exception.
            val itemArray = jsonRow.optJSONArray("items")
            if (itemArray == null) return null
            if (itemArray.length() == 0) { return null }

            val mediumAds: MutableList<MediumAdsThreeItems.MediumAd> = mutableListOf()
            for (i in 0 until itemArray.length()) {
                val item = itemArray.get(i) as JSONObject
                // a malformed ad is skipped, the rest are still shown
                try {
                    val url = item.getString("image_url")
                    val imageUrl = URI(url)
                    val targetUrl = item.getString("target")
                    val target = URI(targetUrl)
                    val title = item.getString("title")

                    val mediumAd = MediumAdsThreeItems.MediumAd(imageUrl, target, title)
                    mediumAds.add(mediumAd)
                } catch (jsonException: JSONException) {
                    CrashlyticsDelegate.logException(jsonException)
                    jsonException.printStackTrace()
                }
                catch (uriException: URISyntaxException) {
                    CrashlyticsDelegate.logException(uriException)
                    uriException.printStackTrace()
                }
            }
            // If every ad failed, this still returns a MediumAds with an empty list rather than
            // null; for example, 3 entries with 1 missing title give 2 ads.
            val mediumAdsCollection = MediumAds(mediumAds)
            return mediumAdsCollection
        }
    }
}
