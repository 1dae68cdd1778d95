/*
 * Restores purchases away from the main thread. It reads owned SKU strings from the Amazon tracker
 * or from Google Play billing, keeps those that parse as Long and copies them into a TypedArray2.
 * Back on the main thread it hands that array to StoreManager.registerProducts. The callback's
 * result set goes to onRegisterFinished, which shows a count message if the activity still exists
 * and then posts RequestReloadEvent. The activity is held only weakly, so a restore that finishes
 * after the activity is gone skips the message but still posts the reload.
 */
package quabevio.melvovio.store.network

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.amazon.util.AmazonUtil
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.RequestReloadEvent
import quabevio.melvovio.util.CoreLongArrayCreator

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ObjectSet
import unnamed.StoreManager
import unnamed.TypedArray2

/**
 * Restores the user's purchases by collecting the owned product ids from the Amazon or Google Play
 * store, registering them with the store and then posting a RequestReloadEvent.
 */
class RestorePurchases(private val activityRef: WeakReference<FragmentActivity>) {

    fun restore() {
        GlobalScope.launch (Dispatchers.Main) {
            val productIds: TypedArray2<Long> = withContext(Dispatchers.Default) {

                // Only one source is read, chosen by whether the device is Amazon, and the two
                // lists are never merged.
                val list = if (AmazonUtil.getInstance().deviceAmazon()) {
                    AmazonAndGooglePlayPriceTracker.getInstance().ownedProducts
                } else {
                    GooglePlayBillingManager.ownedSkus()
                }

                val purchasedIds = ArrayList<Long>()
                for (skuRaw in list) {
                    try {
                        // For example, "1234" becomes 1234L. "subscription_monthly" throws and is
                        // dropped quietly, while other non-numeric ids are logged and then
                        // dropped.
                        val skuLong = skuRaw.toLong()
                        purchasedIds.add(skuLong)
                    } catch (e: NumberFormatException) {
                        // subscription ids are not numeric and are expected to fail here
                        if (!skuRaw.startsWith("subscription")) {
                            CrashlyticsDelegate.log("Couldn't parse product id to long: $skuRaw")
                            CrashlyticsDelegate.logException(e)
                            e.printStackTrace()
                        }
                    }
                }

                // The array is sized to the parsed count, so the loop below fills every slot from
                // index 0 using a Long index.
                val idArray = CoreLongArrayCreator().create(purchasedIds.size)
                var i = 0
                for (longIds in purchasedIds) {
                    idArray.setAt(i.toLong(), longIds)
                    i++
                }
                idArray
            }

            // With no numeric ids, registration is skipped, so onRegisterFinished never runs and
            // no reload event is posted; a null callback result is skipped in the same way.
            if (productIds.Length() > 0) {
                StoreManager.getInstance().registerProducts(
                        productIds
                ) { result -> result?.let { onRegisterFinished(it) } }
            }
        }
    }

    internal fun onRegisterFinished(resultSet: ObjectSet<Long>) {
        GlobalScope.launch (Dispatchers.Main) {
            val activity = activityRef.get()
            if (activity != null) {
                val newProductsRestored = resultSet.size()
                // An empty result set shows no message but still reaches the reload post below.
                if (newProductsRestored > 0) {
                    Crouton.cancelAllCroutons()
                    val s = String.format("Restoring %d purchases...", newProductsRestored)
                    Crouton.makeText(activity, s, Style.INFO).show()
                }
            }
            // This is posted whether or not the activity is still alive.
            EventBusStore.getDefault().post(RequestReloadEvent())
        }
    }
}
