/*
 * Turns a store home JSON object into StoreHomeData by reading its "rows" array and sending each
 * row to the parseRow of the row class chosen by its "type" string. Rows that are not objects,
 * lack a type, have an unknown type or fail their own parse are skipped, so the rest of the feed
 * still loads. Only a missing or non-array "rows" makes the whole result null.
 */
package quabevio.melvovio.store.loaders

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.data.Carousel
import quabevio.melvovio.store.data.FeaturedProducts
import quabevio.melvovio.store.data.IStoreRow
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.data.MediumAdsThreeItems
import quabevio.melvovio.store.data.ProductList
import quabevio.melvovio.store.data.StoreHomeData
import quabevio.melvovio.store.data.parseMediumAdsCount
import quabevio.melvovio.store.data.SubscriptionMarketing
import quabevio.melvovio.util.UIUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class StoreHomeFeedParser {

    fun parseFeed(jsonObject: JSONObject): StoreHomeData? {

        // Unlike the per-row failures below, a bad "rows" field is logged and aborts the whole
        // feed with null.
        val array = try {
            jsonObject.getJSONArray("rows")
        } catch (e: JSONException) {
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
            null
        } ?: return null

        val storeHomeData = StoreHomeData()
        val numParsedRows = array.length()
        for (i in 0 until numParsedRows) {
            val rowObject = try {
                array.getJSONObject(i)
            } catch (e: JSONException) {
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
                null
            }
            if (rowObject != null) {
                // Rows keep their JSON order, and any row for which parseItem returns null leaves
                // no gap.
                val item = parseItem(rowObject)
                if (item != null) {
                    storeHomeData.rows.add(item)
                }
            }
        }
        return storeHomeData
    }

    private fun parseItem(jsonRow: JSONObject): IStoreRow? {
        val rowType = try {
            jsonRow.getString("type")
        } catch (e: JSONException) {
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
            null
        } ?: return null

        // The count is read for every row but only affects the "medium_ads" cases.
        val numAdsInRow = parseMediumAdsCount(jsonRow)
        return when {
            rowType == "carousel"                        -> Carousel.parseRow(jsonRow)
            // This case must stay above the plain medium_ads case. For example, three ads on a
            // tablet give MediumAdsThreeItems, while three ads on a phone or two ads anywhere fall
            // through to MediumAds.
            rowType == "medium_ads" && numAdsInRow == 3 && UIUtils.isTablet()     -> MediumAdsThreeItems.parseRow(jsonRow)
            rowType == "medium_ads"                      -> MediumAds.parseRow(jsonRow)
            rowType == "subscription_marketing" -> SubscriptionMarketing.parseRow(jsonRow)
            rowType == "featured_products"               -> FeaturedProducts.parseRow(jsonRow)
            rowType == "product_list"                    -> ProductList.parseRow(jsonRow)
            else                                         -> null
        }
    }
}
