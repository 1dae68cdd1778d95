/*
 * Parses a featured-products store row into a title, a "see all" URI and a list of Element
 * objects. The fields title, see_all_target and items are all required. It returns null if items
 * is empty, if any required field is missing or if the target is not a valid URI, logging the
 * exception first. Each item object is turned back into its JSON text and handed to Element's
 * constructor, so Element does its own parsing of the item.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.library.data.Element
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class FeaturedProducts(val title: String, val seeAllTarget: URI, val items: MutableList<Element>) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            try {
                val title = jsonRow.getString("title")
                val seeAllTargetString = jsonRow.getString("see_all_target")
                val seeAllTarget= URI(seeAllTargetString)

                val itemArray = jsonRow.getJSONArray("items")
                // This check runs after title and target are read, so a row missing those fails
                // with a logged exception even when items is empty.
                if (itemArray.length() == 0) { return null }
                val items: MutableList<Element> = ArrayList<Element>()
                for (i in 0 until itemArray.length()) {
                    val item = itemArray.get(i) as JSONObject
                    val justTheString= item.toString()
                    val newItem = Element(justTheString)
                    items.add(newItem)
                }
                val products = FeaturedProducts(title, seeAllTarget, items)
                return products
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
