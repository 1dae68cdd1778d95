/*
 * Holds the product screen's decision and navigation logic and keeps no state of its own, reading
 * subscription data from otLibrary on every call. crossLinkResult is run off the main thread by
 * ProductFragment and picks one cross-link, in priority order: an expired subscription, then a
 * learn-more offer for a containing subscription, then a switch to the related ebook or audio
 * editions. The remaining public methods act on what the user chose: logging the viewed product,
 * showing the resubscribe chooser, launching the learn-more screen, pushing the
 * equivalent-products list, or opening the preview.
 */
package quabevio.melvovio.store.product

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.subscriptions.SubscriptionLearnMoreCardFragmentA
import quabevio.melvovio.fragments.subscriptions.SubscriptionLearnMoreFragmentA
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.fragments.EquivalentProductsFragment
import quabevio.melvovio.store.fragments.PreviewFragment
import quabevio.melvovio.subscriptions.SubscriptionExpiredNotificationUtil
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.views.CrossLinkResult

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import unnamed.DocumentAccess

class ProductFragmentViewModel : ViewModel() {

    /**
     * Logs the "Store - Selected Category" event with the product id as its only parameter. Ids of
     * zero or less are skipped.
     */
    fun checkAndLogProduct(productId: Long) {
        if (productId > 0) {
            val params = HashMap<String, String>()
            params["product"] = productId.toString()
            FlurryDelegate.logEvent(
                "Store - Selected Category",
                params
            )
        }
    }

    /**
     * True only for audio products that list at least one text edition. A null list counts as
     * empty.
     */
    private fun showEBookSwitch(productDetail: ProductDetail): Boolean {
        return productDetail.isAudio && (productDetail.textProductIds?.size ?: 0) > 0
    }

    /**
     * The mirror case: true only for non-audio products with at least one audio edition.
     */
    private fun showAudioSwitch(productDetail: ProductDetail): Boolean {
        return !productDetail.isAudio && (productDetail.audioProductIds?.size ?: 0) > 0
    }

    /**
     * Matches each containing subscription id against both the subscription id and the billing id
     * of every library subscription. Any valid match returns 0 at once. Otherwise the last
     * matching subscription with status 2 wins, and 0 means none was found. For example, ids [10,
     * 20], where 10 matches expired subscription 55 and 20 matches a valid one, return 0; with
     * only the expired match, the result is 55.
     */
    private fun expiredSubscriptionForProduct(containingSubscriptions: List<Long>): Long {
        val subscriptions = otLibrary.getInstance().subscriptions
        var expiredSubId = 0L
        for (subId in containingSubscriptions) {
            for (subscription in subscriptions) {
                val subscriptionId = subscription.GetSubscriptionId()
                val billingId = subscription.GetBillingId()
                if (subId == subscriptionId || subId == billingId) {
                    if (subscription.IsValid()) {
                        return 0
                    }

                    // status 2 marks an expired subscription
                    if (subscription.GetStatus() == 2) {
                        expiredSubId = subscription.GetSubscriptionId()
                    }
                }
            }
        }

        return expiredSubId
    }

    /**
     * Shows the chooser for the first library subscription whose subscription id or billing id
     * equals expiredSubscriptionId. With a null activity or no match, nothing happens.
     */
    fun resubscribe(activity: FragmentActivity?, expiredProductId: Long, expiredSubscriptionId: Long) {
        if (activity != null) {
            for (subscription in otLibrary.getInstance().getSubscriptions()) {
                if (subscription.GetSubscriptionId() == expiredSubscriptionId || subscription.GetBillingId() == expiredSubscriptionId) {
                    SubscriptionExpiredNotificationUtil.showSubscriptionChooser(activity, subscription, expiredProductId, "store_product_detail")
                    break
                }
            }
        }
    }

    /**
     * Opens the learn-more screen for the first subscription id whose flavor key maps to a known
     * feed flavor, passing that flavor's json key, and ignores later ids. The buy source is
     * recorded first. Tablets get the card fragment in a dialog container, phones the full
     * fragment in the activity container. An empty list, or no id with a flavor, opens nothing.
     */
    fun learnMore(activity: FragmentActivity, inSubscriptionIds: List<Long>) {
        val size = inSubscriptionIds?.size ?: 0

        if (size > 0) {
            for (i in inSubscriptionIds) {
                val key = SubscriptionUtil.flavorKeyForSubscriptionId(i)
                val flavor = FeedFlavors.get(key)
                if (flavor != null) {
                    otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "store_product_detail")
                    val args = Bundle()
                    args.putString("KEY_FLAVOR", flavor.jsonKey)

                    if (UIUtils.isTablet()) {
                        args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                        DialogActivity.launch(activity, SubscriptionLearnMoreCardFragmentA::class.java, args)
                    } else {
                        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                        OTFragmentActivity.launch(activity, SubscriptionLearnMoreFragmentA::class.java, args)
                    }

                    break
                }
            }
        }
    }

    /**
     * Chooses the audio or text edition ids, converts each to Int for the bundle's integer list,
     * and pushes EquivalentProductsFragment with the product title on top of parentFragment. A
     * null id list returns without pushing.
     */
    fun showEquivalentProducts(productDetail: ProductDetail, parentFragment: OTFragment, loadAudio: Boolean) {
        val relatedProductIds = if (loadAudio) {
            productDetail.audioProductIds
        } else {
            productDetail.textProductIds
        } ?: return

        val productIds = ArrayList<Int>(relatedProductIds.size)
        for (relatedProductId in relatedProductIds) {
            productIds.add(relatedProductId.toInt())
        }

        val args = Bundle()
        args.putIntegerArrayList("products", productIds)
        args.putString("title", productDetail.title)

        parentFragment.getContainer().push(EquivalentProductsFragment::class.java, args, parentFragment)
    }

    // Decides which cross-link (resubscribe, learn more, related ebooks or audio) the product screen offers.
    fun crossLinkResult(productDetail: ProductDetail) : CrossLinkResult {
        val inSubscriptionIds = productDetail.inSubscriptionIds

        // Access is judged from the cached library document. With no cached document, allowAccess
        // stays false.
        val document = otLibrary.getInstance().getDocumentCached(productDetail.productId)
        val documentAccess = DocumentAccess(document)

        var allowAccess = false
        if (document != null) {
            val accessType = documentAccess.getAccessType()
            val subscriptionStatus = documentAccess.getSubscriptionStatus()
            // allowAccess becomes true for access type 1, or for access type 2 combined with
            // subscription status 1, 3 or 4. Every other combination leaves it false.
            if ((accessType == 1) ||
                ((accessType == 2) &&
                        ((subscriptionStatus == 1) ||
                                (subscriptionStatus == 3) ||
                                (subscriptionStatus == 4)))) {
                allowAccess = true
            }
        }

        val expiredSubscriptionId = expiredSubscriptionForProduct(productDetail.inSubscriptionIds)
        // The expired offer applies only without access. For example, with access type 2 and
        // status 1, an expired id found above is ignored.
        if (!allowAccess && (expiredSubscriptionId != 0L)) {
            return CrossLinkResult(CrossLinkResult.Result.Expired, expiredSubscriptionId);
        }

        // The learn-more offer needs the marketing toggle on, no access and at least one
        // containing subscription. It targets the first subscription id in the list.
        if (SubscriptionMarketingToggle.isActive() && !allowAccess && (inSubscriptionIds?.size ?: 0 > 0)) {
            return CrossLinkResult(CrossLinkResult.Result.LearnMore, inSubscriptionIds[0])
        }

        // Failing both subscription cases, the edition switch is chosen with a target id of 0, and
        // an audio product is checked for text editions first.
        return if (showEBookSwitch(productDetail)) {
            CrossLinkResult(CrossLinkResult.Result.RelatedEbooks, 0)
        } else if (showAudioSwitch(productDetail)) {
            CrossLinkResult(CrossLinkResult.Result.RelatedAudio, 0)
        } else {
            CrossLinkResult(CrossLinkResult.Result.None, 0)
        }
    }

    /**
     * Passes the product id, the title and the sample URL, which may be null, to PreviewFragment
     * launched in an OTFragmentActivity.
     */
    fun openPreview(activity: FragmentActivity, productDetail: ProductDetail) {
        val bundle = Bundle()
        bundle.putLong("KEY_PRODUCT_ID", productDetail.productId)
        bundle.putString("KEY_TITLE", productDetail.title)
        bundle.putString("KEY_SAMPLE_URL", productDetail.sampleUrl)

        OTFragmentActivity.launch(activity, PreviewFragment::class.java, bundle)
    }
}
