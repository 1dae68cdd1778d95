/*
 * Fetches the subscription marketing feed and fills this singleton's providers from it, then
 * prices the subscriptions through Google Play Billing and notifies registered listeners.
 * requestFeed clears the providers, posts the feed request on the IO dispatcher and parses any
 * response into providers and allowPurchases. It then switches to the main thread and queries SKU
 * details for ids built from FeedFlavors.all. The billing callback writes price, duration and
 * trial label into the matching billing entries, sets hasLoaded and calls each listener in
 * registration order.
 */
package quabevio.melvovio.util.subscriptions

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.adapters.drawer.DrawerSubscriptionItemProvider
import quabevio.melvovio.fragments.library.snackbar.SnackbarSubscriptionFragmentProvider
import quabevio.melvovio.fragments.subscriptions.AccountSubscriptionFragmentProvider
import quabevio.melvovio.fragments.subscriptions.AfterFirstRunFragmentProvider
import quabevio.melvovio.fragments.subscriptions.PurchaseFragmentProvider
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.fragments.RecommendedMarketingFragmentProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.FormUrlEncodedBody
import unnamed.HttpMethod
import unnamed.HttpRequest
import unnamed.HttpSession
import unnamed.ServiceUrls

/**
 * One hour in milliseconds: 1 × 60 × 60 × 1000 = 3,600,000.
 */
private const val STALE_LIMIT = 1 * 60 * 60 * 1000

object SubscriptionMarketingFeed {
    var allowPurchases = false
        private set
    var accountDetailsProvider: AccountSubscriptionFragmentProvider? = null
        private set
    var libraryBarProvider: SnackbarSubscriptionFragmentProvider? = null
        private set
    var mainMenuProvider: DrawerSubscriptionItemProvider? = null
        private set
    var recommendedProvider: RecommendedMarketingFragmentProvider? = null
        private set
    var firstRunProvider: AfterFirstRunFragmentProvider? = null
        private set
    var purchaseSubscriptionProvider: PurchaseFragmentProvider? = null
        private set

    private val listeners = mutableListOf<IFeedCallback>()
    /**
     * Set to true by the first billing response; nothing in this object sets it back to false, so
     * a later requestFeed leaves it true.
     */
    var hasLoaded= false

    internal fun resetProviders() {
        this.accountDetailsProvider = null
        this.libraryBarProvider = null
        this.mainMenuProvider = null
        this.recommendedProvider = null
        this.firstRunProvider = null
        this.purchaseSubscriptionProvider = null

    }

    fun requestFeed() {
        GlobalScope.launch(Dispatchers.IO) {
            // Clearing first means a failed request leaves null providers rather than the previous
            // feed's.
            resetProviders()

            val responseText = makeRequest()

            // On a null response the providers stay null and allowPurchases keeps its previous
            // value.
            responseText?.let {
                val result = SubscriptionFeedParser.parse(it)

                allowPurchases = result.allowPurchases


                accountDetailsProvider = result.accountDetailsProvider
                libraryBarProvider = result.libraryBarProvider
                mainMenuProvider = result.mainMenuProvider
                recommendedProvider = result.recommendedProvider
                firstRunProvider = result.firstRunProvider
                purchaseSubscriptionProvider = result.purchaseSubscriptionProvider

            }

            // The billing query runs even when the feed request failed, so prices still load.
            launch(Dispatchers.Main) {

                val billingClient = GooglePlayBillingManager.billingClient
                val skuList = getBillingIds()
                val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build()
                billingClient!!.querySkuDetailsAsync(params, object : SkuDetailsResponseListener{
                     // The list can be null; listeners are notified whatever the result's response
                     // code.
                     override fun onSkuDetailsResponse(result: BillingResult, list: MutableList<SkuDetails>?) {
                         populateBillingDetails(list)
                         hasLoaded = true
                         for( listener in listeners) {
                             listener.onFinished( this@SubscriptionMarketingFeed)
                         }
                    }
                })

            }
        }

    }

    /**
     * Prefixes every billing id, so id "monthly" becomes "subscription.monthly", in
     * FeedFlavors.all order, then each flavor's billingIds order.
     */
    internal fun getBillingIds(): List<String> {
        val list = mutableListOf<String>()
        for (flavorData in FeedFlavors.all) {
            val billingList = flavorData.billingIds
            for( billingData in billingList) {
                list.add("subscription.${billingData.id}")
            }
        }

        return list
    }

    /**
     * Indexes the returned details by SKU and looks them up with the same prefixed key
     * getBillingIds builds. Billing entries without a match keep their old values, and a duplicate
     * SKU keeps the last detail seen.
     */
    internal fun populateBillingDetails( skuDetailsList: List<SkuDetails>?) {
        val dictionary = HashMap<String, SkuDetails>()
        skuDetailsList?.forEach {  skuDetail ->
            dictionary[skuDetail.sku] = skuDetail
       }
        for (flavorData in FeedFlavors.all) {

            val billingList = flavorData.billingIds
            for( billingData in billingList) {
                val key = "subscription.${billingData.id}"

                dictionary[key]?.let {
                    billingData.price = it.price
                    billingData.duration = SubscriptionDuration.from ( it.subscriptionPeriod )
                    billingData.trialPeriod = getTrialPeriod ( it )
                }
            }
        }

    }

          internal fun makeRequest() : String? {
        val postBody = FormUrlEncodedBody(true)

        // The response text is returned unparsed; requestFeed hands it to SubscriptionFeedParser.
        val request = HttpRequest(HttpMethod.POST, ServiceUrls.subscriptionMarketingUrl())
        request.setBody(postBody)

        val session = HttpSession()
        var responseText : String? = null
        var result = session.request(request)
        // A null result from the session yields null, which requestFeed treats as no feed.
        if (result != null) {
           responseText = result.readString()
        }

        return responseText
    }

    /**
     * Reads the bundled raw resource in 1024-char chunks as UTF-8; returns an empty string when
     * the application instance or stream is unavailable.
     */
    private fun makeFakeRequest() : String{

        val context = QuabeVioApplication.getInstance()
        val resources = context?.getResources()
          val inputStream =  resources?.openRawResource(R.raw.subs_promos)
        var responseText : String? = null

            if ( inputStream != null ) {
                val buf = CharArray(1024)
                var len = 0
                val response_text = StringBuilder()
                val `in` = InputStreamReader(inputStream, StandardCharsets.UTF_8)
                // read returns -1 at end of stream, which ends the loop.
                while (`in`.read(buf, 0, buf.size).also { len = it } > 0) response_text.append(buf, 0, len)
                responseText = response_text.toString()
            }

        if ( responseText != null )
            return responseText
        else
            return ""

    }

    fun registerListener(listener: IFeedCallback) {
        // Uses equals, so registering the same listener twice adds it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }

    }

    fun unregisterListener(listener: IFeedCallback) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }


    /**
     * Turns an ISO 8601 trial period into a label: "P3D" gives "3-Day", "P1W" gives "7-Day", "P2W"
     * gives "14-Day", "P4W" gives "4-Week", "P1M" gives "1-Month". Anything else, including an
     * empty period, gives "14-Day". Day patterns are checked before week patterns, and weeks
     * before months.
     */
    private fun getTrialPeriod(skuDetails: SkuDetails): String {
        val period = skuDetails.getFreeTrialPeriod()
        var regex = Regex( "P(\\d+)D")
        var result = regex.find(period)
        if (result != null && result.groups.size > 1) {
            return result.groups[1]?.value?.let { it + "-Day" } ?: "14-" + "Day"
        }
        regex = Regex("P1W")
        result  = regex.find(period)
        if (result != null) {
            return "7-" + "Day"
        }
        regex = Regex( "P2W")
        result = regex.find(period)
        if (result != null) {
            return "14-" + "Day"
        }
        regex = Regex( "P(\\d+)W"  )
        result = regex.find(period)
        if (result != null && result.groups.size > 1) {
            return result.groups[1]?.value?.let { it + "-Week" } ?: "14-" + "Day"
        }
        regex = Regex( "P(\\d+)M"  )
        result = regex.find(period)
        if (result != null && result.groups.size > 1) {
            return result.groups[1]?.value?.let { it + "-Month" } ?: "14-" + "Day"
        }
        return "14-" + "Day"
    }
}
