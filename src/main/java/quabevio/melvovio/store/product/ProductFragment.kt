/*
 * Runs the store's product detail screen. It inflates a phone or tablet layout, attaches five
 * child fragments (cover image, metadata, features, recommended footer, buy button) and loads the
 * product once the root view has been laid out. reload fetches the ProductDetail from
 * ProductDetailsCache on the IO dispatcher and passes it to onLoadFinished on the main thread.
 * onLoadFinished hands it to every child, applies a tracked store price, and fills the title,
 * description, cross-link button and preview controls. The loaded detail is kept in
 * mProductDetail, and every user action that needs it is ignored while it is null. Back navigation
 * goes through the container from getContainer, while ProductFragmentViewModel decides the
 * cross-link and opens previews, subscription screens and equivalent products.
 */
package quabevio.melvovio.store.product

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.fragments.EquivalentProductsFragment
import quabevio.melvovio.store.fragments.StoreHolderFragment
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.util.ProductDetailsCache
import quabevio.melvovio.store.util.StoreCustomLinkMovementMethod
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.views.CrossLinkResult
import quabevio.melvovio.views.StoreCrossLinkButton
import quabevio.melvovio.views.util.otFragmentViewWrapper
import com.google.common.collect.Lists
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Argument key that turns on subscription-preview mode. onCreateView reads it through the
 * identical literal string, so the two must stay equal.
 */
const val KEY_SUBSCRIPTION_PREVIEW = "KEY_SUBSCRIPTION_PREVIEW"

class ProductFragment : OTFragment(), CoverImageFragment.Callback {
    private lateinit var mCoverImageFragment:CoverImageFragment
    private lateinit var mMetaDataFragment:MetadataFragment
    private lateinit var mFeaturesFragment:FeaturesFragment
    private lateinit var mRecommendedFragment:RecommendedFooterFragment
    private lateinit var mBuyButtonFragment:BuyButtonFragment
    /**
     * Shared LibraryHelper instance, set in init. It is passed to the buy button fragment and told
     * about products the user owns.
     */
    private val mLibraryHelper:LibraryHelper
    /**
     * Read from the "ProductID" argument and left at -1 when absent. checkAndLogProduct skips that
     * value because it only logs positive ids.
     */
    private var mProductId: Long = 0
    private lateinit var mProgressBar:View
    private lateinit var mScrollView: NestedScrollView
    private lateinit var mBackArrow:View
    private lateinit var mBackLabel: BaseTextView
    private lateinit var mPreviewChevron:ImageView
    private lateinit var mPreviewLabel:TextView
    private lateinit var mTitlePrimary:TextView
    private lateinit var mCrossLink: StoreCrossLinkButton
    private lateinit var mTitleSecondary:TextView
    private lateinit var mDescription:TextView
    private lateinit var mMetaDataOuterContainer: View
    private lateinit var mRecommendedOuterContainer: View
    /**
     * True when this screen sits on top of an equivalent-products list. In that case the
     * cross-link pops back to the list instead of opening another one.
     */
    private var isStacked: Boolean = false
    /**
     * When set, the metadata and recommended panels are hidden and the cross-link is forced to
     * None without asking the view model.
     */
    internal var isSubscriptionPreview: Boolean = false
    internal var urlParams: String?=null
    private var mProductDetail: ProductDetail? = null
    /**
     * Separate main-thread scopes for the product load and the cross-link lookup. Both are created
     * in onCreate and cancelled in onDestroy, so coroutines still running then are stopped with
     * the fragment.
     */
    private lateinit var reloadScope: CoroutineScope
    private lateinit var crossLinkScope: CoroutineScope
    internal lateinit var viewModel: ProductFragmentViewModel

    init {
        mLibraryHelper = LibraryHelper.instance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reloadScope = CoroutineScope(Dispatchers.Main)
        crossLinkScope = CoroutineScope(Dispatchers.Main)
        // The view model is scoped to this fragment through ViewModelProviders.of(this).
        viewModel = ViewModelProviders.of(this).get(ProductFragmentViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = if(UIUtils.isTablet())inflater.inflate(R.layout.store_view_product_tablet_f, container, false)
        else inflater.inflate(R.layout.store_view_product_phone_f, container, false)

        mScrollView= mRootView.findViewById(R.id.scroll_view)
        mProgressBar= mRootView.findViewById(R.id.progress_bar)
        mBackArrow= mRootView.findViewById(R.id.back_arrow)
        mBackLabel= mRootView.findViewById(R.id.back_label)
        mPreviewChevron= mRootView.findViewById(R.id.preview_chevron)
        mPreviewLabel= mRootView.findViewById(R.id.preview_label)
        mTitlePrimary= mRootView.findViewById(R.id.title)
        mCrossLink= mRootView.findViewById(R.id.cross_link_button)
        mTitleSecondary= mRootView.findViewById(R.id.second_title)
        mDescription= mRootView.findViewById(R.id.description)
        mMetaDataOuterContainer = mRootView.findViewById(R.id.metadata_fragment_outer_container)
        mRecommendedOuterContainer = mRootView.findViewById(R.id.recommended_fragment_outer_container)
        // Arguments are read before the child fragments are added. addMetaDataFragment and
        // addRecommendedFragment check isSubscriptionPreview, and addBuyButtonFragment reuses the
        // same bundle.
        isStacked = getArguments()?.getBoolean("is_stacked", false) ?: false
        isSubscriptionPreview = getArguments()?.getBoolean("KEY_SUBSCRIPTION_PREVIEW", false) ?: false
        urlParams = getArguments()?.getString("params", null)
        mProductId = getArguments()?.getLong("ProductID", -1L) ?: -1L
        // The content stays invisible behind the progress bar until populateViews reveals it after
        // a successful load.
        mScrollView.setVisibility(View.INVISIBLE)
        mProgressBar.setVisibility(View.VISIBLE)
        addCoverImageFragment()
        addMetaDataFragment()
        addFeaturesFragment()
        addRecommendedFragment()
        addBuyButtonFragment()
        mBackArrow.setOnClickListener { v -> onBackPressed() }
        // Logs the product selection. Ids of zero or less, including the -1 default, are not
        // logged.
        viewModel.checkAndLogProduct(mProductId)
        mPreviewChevron.setOnClickListener { v -> openPreview() }
        mPreviewLabel.setOnClickListener { v -> openPreview() }

        val activity: Activity? = getActivity()
        if (activity is OTFragmentActivity) {
            activity.hideToolbarShadow()
            activity.hideToolbar()
        }
        val container = getContainer()
        if (container is StoreHolderFragment) {
            container.hideToolbar()
        }
        // In the burger menu this fragment supplies its own toolbar with its own back button wired
        // to onBackPressed, so the in-layout back arrow and label are hidden.
        if (inBurgerMenu()) {
            mToolbarID = R.layout.nux_toolbar_generic_no_options
            mToolbarView = inflater.inflate(mToolbarID, null)
            mBackArrow.visibility = View.GONE
            mBackLabel.visibility = View.GONE
            val title = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
            title.text = mTitle
            title.setFamilyAndStyle("SourceSansPro", "regular")
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            mToolbarBack = mToolbarView.findViewById(R.id.back)
            mToolbarBack.setOnClickListener { v -> onBackPressed() }
        }
        // load the product once, after the first layout pass
        mRootView.addOnLayoutChangeListener(object: View.OnLayoutChangeListener{
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself before reloading, so any relayout caused by the
                // loaded content cannot start a second request.
                view.removeOnLayoutChangeListener(this)
                reload(mProductId)
            }
        })
        // The framework receives the otFragmentViewWrapper, not mRootView, as this fragment's
        // view.
        val retView = otFragmentViewWrapper(getContext(), this)
        retView.addView(mRootView)
        return retView
    }

    /**
     * Registers this fragment as the cover's callback, so a tap on the cover reaches
     * onPreviewClick.
     */
    private fun addCoverImageFragment() {
        mCoverImageFragment = CoverImageFragment()
        mCoverImageFragment.callback = this
        val ft = getChildFragmentManager().beginTransaction()
        // Each child is added with commitAllowingStateLoss, so the add goes through even if the
        // fragment's state has already been saved.
        ft.add(R.id.cover_image_fragment, mCoverImageFragment).commitAllowingStateLoss()
    }

    private fun addMetaDataFragment() {
        mMetaDataFragment = MetadataFragment()
        val ft = getChildFragmentManager().beginTransaction()
        ft.add(R.id.metadata_fragment, mMetaDataFragment).commitAllowingStateLoss()
        if(isSubscriptionPreview){
            mMetaDataOuterContainer.visibility = View.GONE
        }
    }

    private fun addFeaturesFragment() {
        mFeaturesFragment = FeaturesFragment()
        val ft = getChildFragmentManager().beginTransaction()
        ft.add(R.id.features_fragment, mFeaturesFragment).commitAllowingStateLoss()
    }

    private fun addRecommendedFragment() {
        // The footer receives this fragment directly through its constructor.
        mRecommendedFragment = RecommendedFooterFragment(this)
        val ft = getChildFragmentManager().beginTransaction()
        ft.add(R.id.recommended_fragment, mRecommendedFragment).commitAllowingStateLoss()
        if(isSubscriptionPreview){
            mRecommendedOuterContainer.visibility = View.GONE
        }
    }

    private fun addBuyButtonFragment() {
        // The buy button receives this fragment's whole argument bundle, or an empty bundle if
        // none was set.
        val args = getArguments() ?: Bundle()
        mBuyButtonFragment = BuyButtonFragment.newInstance(args, mLibraryHelper, this)
        val ft = getChildFragmentManager().beginTransaction()
        ft.add(R.id.buy_button_fragment, mBuyButtonFragment).commitAllowingStateLoss()
    }

    /**
     * When stacked, it pops this screen and posts EquivalentProductsFragment.Finish on the event
     * bus rather than pushing another list. Otherwise it asks the view model to push the related
     * audio or text editions. It does nothing before a product has loaded.
     */
    internal fun equivalentProductsPressed(isAudio: Boolean) {
        if (isStacked) {
            onBackPressed()
            UXEventBus.getDefault().post(EquivalentProductsFragment.Finish())
        } else {
            val productDetail: ProductDetail = mProductDetail ?: return
            viewModel.showEquivalentProducts(productDetail, this, isAudio)
        }
    }

    /**
     * Fetches the detail on the IO dispatcher through ProductDetailsCache, passing true, the id
     * and urlParams. It then calls onLoadFinished on the main thread, where a null result leads to
     * the error toast and pop.
     */
    private fun reload(id: Long) {
        reloadScope.launch{
            val deets: ProductDetail? = withContext(Dispatchers.IO){
                ProductDetailsCache.requestProductDetail(true, id, urlParams)
            }
            onLoadFinished(deets)
        }
    }

    /**
     * Ignored until a product has loaded, and while no activity is attached.
     */
    private fun openPreview() {
        val productDetail: ProductDetail = mProductDetail ?: return
        val activity = getActivity()?:return
        viewModel.openPreview(activity, productDetail)
    }

    override fun onBackPressed() {
        val container = getContainer()
        container.pop(this)
    }

    /**
     * A null detail means the fetch failed, so the user sees a toast and the screen pops itself
     * from its container.
     */
    fun onLoadFinished(productDetail: ProductDetail?) {
        if (productDetail == null) {
            Toast.makeText(getContext(), "Error loading product info", Toast.LENGTH_SHORT).show()
            onBackPressed()
            return
        }
        mProductDetail = productDetail
        // Every child receives the same ProductDetail. They already exist because onCreateView
        // adds them before the layout listener can call reload.
        mCoverImageFragment.loadFinished(productDetail)
        mMetaDataFragment.loadFinished(productDetail)
        mFeaturesFragment.loadFinished(productDetail)
        mRecommendedFragment.loadFinished(productDetail)
        mBuyButtonFragment.loadFinished(productDetail)
        if (productDetail.ownsProduct()) mLibraryHelper.addOwnsProduct(productDetail.productId)
        // A price already known to the price tracker for this id replaces the detail's own price
        // before the views are filled.
        val price: String? = AmazonAndGooglePlayPriceTracker.getInstance().lookupPrice(mProductId.toString())
        if (price != null) {
            productDetail.setOurPrice(price)
        }
        populateViews()
        // After the views are filled, the tracker is asked to fetch prices for this single id. Its
        // result is not read again in this method.
        val toFetch: MutableList<String> = Lists.newArrayList()
        toFetch.add(mProductId.toString())
        AmazonAndGooglePlayPriceTracker.getInstance().lookupPricesForProductIds(toFetch)
    }

    /**
     * Both title views get the same title. The description gets StoreCustomLinkMovementMethod so
     * links in it respond to taps. The progress bar is hidden only here, so a failed load never
     * reveals the content.
     */
    private fun populateViews() {
        val productDetail: ProductDetail = mProductDetail ?: return
        mScrollView.setVisibility(View.VISIBLE)
        handleCrossLink()
        mTitlePrimary.text = productDetail.title
        mTitleSecondary.text = productDetail.title
        mDescription.text = productDetail.description
        mDescription.movementMethod = StoreCustomLinkMovementMethod(getActivity())
        mProgressBar.visibility = View.GONE
        handlePreview()
    }

    /**
     * Works out the cross-link on the IO dispatcher, or uses None in subscription preview, then
     * configures mCrossLink on the main thread. Results that arrive with no activity or after the
     * fragment is detached change nothing. Expired and LearnMore use the in-app subscription flows
     * when SubscriptionMarketingFeed.allowPurchases is set, and the management or purchase page
     * otherwise. RelatedEbooks and RelatedAudio open the equivalent-products list, and any other
     * result hides the button.
     */
    private fun handleCrossLink() {
        val productDetail = mProductDetail ?:return
        crossLinkScope.launch {
            val result = if(isSubscriptionPreview)
                CrossLinkResult(CrossLinkResult.Result.None, 0L)
            else
                withContext(Dispatchers.IO) {
                    viewModel.crossLinkResult(productDetail)
                }

            val activity: FragmentActivity? = getActivity()
            if(activity != null && !isDetached()){
                if (result.result == CrossLinkResult.Result.Expired) {
                    mCrossLink.showExpired()
                    mCrossLink.setOnClickListener{
                        if(SubscriptionMarketingFeed.allowPurchases) {
                            // The targetSubscriptionId from the result selects which subscription
                            // the chooser offers to renew.
                            viewModel.resubscribe(activity, productDetail.productId, result.targetSubscriptionId)
                        } else {
                            SubscriptionUrlUtil.showSubscriptionManagementPage(activity)
                        }
                    }
                } else if (result.result == CrossLinkResult.Result.LearnMore) {
                    mCrossLink.showWithSubscription()
                    mCrossLink.setOnClickListener{
                        if(SubscriptionMarketingFeed.allowPurchases) {
                            viewModel.learnMore(activity, productDetail.getInSubscriptionIds())
                        } else {
                            SubscriptionUrlUtil.showSubscriptionPurchasePage(activity)
                        }
                    }
                } else if (result.result == CrossLinkResult.Result.RelatedEbooks){
                    mCrossLink.showRelatedEbooks()
                    mCrossLink.setOnClickListener { view: View? -> equivalentProductsPressed(false) }
                } else if (result.result == CrossLinkResult.Result.RelatedAudio){
                    mCrossLink.showRelatedAudio()
                    mCrossLink.setOnClickListener { view: View? -> equivalentProductsPressed(true) }
                } else {
                    mCrossLink.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Cancels both scopes so pending loads stop with the fragment. It also shows the
     * StoreHolderFragment toolbar again, undoing the hideToolbar call from onCreateView.
     */
    override fun onDestroy() {
        reloadScope.coroutineContext.cancel()
        crossLinkScope.coroutineContext.cancel()
        val container = getContainer()
        if (container is StoreHolderFragment) {
            container.showToolbar()
        }
        super.onDestroy()
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {}

    /**
     * The preview chevron and label are collapsed to zero height, rather than made GONE, in two
     * cases: the sample URL is null, empty or the literal text "null", or the product is audio.
     * Otherwise their inflated height is left alone.
     */
    private fun handlePreview() {
        val productDetail: ProductDetail = mProductDetail ?: return
        val sampleUrl: String? = productDetail.sampleUrl
        if (sampleUrl == null || sampleUrl.isEmpty() || sampleUrl.equals("null", ignoreCase = true) || productDetail.isAudio) {
            setZeroHeight(mPreviewChevron)
            setZeroHeight(mPreviewLabel)
        }
    }

    /**
     * Called by CoverImageFragment through its Callback interface when the cover is tapped.
     */
    override fun onPreviewClick() {
        openPreview()
    }

    companion object {
        /**
         * Sets the height to 0 and reassigns the layout params so the view is laid out again with
         * the new height. The view must be non-null and already have layout params.
         */
        private fun setZeroHeight(view: View?) {
            val lp = view!!.layoutParams
            lp.height = 0
            view.layoutParams = lp
        }
    }
}
