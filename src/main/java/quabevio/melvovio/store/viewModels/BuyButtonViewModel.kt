package quabevio.melvovio.store.viewModels

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModel
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTAudioActivity
import quabevio.melvovio.activities.OTAudioTabletActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.audio.PlaybackFragment
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.messaging.MessagingUtil
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.util.BundleDownloadManager
import quabevio.melvovio.store.util.ProductDownloadRunnable
import quabevio.melvovio.util.UIUtils
import core.otBook.library.otLibrary
import de.greenrobot.event.EventBus
import unnamed.BundleProductResolver
import unnamed.ProductDownloadManager

/**
 * BuyButtonViewModel handles the actions of a product's buy button:
 * purchasing, downloading, cancelling a download and opening the document.
 */
class BuyButtonViewModel : ViewModel() {

    /**
     * Does nothing when the queue does not hold the product.
     */
    fun cancelDownload(productDetail: ProductDetail) {
        val productRecord = ProductDownloadManager.advanceQueue().findDocument(productDetail.productId)
        if (productRecord != null) {
            ProductDownloadManager.advanceQueue().cancelDocument(productRecord)
        }
    }

    fun initiatePurchase(context: Context, productDetail: ProductDetail) {
        // The source is set before the event is posted, so whatever handles the purchase can
        // already read it as "store".
        MessagingUtil.getInstance().setTransactionSource(context, "store")
        EventBus.getDefault().post(ProductPurchaseEvent(productDetail.productId))
    }

    /**
     * Starts a download for the product on a new thread.
     */
    fun downloadProduct(productDetail: ProductDetail) {
        // The product is added to BundleDownloadManager before the thread starts. Each call starts
        // a separate thread.
        BundleDownloadManager.getInstance().addDownload(productDetail)
        val runnable = ProductDownloadRunnable(productDetail.productId)
        val thread = Thread(runnable)
        thread.start()
    }

    fun openDocument(activity: Activity, parentFragment: OTFragment?, productDetail: ProductDetail) {
        // Clears the back stack
        OTFragmentActivity.clearBackStack()

        // Bundle products use the parent bundle productid in the DB
        val productId: Long = if (productDetail.isBundle) {
            BundleProductResolver.resolveBundleId(productDetail.productId)
        } else {
            productDetail.productId
        }

        // If no document is cached for the id, nothing opens. The back stack has already been
        // cleared at that point.
        val lastDoc = otLibrary.getInstance().getDocumentCached(productId)

        if (lastDoc == null) {
            return
        }

        // Audio documents open in the playback viewer, all others through OpenDocumentTask
        when (lastDoc.documentType) {
            // Type 2 goes to the playback viewer. The reading plan stops only when the last audio
            // product differs from productId, which is the id after bundle
            // resolution.
            2 -> {
                // Opening a different product than the last audio product
                if (LastAudioProduct.getInstance().product != productId) {
                    // Stop the audio reading plan
                    AudioReadingPlanController.getInstance().stop()
                }

                // Starts the audio playback viewer
                val bundle = Bundle()
                // The id comes from the cached document, not from productDetail.
                bundle.putLong("ProductID", lastDoc.productId)
                // Tablets host the fragment in the activity container. Phones use the dialog
                // container and slide animations.
                if (UIUtils.isTablet()) {
                    bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                    OTAudioTabletActivity.launch(activity, PlaybackFragment::class.java, bundle)
                } else {
                    bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                    OTAudioActivity.launch(activity, PlaybackFragment::class.java, bundle, R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus)
                }
            }
            else -> {
                OpenDocumentTask.openDocument(lastDoc, 1, parentFragment)
            }
        }
    }
}
