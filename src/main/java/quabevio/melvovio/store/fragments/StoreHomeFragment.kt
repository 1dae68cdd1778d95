/*
 * Builds the store home screen from a feed that the shared view model loads, and routes taps on
 * that screen to product pages, books, audio playback or URLs. onViewCreated shows the spinner,
 * starts loadFeed on the IO dispatcher and observes liveData. Each emission either rebuilds the
 * row views or shows one of two error panels, and the spinner is turned off in every case.
 * onResume reloads only when the error panel is visible. The adapter and view callbacks end in
 * openStoreProduct, openBook or handleTargetUrl, and a resource guide marketing row can remove
 * itself through animateHide.
 */
package quabevio.melvovio.store.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTAudioActivity
import quabevio.melvovio.activities.OTAudioTabletActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.events.ProductPurchaseEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.audio.PlaybackFragment
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.fragments.library.views.LibrarySubscriptionMarketingView
import quabevio.melvovio.fragments.library.views.RGSubscriptionMarketingView
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.messaging.MessagingUtil
import quabevio.melvovio.store.adapters.RecommendedAdapter
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Carousel
import quabevio.melvovio.store.data.FeaturedProducts
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.data.MediumAdsThreeItems
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.data.ProductList
import quabevio.melvovio.store.data.StoreHomeData
import quabevio.melvovio.store.data.SubscriptionMarketing
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.viewModels.StoreHomeViewModel
import quabevio.melvovio.store.views.CarouselView
import quabevio.melvovio.store.views.FeaturedProductsView
import quabevio.melvovio.store.views.MediumAdsThreeItemsView
import quabevio.melvovio.store.views.MediumAdsView
import quabevio.melvovio.store.views.ProductListView
import quabevio.melvovio.util.FlurryUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.url.UrlUtil

import core.otBook.library.otLibrary

import de.greenrobot.event.EventBus

import java.net.URI

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoreHomeFragment : OTFragment(), RecommendedAdapter.Callback, StoreListAdapter.Callback, IUrlHandler {
    /**
     * Stays false until the first onResume ends, so that first resume does not start a second load
     * on top of the one onViewCreated already started.
     */
    private var hasResumed = false
    /**
     * Read from the "params" argument in onCreate and passed unchanged to every loadFeed call;
     * stays null when no argument was given.
     */
    var urlParams: String? = null
    /**
     * Scoped to the hosting activity through activityViewModels, so the same instance is shared
     * with other fragments of that activity and outlives this fragment's view.
     */
    private val viewModel: StoreHomeViewModel by activityViewModels()

    companion object {
        // Stores urlParams under the "params" key, which is the same key onCreate reads back; a
        // null value leaves urlParams null.
        fun newInstance(urlParams: String?): StoreHomeFragment = StoreHomeFragment().apply {
            arguments = Bundle().apply { putString("params", urlParams) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = getString(R.string.store)
        mTextEngineId = 1

        arguments?.let {
            urlParams = it.getString("params")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_store_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<BaseTextView>(R.id.unable_to_connect1).text = String.format(getString(R.string.store_unable_to_connect), "")

        hideError()
        spinnerOn()

        // Each emission is handled in three cases: non-null data with at least one row rebuilds
        // the rows; null data while online, or data with no rows, shows the general error; null
        // data while offline shows the network error. For example, a null emission with the
        // network down goes to showNetworkError.
        viewModel.liveData.observe(viewLifecycleOwner, object: Observer<StoreHomeData?> {
            override fun onChanged(storeHomeData: StoreHomeData?) {
                if (storeHomeData != null || QuabeVioApplication.getInstance().networkConnected()) {
                    if (storeHomeData == null || storeHomeData.rows.isEmpty()) {
                        showGeneralError()
                        spinnerOff()
                    } else {
                        updateViews(storeHomeData)
                        hideError()
                        spinnerOff()
                    }
                } else {
                    showNetworkError()
                    spinnerOff()
                }
            }
        })

        // The load runs in the view lifecycle scope, so it is cancelled if the view is destroyed
        // first; its result reaches the screen only through the liveData observer above.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.loadFeed(urlParams)
        }
    }

    override fun onResume() {
        super.onResume()

        // On later resumes the feed is reloaded only if the error panel is still showing, for
        // example after the user comes back from the wireless settings opened by showNetworkError.
        if (hasResumed) {
            val errorView = requireView().findViewById<FrameLayout>(R.id.error_container)
            if (errorView.visibility == View.VISIBLE) {
                hideError()
                spinnerOn()

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    viewModel.loadFeed(urlParams)
                }
            }
        }
        hasResumed = true
    }

    // View state
    private fun updateViews(data: StoreHomeData) {
        // Returns without touching the views when the fragment has no context.
        val context = this.context ?: return
        val inflater = LayoutInflater.from(context)

        // Clears all old rows first, so each emission rebuilds the whole list in feed order and
        // never appends duplicates.
        requireView().findViewById<LinearLayout>(R.id.vertical_container).removeAllViews()

        // Add spacer
        inflater.inflate(R.layout.store_home_spacer_view, requireView().findViewById(R.id.vertical_container), false).apply {
            requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(this)
        }

        // The type checks run in this order, so a row is handled by the first branch whose type it
        // matches.
        for (row in data.rows) {
            if (row is Carousel) {
                // Carousel.
                inflater.inflate(R.layout.store_home_carousel, requireView().findViewById(R.id.vertical_container), false).apply {
                    requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(this)
                    (this as CarouselView).initView(this@StoreHomeFragment, row)
                }
            } else if (row is MediumAdsThreeItems) {
                // Rows with any count other than three are skipped and the loop goes on with the
                // next row.
                if (row.mediumAds.size == 3) {
                    inflater.inflate(R.layout.store_home_medium_ads_three_items, requireView().findViewById(R.id.vertical_container), false).apply {
                        requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(this)
                        (this as MediumAdsThreeItemsView).initView(this@StoreHomeFragment, row)
                    }
                }
            } else if (row is MediumAds) {
                inflater.inflate(R.layout.store_home_medium_ads, requireView().findViewById(R.id.vertical_container), false).apply {
                    requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(this)
                    (this as MediumAdsView).initView(this@StoreHomeFragment, row)
                }
            } else if (row is SubscriptionMarketing) {
                // Display types other than LibraryBar and ResourceGuide add nothing for this row.
                if (row.displayType === SubscriptionMarketing.DisplayType.LibraryBar) {
                    val layout = inflater.inflate(R.layout.nux_fragment_footer_subscriptions_with_margin, requireView().findViewById(R.id.vertical_container), false)
                    val subscriptionMarketingView = (layout.findViewById<View>(R.id.subscription_marketing_view) as LibrarySubscriptionMarketingView).apply {
                        // Fixes the marketing view at 64 dp, converted to pixels, before the
                        // layout is added.
                        layoutParams.height = UIUtils.convertDpToPixels(64f).toInt()
                    }
                    requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(layout)
                    subscriptionMarketingView.initWithFlavor(row.flavor)
                } else if (row.displayType === SubscriptionMarketing.DisplayType.ResourceGuide) {
                    val layout = inflater.inflate(R.layout.rg_subscription_marketing_view, requireView().findViewById(R.id.vertical_container), false)
                    val subscriptionMarketingView = layout.findViewById<View>(R.id.subscription_marketing_view) as RGSubscriptionMarketingView
                    requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(layout)
                    // The callback fades and shrinks this row's layout, then removes it from the
                    // vertical container through animateHide.
                    subscriptionMarketingView.initWithFlavor(row.flavor) { animateHide(layout) }
                    // Both shadows of the resource guide view are hidden inside the store list.
                    subscriptionMarketingView.findViewById<View>(R.id.shadow_top).visibility = View.GONE
                    subscriptionMarketingView.findViewById<View>(R.id.shadow_bottom).visibility = View.GONE
                }
            } else if (row is FeaturedProducts) {
                inflater.inflate(R.layout.store_home_featured_products, requireView().findViewById(R.id.vertical_container), false).apply {
                    // The view receives the fragment view's lifecycle events. Rows of this type need
                    // that observer along with initView.
                    this@StoreHomeFragment.viewLifecycleOwner.lifecycle.addObserver(this as FeaturedProductsView)
                    requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(this)
                    (this as FeaturedProductsView).initView(this@StoreHomeFragment, this@StoreHomeFragment, row)
                }
            } else if (row is ProductList) {
                inflater.inflate(R.layout.store_home_product_list, requireView().findViewById(R.id.vertical_container), false).apply {
                    // As with featured products, the view is registered as a lifecycle observer of
                    // the fragment view before initView.
                    this@StoreHomeFragment.viewLifecycleOwner.lifecycle.addObserver(this as ProductListView)
                    requireView().findViewById<LinearLayout>(R.id.vertical_container).addView(this)
                    (this as ProductListView).initView(this@StoreHomeFragment, this@StoreHomeFragment, row)
                }
            } else {
                // An unknown row type stops adding further rows.
                return
            }
        }
    }

    // Loading
    private fun hideError() {
        requireView().findViewById<FrameLayout>(R.id.error_container).visibility = View.GONE
    }

    /**
     * The network hint is made INVISIBLE, not GONE, so it keeps its space in the panel.
     */
    private fun showGeneralError() {
        if (this.context == null) return
        requireView().findViewById<BaseTextView>(R.id.turn_on_network_connection).visibility = View.INVISIBLE
        requireView().findViewById<BaseButton>(R.id.retry_button).text = getString(R.string.messages_retry)
        // Retry pops this fragment from its container when online; when offline it switches the
        // panel to the network error.
        requireView().findViewById<BaseButton>(R.id.retry_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (QuabeVioApplication.getInstance().networkConnected()) {
                    container.pop(this@StoreHomeFragment)
                } else {
                    showNetworkError()
                }
            }
        })
        requireView().findViewById<FrameLayout>(R.id.error_container).visibility = View.VISIBLE
    }

    /**
     * Retry here opens the wireless settings instead of reloading; the reload happens in onResume
     * once the user returns and the panel is still visible.
     */
    private fun showNetworkError() {
        if (this.context == null) return
        requireView().findViewById<BaseTextView>(R.id.turn_on_network_connection).visibility = View.VISIBLE
        requireView().findViewById<BaseButton>(R.id.retry_button).text = getString(R.string.messages_retry)
        requireView().findViewById<BaseButton>(R.id.retry_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                showNetworkSettings()
            }
        })
        requireView().findViewById<FrameLayout>(R.id.error_container).visibility = View.VISIBLE
    }

    private fun showNetworkSettings() {
        val context = this.context ?: return

        // Create the Intent for Settings.WIRELESS_SETTINGS
        val preferenceIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        // Returns without any action when no activity can handle the settings intent, so
        // startActivity is never called without a handler.
        if (preferenceIntent.resolveActivity(context.packageManager) == null) {
            return
        }
        context.startActivity(preferenceIntent)
    }

    /**
     * Internal rather than private, so code elsewhere in the module can show the spinner.
     */
    internal fun spinnerOn() {
        requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.VISIBLE
    }

    private fun spinnerOff() {
        requireView().findViewById<FrameLayout>(R.id.progress).visibility = View.GONE
    }

    // Routing
    private fun openStoreProduct(productId: Long) {
        // When offline, a short toast is shown and no fragment is pushed.
        if (QuabeVioApplication.getInstance().networkConnected()) {
            val args = Bundle()
            args.putLong("ProductID", productId)
            // The product page is told to use this fragment's own target container.
            args.putInt(FragmentTargetContainers.TargetKey, this.targetContainer)
            args.putInt("WindowID", 1)
            this.container.push(ProductFragment::class.java, args, this)
        } else {
            Toast.makeText(context, getString(R.string.library_network_unavailable), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        this.container?.pop(this)
    }

    override fun reset() { }

    override fun openStoreProduct(product: Product?) {
        // A null product is ignored.
        product?.let { openStoreProduct(product.productId) }
    }

    override fun openBook(product: Product?) {
        if (product == null) return

        // A bundle opens its last bundled id, so bundleIds [11, 12, 13] opens 13; a bundle with
        // null or empty bundleIds, or a non-bundle, opens its own productId.
        val productId = if (product.isBundle && product.bundleIds != null && product.bundleIds.size > 0)
            product.bundleIds[product.bundleIds.size - 1]
        else
            product.productId

        openBook(productId)
    }

    override fun itemClicked(element: Element) {
        openStoreProduct(element.productId)
    }

    /**
     * Nothing is bought here: the click is logged, the transaction source is set to "store", and
     * the id is posted as a string in a ProductPurchaseEvent for the event bus subscribers.
     */
    override fun itemBuyClicked(element: Element) {
        FlurryUtils.logRecommendedPurchase(element.productId)
        MessagingUtil.getInstance().setTransactionSource(context, "store")
        EventBus.getDefault().post(ProductPurchaseEvent(element.productId.toString()))
    }

    override fun lastItemReached() {}

    override fun openBook(productId: Long) {
        // The back stack is cleared before the lookup, so it is cleared even when no document is
        // found.
        OTFragmentActivity.clearBackStack()

        // Only a document already in the library cache can be opened; otherwise nothing more
        // happens.
        val document = otLibrary.getInstance().getDocumentCached(productId) ?: return

        // Document type 2 is played as audio.
        if (document.documentType != 2) {
            OpenDocumentTask.openDocument(document, mTextEngineId, this)
        } else {
            // The reading plan controller is stopped only when the audio to play differs from the
            // last audio product, so playing the same product again does not stop it.
            if (LastAudioProduct.getInstance().product != productId) {
                AudioReadingPlanController.getInstance().stop()
            }

            val bundle = Bundle()
            bundle.putLong("ProductID", document.productId)
            // Tablets launch the tablet audio activity into the activity fragment container;
            // phones launch the audio activity into the dialog container with the slide up and
            // slide down animations.
            if (UIUtils.isTablet()) {
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                OTAudioTabletActivity.launch(activity, PlaybackFragment::class.java, bundle)
            } else {
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                OTAudioActivity.launch(activity, PlaybackFragment::class.java, bundle, R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus)
            }
        }
    }

    /*
     * IUrlHandler Interface
     */
    override fun handleTargetUrl(target: URI?) {
        // Returns when the fragment is not attached to an activity.
        val activity = this.activity ?: return

        val urlUtil = UrlUtil(activity)

        // Only the http, https and melvovio schemes are handled. Any other scheme, or a URI
        // without a scheme, is ignored. The comparison is case-sensitive.
        if (target?.scheme == "http" || target?.scheme == "https") {
            urlUtil.handleHttpUrl(target.toString())
        } else if (target?.scheme == "melvovio") {
            urlUtil.handleCustomUrl(target.toString())
        }
    }

    /*
     * Toolbar Override
     */
    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /*
     * Inner Classes
     */
    private class FadeUpdateListener(private val _duration: Long, private val _view: View): ValueAnimator.AnimatorUpdateListener {
        /**
         * Taken when the listener is built, which animateHide does just before it starts the set;
         * progress is measured from this wall clock time, not from the animated value.
         */
        var start = System.currentTimeMillis()

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val current = System.currentTimeMillis()
            // For example, 150 ms after start with a 300 ms duration the percentage is 0.5, so
            // alpha becomes 0.5; values past the duration clamp to 1.
            val percentage = (current - start).toFloat() / _duration
            val clampedPercentage = min(1.0f, max(0.0f, percentage))
            val percentageInverse = 1.0f - clampedPercentage

            _view.alpha = percentageInverse
            // Once the clamped value reaches 1, the view is also hidden.
            if (clampedPercentage == 1.0f)
                _view.visibility = View.GONE
        }
    }

    /**
     * Shrinks the view height from the animator's own value, while the wall clock progress only
     * decides when to hide the view.
     */
    private inner class HeightUpdateListener(private val _duration: Long, private val _view: View): ValueAnimator.AnimatorUpdateListener {
        var start = System.currentTimeMillis()

        override fun onAnimationUpdate(animation: ValueAnimator) {
            val current = System.currentTimeMillis()
            val percentage = (current - start).toFloat() / _duration
            val clampedPercentage = min(1.0f, max(0.0f, percentage))
            val percentageInverse = 1.0f - clampedPercentage

            var layoutParams = _view.layoutParams
            // The cast to Int holds because animateHide creates this animator with ofInt.
            layoutParams.height = animation.animatedValue as Int
            _view.layoutParams = layoutParams
            if (clampedPercentage == 1.0f)
                _view.visibility = View.GONE
        }
    }

    /**
     * Fades and collapses the view together over 300 ms, and removes it from the vertical
     * container when the set ends; the height runs from the view's current height down to 0.
     */
    private fun animateHide(view: View) {
        val alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        alphaAnimator.setDuration(300)
        alphaAnimator.addUpdateListener(FadeUpdateListener(300, view))

        val heightAnimator = ValueAnimator.ofInt(view.height, 0)
        heightAnimator.setDuration(300)
        heightAnimator.addUpdateListener(HeightUpdateListener(300, view))

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, heightAnimator)
        animatorSet.addListener(object: Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                requireView().findViewById<LinearLayout>(R.id.vertical_container).removeView(view)
            }
            override fun onAnimationCancel(animator: Animator) { }
            override fun onAnimationRepeat(animator: Animator) { }
            override fun onAnimationStart(animator: Animator) { }
        })

        animatorSet.start()
    }
}
