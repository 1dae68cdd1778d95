/*
 * Counts the ads in a row whose type is "medium_ads", ignoring case; any other type or a missing
 * items array gives 0. JvmName makes it callable from Java as StoreHomeDataKt.parseMediumAdsCount.
 */
@file:JvmName("StoreHomeDataKt")

package quabevio.melvovio.store.data

import org.json.JSONObject

fun parseMediumAdsCount(jsonRow: JSONObject): Int {
    val type = jsonRow.optString("type")
    val isMediumAds = type.equals("medium_ads", true)
    if (isMediumAds) {
        val itemArray = jsonRow.optJSONArray("items")
        if (itemArray != null) {
            return itemArray.length()
        }
    }

    return 0
}
