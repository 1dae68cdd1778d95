/*
 * Turns a JSON store row into a Carousel of slides through its companion parser. parseRow reads
 * the "items" array and builds one CarouselItem per entry from its "image_url" string and its
 * "target" parsed as a URI. It returns null when the array is empty or when any entry fails JSON
 * or URI parsing, logging the failure first.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class Carousel(val items: List<CarouselItem>) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            try {
                val itemArray = jsonRow.getJSONArray("items")
                // An empty items array yields no row at all rather than an empty carousel.
                if (itemArray.length() == 0) { return null }
                val items: MutableList<CarouselItem> = ArrayList<CarouselItem>()
                for (i in 0 until itemArray.length()) {
                    val item = itemArray.get(i) as JSONObject
                    val url = item.getString("image_url")
                    val targetString= item.getString("target")
                    val target= URI(targetString)
                    val newItem = CarouselItem(url, target)
                    items.add(newItem)
                }
                val carousel = Carousel(items)
                return carousel
            } catch (jsonException: JSONException) {
                CrashlyticsDelegate.logException(jsonException)
                jsonException.printStackTrace()
            }
            catch (uriException: URISyntaxException) {
                CrashlyticsDelegate.logException(uriException)
                uriException.printStackTrace()
            }

            return null
        }
    }

}
