/*
 * Parses a store row that must hold exactly three medium ads, and defines the MediumAd value that
 * MediumAds also uses. Each of the three entries is parsed in its own try block, as in MediumAds,
 * but here the result is all or nothing. A missing field or a bad URI leaves fewer than three ads,
 * and then the row is rejected.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class MediumAdsThreeItems(val mediumAds: List<MediumAd>) : IStoreRow {
    /**
     * Both image_url and target are stored as URIs here, while CarouselItem keeps its image URL as
     * a string.
     */
    class MediumAd(val imageUrl: URI, val target: URI, val title: String) {}

    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            val itemArray = jsonRow.optJSONArray("items")
            if (itemArray == null) return null
            // Arrays of any other length, such as 2 or 4, are rejected before any entry is read,
            // so the loop can index 0 to 2 directly.
            if (itemArray.length() != 3) { return null }

            val mediumAds: MutableList<MediumAd> = mutableListOf()
            for (i in 0 until 3) {
                val item = itemArray.get(i) as JSONObject
                try {
                    val url = item.getString("image_url")
                    val imageUrl = URI(url)
                    val targetUrl = item.getString("target")
                    val target = URI(targetUrl)
                    val title = item.getString("title")

                    val mediumAd = MediumAd(imageUrl, target, title)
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
            // the row is only shown when all three ads parsed
            if (mediumAds.size != 3) { return null }

            return MediumAdsThreeItems(mediumAds)
        }
    }
}
