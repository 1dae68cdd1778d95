/*
 * Pairs every library subscription with its Google Play display price and hands the list to a
 * callback. The library is read on an IO coroutine, each billing id becomes a SKU string, and the
 * SKUs are sent to the billing client as one subscription-type query. When the response arrives,
 * the prices are mapped by SKU and each subscription is wrapped with its price or the localized
 * "unknown" text. Only a weak reference to the caller's context is kept, and the callback is
 * invoked only if that context is still reachable.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.content.Context
import quabevio.melvovio.R
import quabevio.melvovio.iap.GooglePlayBillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import core.otBook.library.otLibrary
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SubscriptionInfoUtil {
    /**
     * Looks up the Google Play prices of all library subscriptions and passes the wrapped
     * subscriptions to [callback], as long as the context is still alive.
     */
    fun findActiveSubscriptions (contextArg: Context?, callback: (List<SubscriptionWrapper>) -> Any) {

        // A weak reference keeps a pending query from holding the caller's context alive; if the
        // context has been collected by the time the response arrives, the callback is never
        // invoked.
        val reference = WeakReference<Context?>(contextArg)

        // GlobalScope is not tied to any lifecycle, so callers must check in their callback that
        // they are still usable.
        GlobalScope.launch(Dispatchers.IO) {

            val allSubscriptions = otLibrary.getInstance().getSubscriptions()
            val skuList = ArrayList<String>()
            for (allSubscription in allSubscriptions) {
                // For example, billing id 42 becomes "subscription.42"; the lookup further down
                // builds the same string, so both must stay in step.
                skuList.add("subscription." + allSubscription.GetBillingId())
            }

            val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build()
            // With no billing client the safe call skips the query and the callback is never
            // invoked, leaving the caller's list without an adapter.
            GooglePlayBillingManager.billingClient?.querySkuDetailsAsync(params, object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: List<SkuDetails>?) {

                    val safeContext = reference.get()
                    if (safeContext != null) {
                        // A SKU returned twice keeps the later price.
                        val pricesBySku = LinkedHashMap<String, String>()
                        if (skuDetails != null) {
                            for (skuDetail in skuDetails) {
                                val sku = skuDetail.sku
                                val price = skuDetail.price
                                pricesBySku.put(sku, price)
                            }
                        }

                        val fullSubscriptions = ArrayList<SubscriptionWrapper>()
                        // Output order and length follow the library list, not the Play response:
                        // every library subscription gets one wrapper even when Play returned no
                        // details for it.
                        for (allSubscription in allSubscriptions) {
                            val price = pricesBySku.get("subscription." + allSubscription.GetBillingId())
                                    ?: safeContext.getString(R.string.unknown)
                            fullSubscriptions.add(SubscriptionWrapper(price, allSubscription))
                        }

                        // The billing response code is not consulted here; an error that yields no
                        // details still produces a full list with unknown prices.
                        callback.invoke(fullSubscriptions)
                    }
                }
            })
        }
    }
}
