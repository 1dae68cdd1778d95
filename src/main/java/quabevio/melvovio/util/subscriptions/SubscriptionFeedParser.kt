/*
 * Turns the subscription feed JSON into a SubscriptionParseResult and, as a side effect, fills the
 * shared FeedFlavors registry. parse runs under a lock. parseBillingIds first builds a FeedFlavor
 * for each key of billingIds and stores it. parseResult then reads allowSubscriptionPurchase and
 * builds one provider for each entry of locations that is present. parseCoverProductIds is public
 * and attaches cover ids to flavors already stored, so it only has an effect after parseBillingIds
 * has registered those keys.
 */
package quabevio.melvovio.util.subscriptions

import android.graphics.Color

import quabevio.melvovio.adapters.drawer.DrawerSubscriptionItemProvider
import quabevio.melvovio.fragments.library.snackbar.SnackbarSubscriptionFragmentProvider
import quabevio.melvovio.fragments.subscriptions.AccountSubscriptionFragmentProvider
import quabevio.melvovio.fragments.subscriptions.AfterFirstRunFragmentProvider
import quabevio.melvovio.fragments.subscriptions.PurchaseFragmentProvider
import quabevio.melvovio.relatedcontent.RGSubscriptionWidgetProvider
import quabevio.melvovio.store.fragments.RecommendedMarketingFragmentProvider

import java.util.concurrent.locks.ReentrantLock

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parses the json that comes from the subscription feed.
 */
object SubscriptionFeedParser {
    /** The lock used to ensure only one thread can parse the subscription feed at a time.  */
    private val LOCK = ReentrantLock()

    /**
     * Parses a json string into a SubscriptionParseResult
     * @param jsonResult The json data to convert
     * @return The parsed result, or an empty result if the json could not be parsed
     */
    fun parse(jsonResult: String): SubscriptionParseResult {
        try {
            // The block holds LOCK's monitor, so concurrent parse calls write FeedFlavors and
            // build providers one at a time; the return inside exits parse directly.
            synchronized(LOCK) {
                val root = JSONObject(jsonResult)
                // Flavors are stored before locations are read, so a missing locations object
                // still leaves them in FeedFlavors even though the empty result below is returned.
                parseBillingIds(root)
                return parseResult(root)
            }
        } catch (jex: JSONException) {
            jex.printStackTrace()
        }

        // Reached only after a JSONException, for example malformed text or no locations object;
        // any flavors stored before the failure stay registered.
        return SubscriptionParseResult()
    }

    private fun parseResult(base: JSONObject): SubscriptionParseResult {
        val result = SubscriptionParseResult()
        parseAllowPurchases(base, result)
        parseLocations(base, result)
        return result
    }

    private fun parseAllowPurchases(base: JSONObject, toPopulate: SubscriptionParseResult): SubscriptionParseResult {
        // optBoolean yields false when the key is absent or not a boolean.
        toPopulate.allowPurchases = base.optBoolean("allowSubscriptionPurchase")
        return toPopulate
    }

    private fun parseLocations(base: JSONObject, toPopulate: SubscriptionParseResult): SubscriptionParseResult {
        // getJSONObject throws when locations is missing, which parse turns into an empty result.
        val locationsObject = base.getJSONObject("locations")
        val resourceGuideObject = locationsObject.optJSONObject(
                "resource_guide")
        // resource_guide is forwarded even when absent, as null; every other location below gets a
        // provider only when its object exists.
        RGSubscriptionWidgetProvider.update(resourceGuideObject)
        val accountDetailsObject = locationsObject.optJSONObject("account_details")
        if (accountDetailsObject != null) {
            toPopulate.accountDetailsProvider = AccountSubscriptionFragmentProvider(accountDetailsObject)
        }

        val libraryBarObject = locationsObject.optJSONObject(
                "library_bar")
        if (libraryBarObject != null) {
            toPopulate.libraryBarProvider = SnackbarSubscriptionFragmentProvider(libraryBarObject)
        }

        val mainMenuObject = locationsObject.optJSONObject("main_menu")
        if (mainMenuObject != null) {
            toPopulate.mainMenuProvider = DrawerSubscriptionItemProvider(mainMenuObject)
        }

        val recommendedObject = locationsObject.optJSONObject("recommended")
        if (recommendedObject != null) {
            toPopulate.recommendedProvider = RecommendedMarketingFragmentProvider(recommendedObject)
        }

        val firstRunObject = locationsObject.optJSONObject(
                "first_run")
        if (firstRunObject != null) {
            toPopulate.firstRunProvider = AfterFirstRunFragmentProvider(firstRunObject)
        }

        val purchaseSubscriptionObject = locationsObject.optJSONObject("purchase_subscription")
        if (purchaseSubscriptionObject != null) {
            toPopulate.purchaseSubscriptionProvider = PurchaseFragmentProvider(purchaseSubscriptionObject)
        }

        return toPopulate
    }

    /**
     * Parses the iap billing ids from the subscription feed
     * @param base The main json document
     * @throws JSONException if the json format is invalid
     */
    @Throws(JSONException::class)
    fun parseBillingIds(base: JSONObject) {
        // Without a billingIds object nothing is registered and existing flavors are kept.
        val billingIds = base.optJSONObject("billingIds") ?: return
        for (flavorKey in billingIds.keys()) {
            // A value that is not an object throws and stops the loop; flavors from earlier keys
            // remain stored.
            val flavorObj = billingIds.getJSONObject(flavorKey)
            parseFlavorBillingIds(flavorKey, flavorObj)
        }
    }

    private fun parseFlavorBillingIds(flavorKey: String, flavorObj: JSONObject) {
        // A missing title gives an empty string and a missing product id gives 0.
        val title = flavorObj.optString("title")
        val subscriptionProductId = flavorObj.optLong("subscriptionProductId")
        // A flavor without ids, or further down without promoColors, is skipped and never stored.
        val idsJsonArray = flavorObj.optJSONArray("ids") ?: return
        val idsLongArray = mutableListOf<BillingId>()
        for (i in 0 until idsJsonArray.length()) {
            // getLong throws on a non-numeric entry, which aborts this flavor and every later key
            // in parseBillingIds.
            val billingIdLong = idsJsonArray.getLong(i)
            // Only the id is set; duration, price and trialPeriod keep BillingId's defaults.
            idsLongArray += BillingId().apply {
                id = billingIdLong
            }
        }

        val promoColors = flavorObj.optJSONObject("promoColors") ?: return
        // Destructuring maps array slots in order, so parsePromoColors must return upper, mid,
        // lower and overPaintText in that order.
        val (upperPaint, midPaint, lowerPaint, overPaintText) = parsePromoColors(promoColors)

        // parsePromoColors always returns a value (defaults if unparsable)
        val feedFlavor = FeedFlavor(
                flavorKey,
                title,
                subscriptionProductId,
                idsLongArray,
                upperPaint,
                midPaint,
                lowerPaint,
                overPaintText
        )
        // Replaces any flavor already stored under the same key, so parsing again refreshes each
        // listed flavor.
        FeedFlavors.put(flavorKey, feedFlavor)
    }

    /**
     * Parses the cover product ids of each flavor from the coverProductIds object.
     * Each flavor key maps to a json array of long product ids.
     * @param base The base json object
     */
    @Throws(JSONException::class)
    fun parseCoverProductIds(base: JSONObject) {
        // Without a coverProductIds object, existing cover lists stay unchanged.
        val coverProductIdsObject = base.optJSONObject("coverProductIds") ?: return
        for (flavorKey in coverProductIdsObject.keys()) {
            // Each value must be an array of longs; getJSONArray throws otherwise and stops the
            // remaining keys.
            val coverImageIdsJsonArray = coverProductIdsObject.getJSONArray(flavorKey)
            parseFlavorCoverProductIds(flavorKey, coverImageIdsJsonArray)
        }
    }

    private fun parsePromoColors(promoColorsObject: JSONObject): Array<Int> {
        // The default strings apply only when a key is missing; a present but malformed string
        // reaches the catch blocks below instead.
        val upperPaintHexColor = promoColorsObject.optString("upperPaint", "#FF284C5E")
        val midPaintHexColor = promoColorsObject.optString("midPaint", "#FFC2C538")
        val lowerPaintHexColor = promoColorsObject.optString("lowerPaint", "#FFE1E445")
        val overPaintTextColor = promoColorsObject.optString("overPaintText", "#FF284C5E")
        val upperPaint: Int
        val midPaint: Int
        val lowerPaint: Int
        val overPaintText: Int

        // Parse all the colors, in case an exception happens we can still paint something
        upperPaint = try {
            // Color.parseColor throws IllegalArgumentException for unknown formats, so each color
            // falls back to its own integer independently of the others.
            Color.parseColor(upperPaintHexColor)
        } catch (ioex: IllegalArgumentException) {
            ioex.printStackTrace()
            -14136226
        }

        midPaint = try {
            Color.parseColor(midPaintHexColor)
        } catch (ioex: IllegalArgumentException) {
            ioex.printStackTrace()
            -4012744
        }

        lowerPaint = try {
            Color.parseColor(lowerPaintHexColor)
        } catch (ioex: IllegalArgumentException) {
            ioex.printStackTrace()
            -1973179
        }

        overPaintText = try {
            Color.parseColor(overPaintTextColor)
        } catch (ioex: IllegalArgumentException) {
            ioex.printStackTrace()
            -14136226
        }

        return arrayOf(upperPaint, midPaint, lowerPaint, overPaintText)
    }

    private fun parseFlavorCoverProductIds(flavorKey: String, coverImageIdsJsonArray: JSONArray) {
        // Keys with no registered flavor are ignored, so these ids are dropped unless
        // parseBillingIds stored that key first.
        val flavor = FeedFlavors[flavorKey] ?: return
        val flavorProductListCover = ArrayList<Long>()
        for (i in 0 until coverImageIdsJsonArray.length()) {
            val coverImageId = coverImageIdsJsonArray.getLong(i)
            flavorProductListCover.add(coverImageId)
        }

        // The whole list is replaced, not merged; an empty array clears the cover.
        flavor.coverProductIds = flavorProductListCover
    }
}
