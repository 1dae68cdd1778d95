/*
 * Parses a product-list store row into a title, a "see all" URI and a list of Product objects
 * built by Product.createFromJson. Its control flow matches FeaturedProducts: title,
 * see_all_target and items are required, and an empty items array gives null. Any JSONException or
 * URISyntaxException discards the whole row after it is logged.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import java.net.URI
import java.net.URISyntaxException
import org.json.JSONException
import org.json.JSONObject

class ProductList(val title: String, val seeAllTarget: URI, val items: List<Product>) : IStoreRow {
    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            try {
                val title = jsonRow.getString("title")
                val seeAllTargetString = jsonRow.getString("see_all_target")
                val seeAllTarget = URI(seeAllTargetString)

                val itemArray = jsonRow.getJSONArray("items")
                if (itemArray.length() == 0) { return null }
                val items: MutableList<Product> = ArrayList<Product>()
                for (i in 0 until itemArray.length()) {
                    val item = itemArray.get(i) as JSONObject
                    // If createFromJson throws a JSONException, it is caught below and the whole
                    // list is dropped, not just this product.
                    val product = Product.createFromJson(item)
                    items.add(product)
                }
                val productList = ProductList(title, seeAllTarget, items)
                return productList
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
