/*
 * Shows a grid of recommended products under a product page and turns taps on it into navigation,
 * purchases or playback. loadFinished hands the recommended list to the adapter, and the adapter
 * calls back into itemClicked, itemBuyClicked and openBook. A tap opens a ProductFragment in the
 * parent fragment's container when the device is online; a buy tap posts a ProductPurchaseEvent;
 * openBook opens a library document or starts audio playback. The column count is set after the
 * first layout pass, once the list's real width is known.
 */
package quabevio.melvovio.store.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTAudioActivity
import quabevio.melvovio.activities.OTAudioTabletActivity
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.audio.PlaybackFragment
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.messaging.MessagingUtil
import quabevio.melvovio.store.adapters.ProductRecommendedAdapter
import quabevio.melvovio.store.adapters.RecommendedAdapter
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.FlurryUtils
import quabevio.melvovio.util.UIUtils
import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus
import de.greenrobot.event.EventBus
import java.util.HashMap
import unnamed.BundleProductResolver

class RecommendedFooterFragment : Fragment, RecommendedAdapter.Callback {

    /**
     * Built with the fragment, so loadFinished can fill it even before the view exists; the
     * RecyclerView attaches it in onViewCreated.
     */
    private val mRecommendedAdapter: RecommendedAdapter = ProductRecommendedAdapter(this, mProductToProduct = true)

    /**
     * Set only by loadFinished. Until then itemClicked returns at its guard, so taps made before
     * the detail loads are ignored.
     */
    private var mProductDetail: ProductDetail? = null
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Set only by the second constructor. The no-argument constructor, which the framework uses
     * when it recreates fragments, leaves this null, so itemClicked and openBook then return
     * without acting.
     */
    private var mParentFragment: OTFragment? = null

    constructor()

    constructor(parentFragment: OTFragment) : this() {
        mParentFragment = parentFragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_recommended_footer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRecyclerView = view.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        mRecyclerView.setAdapter(mRecommendedAdapter)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.isNestedScrollingEnabled = false
        // The RecyclerView's width is zero before layout, so the grid's layout manager is made
        // here. Until this runs, the list has no layout manager and shows no items.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing the listener on its first call fixes the column count at the first
                // measured width; later size changes keep the same number of columns.
                v.removeOnLayoutChangeListener(this)

                val columnCount = StoreUtils.computeColumns(mRecyclerView.width)
                val layoutManager = GridLayoutManager(context, columnCount)
                mRecyclerView.layoutManager = layoutManager
            }
        })
    }

    /**
     * The detail is stored so that itemClicked can report the source product in its analytics
     * event.
     */
    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        mRecommendedAdapter.swapList(productDetail.recommended)
    }

    /**
     * Each guard returns silently. A missing parent, a missing container or unloaded detail makes
     * the tap do nothing.
     */
    override fun itemClicked(element: Element) {
        val fragment = mParentFragment ?: return
        val container = fragment.container ?: return
        val productDetail = mProductDetail ?: return

        otSessionStatus.Instance().LogStateForKeyAsBool("did_use_product_to_product_recommendation", true)

        FlurryUtils.logRecommendedView(element.productId)

        val url = "https://store.example/store/br5/app/in-app/android_phone/product/" + element.productId

        // When offline, no analytics event is sent and nothing is pushed; only the toast is shown.
        if (QuabeVioApplication.getInstance().networkConnected()) {
            val args = Bundle()
            args.putLong("ProductID", element.productId)
            args.putString("url", url)
            args.putString("Title", element.productName)
            // Passes the parent's target container on, so the pushed product page opens in the
            // same place as the page that holds this footer.
            args.putInt(FragmentTargetContainers.TargetKey, fragment.targetContainer)

            val eventData: MutableMap<String, String> = HashMap()
            eventData["productId"] = productDetail.productId.toString()
            eventData["targetProduct"] = element.productId.toString()
            FlurryDelegate.logEvent("Store - Tapped product-to-product recommendation", eventData)

            otSessionStatus.Instance().LogStateForKeyAsBool("did_use_product_to_product_recommendation", true)
            container.push(ProductFragment::class.java, args, this)
        } else {
            Toast.makeText(context, getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This only records the source of the purchase and posts the event. The purchase itself is
     * left to whatever subscribes to ProductPurchaseEvent on the default EventBus.
     */
    override fun itemBuyClicked(element: Element) {
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "libraryRecommended")
        FlurryUtils.logRecommendedPurchase(element.productId)
        MessagingUtil.getInstance().setTransactionSource(context, "recommended")
        EventBus.getDefault().post(ProductPurchaseEvent(element.productId.toString()))
    }

    override fun openBook(productId: Long) {
        val fragment = mParentFragment ?: return
        // The resolved id is used only for the library lookup. If no cached document matches it,
        // the method returns and nothing opens.
        val resolvedProductId = BundleProductResolver.resolveProductId(productId)
        val lib = otLibrary.getInstance()
        val doc = lib.getDocumentCached(resolvedProductId) ?: return
        val documentType = doc.documentType
        // type 2 is an audio book
        if (documentType != 2) {
            OpenDocumentTask.openDocument(doc, 1, fragment)
            return
        }

        launchAudioBook(productId)
    }

    /**
     * The audio path receives the id exactly as it was passed to openBook, not the resolved id.
     */
    private fun launchAudioBook(productId: Long) {
        // If the pressed product doesn't match the last product, then stop the last audio product
        val lastProduct = LastAudioProduct.getInstance()
        if (lastProduct.product != productId)
            AudioReadingPlanController.getInstance().stop()

        val args = Bundle()
        args.putLong("ProductID", productId)

        // Tablets open playback in the tablet activity's main container. Phones use the dialog
        // container with slide-up and slide-down animations.
        if (UIUtils.isTablet()) {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            OTAudioTabletActivity.launch(activity, PlaybackFragment::class.java, args)
        } else {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            OTAudioActivity.launch(activity, PlaybackFragment::class.java, args, R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus)
        }
    }
}
