/*
 * Runs Google Play Billing for the app as a singleton. `initialize` builds a BillingClient tied to
 * an activity and starts the connection, and `onBillingSetupFinished` then re-checks stored
 * purchases, refreshes the account, asks for subscription history and starts price and
 * marketing-feed lookups. A purchase reaches `handlePurchase` either from `onPurchasesUpdated`,
 * after `launchBillingFlow`, or from `verifyPurchases`; it is verified against the store servers
 * on an IO coroutine and acknowledged on the main thread only when verification passed. SKUs
 * containing "subscription." are subscriptions whose numeric suffix is matched against FeedFlavors
 * billing id groups to choose upgrade or downgrade proration and to block purchases that clash
 * with subscriptions from other platforms. `initialize` must run before any method that
 * dereferences `billingClient`.
 */
package quabevio.melvovio.iap

import android.app.Activity
import android.content.Context
import android.widget.Toast

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.iap.util.KeyTool
import quabevio.melvovio.iap.util.Util
import quabevio.melvovio.messaging.NotificationManager
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.google.common.collect.ImmutableList

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import java.lang.ref.WeakReference

import quabevio.melvovio.util.FlurryUtils

import kotlin.text.contains
import kotlin.text.removePrefix
import kotlin.text.startsWith

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.Action1
import unnamed.Log2
import unnamed.FormUrlEncodedBody
import unnamed.HttpMethod
import unnamed.HttpRequest
import unnamed.HttpResponse
import unnamed.HttpSession
import unnamed.Subscription2 as LibrarySubscription
import unnamed.ServiceUrls
import unnamed.StoreManager
import unnamed.Subscription3 as Subscription
import unnamed.TypedList

/**
 * Implements the three listener interfaces so that the one BillingClient reports setup, purchase
 * history and purchase updates back to this object.
 */
object GooglePlayBillingManager : BillingClientStateListener, PurchaseHistoryResponseListener, PurchasesUpdatedListener {
    /**
     * Stays null until initialize runs; other code can read the client but only this object can
     * replace it.
     */
    var billingClient: BillingClient? = null
        private set
    /**
     * Taken from Util.newInstall during initialize; when true, setup skips verifyPurchases, and
     * verifyPurchases itself, if called directly, then handles every stored purchase rather than
     * only unacknowledged ones.
     */
    private var newInstall = false
    /**
     * Written by handleUpgradeDowngrade for the most recently launched flow and read in
     * verifyPurchase, so it reflects the last flow started, not a value stored per purchase.
     */
    private var upgradeDowngrade = false

    /**
     * The purchase types scanned, INAPP first, by ownedSkus and verifyPurchases.
     */
    private val types = arrayOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)

    /**
     * Held weakly so the singleton does not keep a finished activity alive; get() can return null
     * after the activity is gone, which the acknowledgement callback checks.
     */
    private var lastBillingFlow = WeakReference<Activity?>(null)

    /**
     * Stays UNKNOWN until onPurchaseHistoryResponse receives an OK result.
     */
    var hasPurchasedSubscription = SubscriptionStatus.UNKNOWN

    /**
     * These six strings are the form field names passed as the second argument of putParam when a
     * subscription is registered.
     */
    private var signupSource = "signupSource"
    private var receiptData = "receiptData"
    private var subscriptionProductId = "subscriptionProductId"
    private var platformToken = "platformToken"
    private var packageName = "packageName"
    private var subscriptionId = "subscriptionId"

    fun initialize(activity: Activity) {
        this.lastBillingFlow = WeakReference(activity)

        newInstall = Util.newInstall()

        // enablePendingPurchases is required by the billing library before build, and
        // setListener(this) sends new purchases to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(lastBillingFlow.get()!!).enablePendingPurchases().setListener(this).build()
        // The connection is asynchronous; isReady stays false until the client is connected, and
        // the outcome arrives in onBillingSetupFinished.
        billingClient!!.startConnection(this)
    }

    /**
     * True only when a client exists and is connected, so callers can use it before making
     * synchronous queries.
     */
    val isGooglePlayBillingAvailable: Boolean
        get() = if (billingClient != null && billingClient!!.isReady) {
            true
        } else false

    /**
     * Reads the client's cached purchases for both types and keeps only acknowledged ones, so a
     * purchase still awaiting verification is not reported as owned; returns an empty list when
     * billing is not ready.
     */
    fun ownedSkus(): ArrayList<String> {
        val ownedSkus = ArrayList<String>()
        if (isGooglePlayBillingAvailable) {
            for (type in types) {
                val purchasesResult = billingClient!!.queryPurchases(type)
                if (purchasesResult.purchasesList != null) {
                    for (item in purchasesResult.purchasesList!!) {
                        if (item.isAcknowledged) {
                            ownedSkus.add(item.sku)
                        }
                    }
                }
            }
        }
        return ownedSkus
    }

    /**
     * Checks cross-platform conflicts first and shows a generic error toast instead of starting a
     * flow when the purchase is not allowed.
     */
    fun launchBillingFlow(activity: Activity, skuArg: String) {
        if (shouldAllowPurchaseGooglePlay(skuArg)) {
            var iap_subscription_product = skuArg

            otSessionStatus.Instance().UpdateMutableStatusItems()

            // Only the analytics product is stripped, e.g. "subscription.123" is logged as "123";
            // the private overload below still receives the full SKU.
            if (iap_subscription_product.contains("subscription.")) {
                iap_subscription_product = iap_subscription_product.removePrefix("subscription.")

                val flurryEventParams = HashMap<String, String>()
                flurryEventParams["product"] = iap_subscription_product
                flurryEventParams["subscription_buy_source"] = (otSessionStatus.Instance().GetStateForKey("subscription_buy_source"))
                flurryEventParams["user_logged_in"] = (otSessionStatus.Instance().GetStateForKey("user_logged_in"))
                flurryEventParams["session_length"] = (otSessionStatus.Instance().GetStateForKey("session_length"))
                FlurryDelegate.logEvent("Subscriptions - Purchase Started", flurryEventParams)
            }


            // Remembered so the acknowledgement callback can show its notice on the activity that
            // started the purchase.
            this.lastBillingFlow = WeakReference(activity)
            launchBillingFlow(activity, skuArg, determineType(skuArg))

        } else {
            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Fetches SkuDetails for the single SKU and launches the flow with the first result; an error
     * or empty result ends the attempt without any message to the user.
     */
    private fun launchBillingFlow(activity: Activity, sku: String, type: String) {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(sku)

        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(type).build()

        billingClient!!.querySkuDetailsAsync(params,
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size > 0) {
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0])

                        // Must run before build so that the old SKU and proration mode become part
                        // of the flow parameters.
                        handleUpgradeDowngrade(sku, flowParams)

                        val responseCode = billingClient!!
                            .launchBillingFlow(activity, flowParams.build())
                            .responseCode
                    }
                }
            })
    }

    /**
     * Looks for an owned subscription in the same feed group and, if found, turns the flow into a
     * replacement of that subscription; otherwise the builder is left unchanged and
     * upgradeDowngrade becomes false.
     */
    fun handleUpgradeDowngrade(sku: String, builder: BillingFlowParams.Builder) {
        val upgradeFrom = isGoogleUpgradeDowngrade(sku)
        upgradeDowngrade = upgradeFrom != null

        if (upgradeFrom != null) {
            builder.setOldSku(upgradeFrom.sku, upgradeFrom.purchaseToken)

            // Direction comes from the numeric ids: replacing subscription.100 with
            // subscription.200 is an upgrade charged a prorated price at once, and 200 to 100 is a
            // downgrade with time proration; equal ids never get here because
            // isGoogleUpgradeDowngrade skips them.
            if (isUpgrade(upgradeFrom.sku, sku)) {
                builder.setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
            } else if (isDowngrade(upgradeFrom.sku, sku)) {
                builder.setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
            }
        }
    }

    /**
     * Strips the prefix from both SKUs and compares the numbers; a suffix that is not a number
     * makes Long.valueOf throw NumberFormatException.
     */
    fun isUpgrade(old: String, new: String): Boolean {
        var upgradeFrom = old
        var upgradeTo = new
        var numberUpgradeFrom: Long = 0
        var numberUpgradeTo: Long = 0

        upgradeFrom = upgradeFrom.removePrefix("subscription.")
        numberUpgradeFrom = java.lang.Long.valueOf(upgradeFrom)

        upgradeTo = upgradeTo.removePrefix("subscription.")
        numberUpgradeTo = java.lang.Long.valueOf(upgradeTo)

        return numberUpgradeTo > numberUpgradeFrom
    }

    /**
     * Mirror of isUpgrade: true when the new numeric id is lower than the old one.
     */
    fun isDowngrade(old: String, new: String): Boolean {
        var upgradeFrom = old
        var upgradeTo = new
        var numberUpgradeFrom: Long = 0
        var numberUpgradeTo: Long = 0

        upgradeFrom = upgradeFrom.removePrefix("subscription.")
        numberUpgradeFrom = java.lang.Long.valueOf(upgradeFrom)

        upgradeTo = upgradeTo.removePrefix("subscription.")
        numberUpgradeTo = java.lang.Long.valueOf(upgradeTo)

        return numberUpgradeTo < numberUpgradeFrom
    }

    /**
     * Returns the first owned subscription that shares a feed group with the requested SKU but has
     * a different id; for a feed with ids {100, 200}, owning 100 and requesting 200 returns the
     * purchase for 100. Returns null for non-subscription SKUs or when nothing matches.
     */
    fun isGoogleUpgradeDowngrade(sku: String): Purchase? {
        if (sku.contains("subscription.")) {
            val feeds = FeedFlavors.all
            val productId = java.lang.Long.valueOf(sku.removePrefix("subscription."))

            val purchasesResult = billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
            val purchaseList = purchasesResult.purchasesList

            for (item in purchaseList ?: emptyList()) {
                // Every owned subscription SKU is parsed as "subscription." followed by a number,
                // so another format throws here.
                val testingProductId = java.lang.Long.valueOf(item.sku.removePrefix("subscription."))
                for (feed in feeds) {
                    val billingLongIds = feed.billingIdsAsLong
                    if (billingLongIds.contains(productId) && billingLongIds.contains(testingProductId)) {
                        if (productId != testingProductId)
                            return item
                    }
                }
            }
        }

        return null
    }

    /**
     * Writes each library subscription's name, validity, renewal flag and status to the log
     * between separator lines.
     */
    fun dumpSubscriptions() {
        val subscriptions = otLibrary.getInstance().getSubscriptions()

        Log2.getInstance().printMessage(" ---------------------------------------------------------------------------------- ")
        for (subscription in subscriptions) {
            Log2.getInstance().printMessage(subscription.GetName() + " " + subscription.IsValid() + " " + subscription.IsWillRenew() + " " + subscription.GetStatus())
        }
        Log2.getInstance().printMessage(" ---------------------------------------------------------------------------------- ")
    }

    /**
     * Non-subscription SKUs are always allowed. A subscription is refused when marketing purchases
     * are switched off, or when a subscription from another platform shares a feed group with it;
     * e.g. an imported billing id 100 in the group {100, 200} blocks buying subscription.200.
     */
    fun shouldAllowPurchaseGooglePlay(sku: String): Boolean {
        if (sku.contains("subscription.")) {
            if (!SubscriptionMarketingFeed.allowPurchases) {
                return false
            }

            val productId = java.lang.Long.valueOf(sku.removePrefix("subscription."))
            val importedSubscriptions = getSubcriptionsFromOtherPlatforms()
            val feeds = FeedFlavors.all

            for (subscription in importedSubscriptions) {
                val importedId = subscription.GetBillingId()
                for (feed in feeds) {
                    val billingLongIds = feed.billingIdsAsLong
                    if (billingLongIds.contains(importedId) && billingLongIds.contains(productId)) {
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * Matches by subscription id rather than billing id, and refuses on any exact match among the
     * other-platform subscriptions.
     */
    fun shouldAllowPurchaseGooglePlay(subscriptionID: Long): Boolean {
        for (subscription in getSubcriptionsFromOtherPlatforms()) {
            if (subscriptionID == subscription.GetSubscriptionId()) {
                return false
            }
        }

        return true
    }

    /**
     * Returns an immutable copy, so callers cannot change the filtered list.
     */
    fun getSubcriptionsFromOtherPlatforms(): ImmutableList<Subscription> {
        val allSubscriptions = otLibrary.getInstance().getSubscriptions()
        val imported = ArrayList<Subscription>()
        for (subscription in allSubscriptions) {
            // platform 2 is Google Play
            if (subscription.GetPlatform() == 2) {
                continue
            }
            imported.add(subscription)
        }
        return ImmutableList.copyOf(imported)
    }

    /**
     * Runs once the connection is ready; a non-OK result does nothing, so none of the follow-up
     * queries or feeds are started.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // A new install skips the re-check of stored purchases at this point.
            if (!newInstall) {
                verifyPurchases()
            }

            // Refreshing the account is done on the IO dispatcher to keep it off the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                otLibrary.getInstance().refreshAccount(false)
            }

            if (billingClient != null) {
                // The answer arrives in onPurchaseHistoryResponse and sets
                // hasPurchasedSubscription.
                billingClient!!.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, this)
            }

            lookupSubscriptionPrices()

            SubscriptionMarketingFeed.requestFeed()
        }
    }

    /**
     * Synchronously reads stored purchases for both types and re-verifies the unacknowledged ones,
     * so a purchase whose earlier verification failed is tried again on each setup.
     */
    fun verifyPurchases() {
        for (type in types) {
            val purchasesResult = billingClient!!.queryPurchases(type)
            if (purchasesResult.purchasesList != null) {
                for (item in purchasesResult.purchasesList!!) {
                    if (!item.isAcknowledged || newInstall) {
                        handlePurchase(item)
                    }
                }
            }
        }
    }

    /**
     * Builds "subscription." plus each billing id in feed order, so a feed with ids 100 and 200
     * asks for "subscription.100" and "subscription.200".
     */
    fun lookupSubscriptionPrices() {
        val feeds = FeedFlavors.all
        val orderedProductIdsList = ArrayList<String>()
        for (feed in feeds) {
            for (billingId in feed.billingIds) {
                orderedProductIdsList.add("subscription." + billingId.id)
            }
        }
        AmazonAndGooglePlayPriceTracker.getInstance().lookupPricesForProductIds(orderedProductIdsList)
    }

    /**
     * Each purchase is posted on the IAP event bus before verification begins; canceled and failed
     * results are ignored.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                EventBusIap.getDefault().post(EventPurchase(purchase))
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {
        }
    }

    /**
     * Verification makes blocking HTTP calls and so runs on IO, and acknowledgement then switches
     * to Main; a purchase that fails verification stays unacknowledged and shows up again in
     * verifyPurchases.
     */
    private fun handlePurchase(purchase: Purchase) {
        GlobalScope.launch(Dispatchers.IO) {
            val verified = verifyPurchase(purchase)
            launch(Dispatchers.Main) {
                // Acknowledge verified purchases that are not acknowledged yet.
                if (!purchase.isAcknowledged && verified) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    billingClient!!.acknowledgePurchase(acknowledgePurchaseParams,
                        object : AcknowledgePurchaseResponseListener {
                            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                                    // One-time products get an on-screen notice, analytics and
                                    // registration with the store here, while subscriptions need
                                    // nothing at this point because verifyPurchase has already
                                    // synced the account for them.
                                    when (determineType(purchase.sku)) {
                                        BillingClient.SkuType.INAPP -> {
                                            Crouton.cancelAllCroutons()
                                            val currentBillingFlowActivity =
                                                lastBillingFlow.get()
                                            if (currentBillingFlowActivity != null) {
                                                Crouton.makeText(
                                                    currentBillingFlowActivity,
                                                    currentBillingFlowActivity.getString(R.string.downloading_your_purchase),
                                                    Style.INFO
                                                ).show()
                                                FlurryUtils.getInstance().addPurchasedProduct(
                                                    currentBillingFlowActivity,
                                                    purchase.sku
                                                )
                                            }
                                            // Registration runs on its own thread and expects the
                                            // SKU to be a plain number, since toLong throws
                                            // otherwise.
                                            Thread {
                                                StoreManager.getInstance().registerProduct(purchase.sku.toLong())
                                            }.start()
                                        }
                                        BillingClient.SkuType.SUBS -> {
                                        }
                                    }

                                    //Log whether the purchase came from a message
                                    val application = QuabeVioApplication.getInstance()
                                    // Runs only after a successful acknowledgement, so the message
                                    // is marked only for purchases that completed.
                                    if (application != null) {
                                        logPurchaseFromMessage(application)
                                    }
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * Uses contains, so any SKU with "subscription." anywhere in it counts as SUBS; everything
     * else is INAPP.
     */
    internal fun determineType(sku: String): String {
        return if (sku.contains("subscription.")) {
            BillingClient.SkuType.SUBS
        } else BillingClient.SkuType.INAPP

    }

    /**
     * Acts only when the store was opened from a message; it then fetches messages and marks the
     * first one whose id matches the saved message id, stopping there.
     */
    internal fun logPurchaseFromMessage(context: Context) {
        val source = otSessionStatus.Instance().GetStateForKey("store_button_source")
        if (source != "message") {
            return
        }

        val messageId = otSessionStatus.Instance().GetStateForKey("store_linked_from_message_id")
        if (messageId != null) {
            NotificationManager.getMessages(context, true) { messageItems ->
                if (messageItems == null) {
                    return@getMessages
                }
                for (messageItem in messageItems) {
                    if (messageItem == null) {
                        continue
                    }
                    if (messageItem.id == messageId) {
                        messageItem.markRead(4)
                        break
                    }
                }
            }
        }
    }

    /**
     * Returns whether the purchase should be acknowledged. One-time products depend on the server
     * check alone. A subscription counts as verified when registration returns no error, which
     * also starts an account sync that calls LibraryUpdateHandler when it finishes.
     */
    internal fun verifyPurchase(purchase: Purchase): Boolean {
        var success = false
        when (determineType(purchase.sku)) {
            BillingClient.SkuType.INAPP -> success = verifyPurchaseWithOtServers(purchase)
            BillingClient.SkuType.SUBS -> {
                val error = verifySubscriptionWithOtServers(purchase)

                Log2.getInstance().printMessage(" ------------------------------------------------------------------- ")
                Log2.getInstance().printMessage("error = " + error)
                Log2.getInstance().printMessage(" ------------------------------------------------------------------- ")

                if (error == null) {
                    otLibrary.getInstance().syncAccount(true, null, LibraryUpdateHandler(purchase, upgradeDowngrade))
                    success = true
                } else {
                    EventBusIap.getDefault().post(EventPostPurchaseEvent(purchase, error))
                    // These two errors still count as success, so the purchase is acknowledged
                    // although registration failed; any other error leaves it unacknowledged.
                    if (error == EventPostPurchaseEvent.ERROR_FAILDED_CUSTOMER_REGISTRATION || error == EventPostPurchaseEvent.ERROR_INVALID_ACCOUNT) {
                        success = true
                    }
                }

                // Status items are refreshed before they are read, so the analytics event carries
                // the current buy source and session values.
                otSessionStatus.Instance().UpdateMutableStatusItems()

                var buy_source: String? = otSessionStatus.Instance().GetStateForKey("subscription_buy_source")

                if (buy_source == null) {
                    buy_source = "unknown"
                }

                var product: String = purchase.sku
                product = product.removePrefix("subscription.")


                if (success) {
                    val iap_subscription_product = product


                    val flurryEventParams = HashMap<String, String>()
                    flurryEventParams["product"] = iap_subscription_product
                    flurryEventParams["subscription_buy_source"] = buy_source
                    flurryEventParams["user_logged_in"] = otSessionStatus.Instance().GetStateForKey("user_logged_in")
                    flurryEventParams["session_length"] = otSessionStatus.Instance().GetStateForKey("session_length")

                    FlurryDelegate.logEvent("Subscriptions - Purchase Succeeded", flurryEventParams)
                } else {
                    val iap_subscription_product = product

                    val flurryEventParams = HashMap<String, String>()
                    flurryEventParams["product"] = iap_subscription_product
                    flurryEventParams["result"] = error as String
                    flurryEventParams["subscription_buy_source"] = buy_source
                    flurryEventParams["user_logged_in"] = otSessionStatus.Instance().GetStateForKey("user_logged_in")
                    flurryEventParams["session_length"] = otSessionStatus.Instance().GetStateForKey("session_length")

                    FlurryDelegate.logEvent("Subscriptions - Purchase Failed", flurryEventParams)
                }
            }
        }

        return success
    }

    /**
     * Posts the signed purchase data as a form and returns true only if the response body contains
     * KeyTool's success marker; a missing response or body gives false.
     */
    private fun verifyPurchaseWithOtServers(purchase: Purchase): Boolean {
        val key = KeyTool.getKey()
        val data = purchase.originalJson
        val signature = purchase.signature
        val postUrl = KeyTool.getVerifyURL()
        val postKey = KeyTool.getVerifyKey()
        val signedData = KeyTool.getSignedData()
        val signature1 = KeyTool.getSignature()

        val body = FormUrlEncodedBody(true)
        body.putParam(key, postKey)
        body.putParam(data, signedData)
        body.putParam(signature, signature1)

        val session = HttpSession()

        val request = HttpRequest(HttpMethod.POST, postUrl)

        request.setBody(body)

        var responseBody: String? = ""
        val response: HttpResponse? = session.request(request)

        if (response != null) {
            responseBody = response.readString()
        }

        // A response with no readable body is reported to Crashlytics together with the status
        // code, SKU and network state.
        if (response != null && responseBody == null) {
            val networkConnected = QuabeVioApplication.getInstance()?.networkConnected().toString()
            CrashlyticsDelegate.log("Couldn't get result string from server, status code=" + response.statusCode + ", productId=" + purchase.sku + ", networkConnected=" + networkConnected)
            CrashlyticsDelegate.logException(NullPointerException())
        }

        return if (responseBody != null) responseBody.contains(KeyTool.getSuccess()) else false
    }

    /**
     * Registers the subscription with the store server and returns the value of the response's
     * "error" key, or null when there is none, which callers read as success.
     */
    private fun verifySubscriptionWithOtServers(purchase: Purchase): String? {

        val postUrl = ServiceUrls.storeUrl() + "register_subscription"

        val body = FormUrlEncodedBody(true)
        // Falls back to "unknown" when no buy source has been recorded in the session.
        val connectedSource = if (otSessionStatus.Instance().GetStateForKey("subscription_buy_source") != null) otSessionStatus.Instance().GetStateForKey("subscription_buy_source") else "unknown"

        body.putParam(connectedSource, signupSource)
        body.putParam(purchase.originalJson, receiptData)
        body.putParam(purchase.sku, subscriptionProductId)
        body.putParam(purchase.purchaseToken, platformToken)
        body.putParam(purchase.packageName, packageName)
        body.putParam(purchase.orderId, subscriptionId)


        Log2.getInstance().printMessage(" ----------------------------------------------------------- ")
        Log2.getInstance().printMessage(" Post Params")
        Log2.getInstance().printMessage(" ----------------------------------------------------------- ")

        // Only parameter keys are written to the log.
        val params = body.getParams()
        for (key in params.keys()) {
            // values carry purchase tokens and receipts, so only the keys are logged
            Log2.getInstance().printMessage(key.toString())
        }

        Log2.getInstance().printMessage(" ----------------------------------------------------------- ")


        val session = HttpSession()

        val request = HttpRequest(HttpMethod.POST, postUrl)

        request.setBody(body)

        val response = session.request(request)
        val responseHeaders = response.getHeaders()
        responseHeaders.getHeaders()

        val responseString = response.readString()
        // The response text is parsed into a map, and only its "error" entry decides the result.
        val data = Util.parseResponceToMap(responseString)
        return if (data.containsKey("error")) data["error"].toString() else null
    }

    /**
     * Callback handed to syncAccount that keeps the purchase and the upgrade flag captured when
     * verification ran, then passes them to purchasedFinished.
     */
    class LibraryUpdateHandler(var purchase: Purchase, var upgrade: Boolean) : Action1<Boolean?> {
        override fun invoke(arg: Boolean?) {
            purchasedFinished(purchase, upgrade, arg)
        }
    }

    /**
     * Finds library subscriptions for the purchased billing id and uses the first valid one; its
     * document ids that are not yet in the library are collected, e.g. subscription documents {1,
     * 2, 3} with 2 already present give {1, 3}. When any remain, the feed is refreshed and a
     * post-purchase event carries them.
     */
    fun purchasedFinished(purchase: Purchase, upgrade: Boolean, arg: Boolean?) {
        val sku = purchase.sku
        if (sku.startsWith("subscription.")) {
            val imported = LibrarySubscription.findByBillingId(java.lang.Long.valueOf(sku.removePrefix("subscription.")))
            for (subscription in imported) {
                val librarySubscription = subscription as LibrarySubscription
                if (subscription.IsValid()) {
                    val subscriptionDocumentIds = librarySubscription.GetDocumentProductIds()
                    if (subscriptionDocumentIds != null) {
                        val filtered = TypedList<Long>(java.lang.Long.TYPE)
                        val libraryDocumentIds = otLibrary.getInstance().getDocumentIds()
                        for (documentId in subscriptionDocumentIds) {
                            if (!libraryDocumentIds.contains(documentId)) {
                                filtered.Append(documentId)
                            }
                        }
                        if (filtered.Length() > 0) {
                            SubscriptionMarketingFeed.requestFeed()
                            EventBusIap.getDefault().post(EventPostPurchaseEvent(purchase, upgrade, librarySubscription, filtered))
                        }
                    }
                    // Only the first valid subscription is handled, even when it has no document
                    // ids.
                    break
                }
            }
        }
    }

    /**
     * An OK answer sets HASNOT and then HAS if any history record exists; an error leaves the
     * earlier value, which may still be UNKNOWN.
     */
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryRecordList: MutableList<PurchaseHistoryRecord>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            hasPurchasedSubscription = SubscriptionStatus.HASNOT
            if (purchaseHistoryRecordList != null && purchaseHistoryRecordList.size > 0) {
                hasPurchasedSubscription = SubscriptionStatus.HAS
            }
        }
    }

    /**
     * Nothing reconnects here; after a disconnect isReady is false, so ownedSkus returns an empty
     * list.
     */
    override fun onBillingServiceDisconnected() {}

    /**
     * Whether the account has any Google Play subscription history; UNKNOWN means the history
     * query has not yet succeeded.
     */
    enum class SubscriptionStatus {
        UNKNOWN,
        HAS,
        HASNOT
    }
}
