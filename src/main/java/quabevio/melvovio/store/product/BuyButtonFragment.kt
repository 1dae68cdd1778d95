/*
 * Shows a store product's price and one action button whose meaning moves between buying,
 * downloading, cancelling a download and opening the installed document. The host passes product
 * data to loadFinished, which runs a price pass through the IapPriceUpdateEvent handler and then
 * derives the button state in updateUI from the library helper, the subscription status of the
 * cached document and the in-app price tracker. Event-bus handlers registered in onCreate keep
 * buttonState and the button text in step with download start, failure, completion and
 * cancellation. buyButtonClicked reads buttonState to pick the view-model action.
 */
package quabevio.melvovio.store.product

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.FileDownloadFailed
import quabevio.melvovio.store.events.FileDownloadStarted
import quabevio.melvovio.store.events.ProductDownloadCancelled
import quabevio.melvovio.store.events.ProductDownloadFinished
import quabevio.melvovio.store.util.BundleDownloadManager
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.viewModels.BuyButtonViewModel
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.views.BuyButton

import core.otBook.library.otLibrary

import unnamed.DocumentAccess
import unnamed.OTString
import unnamed.StoreManager

/**
 * Built with the no-argument constructor, mLibraryHelper and mParentFragment stay null, so
 * updateUI and the price handler return at once; only the secondary constructor or newInstance
 * supplies them.
 */
class BuyButtonFragment() : Fragment() {
    private var mProductDetail: ProductDetail? = null
    /**
     * Starts as Buy; updateUI and the download handlers move it, and nothing in this class sets it
     * back to Buy afterwards.
     */
    private var buttonState: ButtonState = ButtonState.Buy
    private lateinit var buyString: String

    private lateinit var mBuyButton: BuyButton
    private lateinit var mUnavailable: TextView
    private lateinit var mSubscriptionLabel: TextView
    private lateinit var mSalePrice: TextView
    private lateinit var mStrikeoutPrice: TextView

    /**
     * Read once when the fragment object is created, not on each price update.
     */
    private val currency: String = AmazonAndGooglePlayPriceTracker.getInstance().getCurrency()
    /**
     * When false, for example with "EUR", every price pass ends by making the strikeout INVISIBLE,
     * which hides it but keeps its layout space.
     */
    private val usdCurrency: Boolean = currency.equals("USD", ignoreCase = true)
    /**
     * When true, styleBuyButton treats the product as unavailable and setUnavailableText shows the
     * subscription message instead of the store message.
     */
    private var isSubscriptionPreview = false

    private var mLibraryHelper: LibraryHelper? = null
    private var mParentFragment: OTFragment? = null

    private val viewModel: BuyButtonViewModel by activityViewModels()

    enum class ButtonState {
        Installed, Download, Downloading, Buy
    }

    //CONSTRUCTOR
    constructor(
        libraryHelper: LibraryHelper,
        parentFragment: OTFragment
    ) : this() {
        this.mLibraryHelper = libraryHelper
        this.mParentFragment = parentFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the onEvent handlers stay registered for the
        // whole fragment lifetime rather than only while the view exists.
        EventBusStore.getDefault().register(this)
        buyString = context?.resources?.getString(R.string.library_item_buy) ?: ""
        // A missing arguments bundle or a missing key both give false.
        isSubscriptionPreview = arguments?.getBoolean("KEY_SUBSCRIPTION_PREVIEW", false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_buy_button, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mBuyButton = view.findViewById(R.id.buy_button)
        mUnavailable = view.findViewById(R.id.unavailable)
        mSubscriptionLabel = view.findViewById(R.id.subscription_label)
        mSalePrice = view.findViewById(R.id.sale_price)
        mStrikeoutPrice = view.findViewById(R.id.strikeout_price)
        mBuyButton.setOnClickListener { buyButtonClicked() }
    }

    override fun onDestroy() {
        EventBusStore.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The price pass runs before updateUI so that updateUI's later choices, such as clearing the
     * sale price for an installed product, are the ones that stay on screen.
     */
    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        onEvent(IapPriceUpdateEvent(null))
        updateUI()
    }

    private fun updateUI() {
        val productDetail = mProductDetail ?: return
        val libraryHelper = mLibraryHelper ?: return

        // Unavailable products show empty prices; ourPrice is the sale price and listPrice the
        // struck-out one.
        mSalePrice.setText(if (productDetail.isAvailable()) productDetail.ourPrice else "")
        mStrikeoutPrice.setText(if (productDetail.isAvailable()) productDetail.listPrice else "")
        // OR-ing the flag makes repeated calls harmless.
        mStrikeoutPrice.paintFlags = mStrikeoutPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // A price known to the tracker, looked up by the product id as a string, replaces
        // ourPrice.
        val iapPrice = AmazonAndGooglePlayPriceTracker.getInstance().lookupPrice(productDetail.productId.toString())
        if (iapPrice != null) {
            mSalePrice.setText(iapPrice)
        }

        // May be null when no local document is cached; it is passed on to the subscription check
        // as is.
        val localDocument = otLibrary.getInstance().getDocumentCached(productDetail.productId)

        // Installed with a live subscription means the button opens the document, and any pending
        // bundle download entry for it is dropped.
        if (libraryHelper.isInstalled(productDetail) && !SubscriptionUtil.isSubscriptionExpired(localDocument)) {
            buttonState = ButtonState.Installed
            val buttonText = resources.getString(R.string.store_buy_button_open)
            mSalePrice.setText("")
            mBuyButton.setText(buttonText)
            if (BundleDownloadManager.getInstance().isDownloading(productDetail)) {
                BundleDownloadManager.getInstance().removeDownload(productDetail)
            }

            if(productDetail.isBundle){
                val buttonText = resources.getString(R.string.store_buy_button_open)
                mSalePrice.setText("")
                mBuyButton.setText(buttonText)
            }
        } else if (productDetail.isFree() || AmazonAndGooglePlayPriceTracker.getInstance().ownesProduct(productDetail.productId.toString())
            || (libraryHelper.isOwned(productDetail.productId) && !SubscriptionUtil.isSubscriptionExpired(localDocument))
        ) {
            // Free products, products the tracker reports as owned, and library-owned products
            // with a live subscription get a download button. If neither branch matches,
            // buttonState and the button text keep their previous values.
            buttonState = ButtonState.Download
            val buttonText = resources.getString(R.string.store_buy_button_download)
            mSalePrice.setText("")
            mBuyButton.setText(buttonText)
        }

        // Read after the branches above, so it is empty for the Installed and Download states.
        val salePriceString = mSalePrice.text.toString()

        // The strikeout is hidden when the product is owned or downloading, when the list text
        // contains the sale text (always true for an empty sale text), or when the sale text lacks
        // "$". Sale "$3.99" with list "$9.99" shows it; "$4.99" with "$4.99" hides it.
        if (libraryHelper.isOwned(productDetail.productId) ||
            libraryHelper.isDownloading(productDetail.productId) ||
            mStrikeoutPrice.text.toString().contains(salePriceString) ||
            !salePriceString.contains("$")
        ) {
            mStrikeoutPrice.visibility = View.GONE
        } else {
            mStrikeoutPrice.visibility = View.VISIBLE
        }

        // Applied last, so it overrides the visibility chosen just above.
        if (!usdCurrency) {
            mStrikeoutPrice.visibility = View.INVISIBLE
        }

        styleBuyButton()
        setUnavailableText()
    }

    private fun styleBuyButton() {
        val productDetail = mProductDetail ?: return
        // Available products outside subscription preview get the green button and no message;
        // otherwise the button is hidden and the message shown, unless the product is owned
        // through the library helper or productDetail.ownsProduct().
        if (productDetail.isAvailable() && !isSubscriptionPreview) {
            mBuyButton.setCustomColor(resources.getColor(R.color.olive_tree_green))
            mUnavailable.visibility = View.GONE
        } else {
            val libraryHelper = mLibraryHelper ?: return
            if (libraryHelper.isOwned(productDetail.productId) || productDetail.ownsProduct()) {

            } else {
                mBuyButton.visibility = View.GONE
                mUnavailable.visibility = View.VISIBLE
            }
        }
    }

    private fun setUnavailableText() {
        val context = context ?: return
        // In subscription preview the message is a fixed English text; otherwise it is the
        // store_available_at_formatted resource filled with one fixed argument.
        val message = if (isSubscriptionPreview) "Available with subscription"
        else OTString.format(context.getString(R.string.store_available_at_formatted), *arrayOf<Any>("bookstore.example")).toString2()
        mUnavailable.text = message
    }

    /**
     * Recomputes prices from the tracker and library rather than from the event, which is why
     * loadFinished and the bundle branches of the download handlers call it with null. Later steps
     * override earlier ones, so the final "$" check decides the strikeout whenever there is no
     * tracker price.
     */
    fun onEvent(event: IapPriceUpdateEvent?) {
        val productDetail = mProductDetail ?: return
        val libraryHelper = mLibraryHelper ?: return

        val salePrice: String? = AmazonAndGooglePlayPriceTracker.getInstance().lookupPrice(productDetail.productId.toString())
        if (salePrice != null) {
            mSalePrice.setText(salePrice)
            mStrikeoutPrice.visibility = View.VISIBLE
        } else {
            mStrikeoutPrice.visibility = View.GONE
        }

        if (libraryHelper.isOwned(productDetail.productId) ||
            libraryHelper.isDownloading(productDetail.productId) ||
            mStrikeoutPrice.text.toString().contains(mSalePrice.text.toString())
        ) {
            mStrikeoutPrice.visibility = View.GONE
        } else {
            mStrikeoutPrice.visibility = View.VISIBLE
        }

        if (!usdCurrency) {
            mStrikeoutPrice.visibility = View.INVISIBLE
        }

        // Owned products show no sale price, even if the tracker has one.
        if (libraryHelper.isOwned(productDetail.productId)) {
            mSalePrice.setText("")
        }

        // The non-null assertion holds because the method returned at its start when
        // mProductDetail was null.
        if (!mProductDetail!!.isAvailable()) {
            mSalePrice.setText("")
            mStrikeoutPrice.visibility = View.GONE
        }

        handleSubscriptionLabel()

        // With no tracker price the strikeout is always hidden, even if the earlier checks made it
        // visible.
        if (salePrice == null || !salePrice.contains("$")) {
            mStrikeoutPrice.visibility = View.GONE
        }
    }

    /**
     * Clicks before loadFinished do nothing because mProductDetail is still null.
     */
    private fun buyButtonClicked() {
        val activity = activity ?: return
        val productDetail = mProductDetail ?: return

        if (buttonState == ButtonState.Installed) {
            viewModel.openDocument(activity, mParentFragment, productDetail)
        } else if (buttonState == ButtonState.Download) {
            // Library-owned products download through the view model; free or tracker-owned ones,
            // which also reach the Download state, are registered with StoreManager by id instead.
            if (mLibraryHelper?.isOwned(productDetail.productId) == true) {
                viewModel.downloadProduct(productDetail)
            } else {
                StoreManager.getInstance().registerProduct(productDetail.getProductId())
            }
        } else if (buttonState == ButtonState.Downloading) {
            viewModel.cancelDownload(productDetail)
        } else if (buttonState == ButtonState.Buy) {
            viewModel.initiatePurchase(activity, productDetail)
        }
    }

    /**
     * Shows the subscription label only for products with a cached local document.
     */
    private fun handleSubscriptionLabel() {
        val productDetail = mProductDetail ?: return
        val ld = otLibrary.getInstance().getDocumentCached(productDetail.productId)
        if (ld == null) {
            mSubscriptionLabel.visibility = View.GONE
            return
        }

        val access = DocumentAccess(ld)
        val accesstype = access.accessType

        // Reset first so a label made visible by an earlier pass disappears when access changes.
        mSubscriptionLabel.visibility = View.GONE
        // access type 2 shows the subscription label
        if (access.hasAccess() && accesstype == 2) {
            mSubscriptionLabel.visibility = View.VISIBLE
        }
    }

    /**
     * Linear scan of this product's bundleIds, skipping null entries; callers have already
     * returned when mProductDetail is null.
     */
    private fun inBundle(product: Long): Boolean {
        for (bundleId in mProductDetail!!.bundleIds) {
            if (bundleId != null && bundleId == product) {
                return true
            }
        }
        return false
    }

    fun onEvent(event: FileDownloadStarted) {
        val productDetail = mProductDetail ?: return
        // The state and the button text change only for a download of this product.
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Downloading
            val buttonText = resources.getString(R.string.store_buy_button_xcancel)
            mBuyButton.setText(buttonText)
        }
        // For a product listed in this product's bundleIds while this bundle is downloading, the
        // price pass runs again; this may also happen alongside the state change above when the
        // ids match.
        if (inBundle(event.productId) && BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
            onEvent(IapPriceUpdateEvent(null))
        }
    }

    fun onEvent(event: FileDownloadFailed) {
        val productDetail = mProductDetail ?: return
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Download
            val buttonText = resources.getString(R.string.store_buy_button_download)
            mBuyButton.setText(buttonText)
        }
        if (inBundle(event.productId) && BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
            onEvent(IapPriceUpdateEvent(null))
        }
    }

    /**
     * Switches this product's button to open the document once its download completes.
     */
    fun onEvent(event: ProductDownloadFinished) {
        val productDetail = mProductDetail ?: return
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Installed
            val buttonText = resources.getString(R.string.store_buy_button_open)
            mBuyButton.setText(buttonText)
        }
        // Runs for every finished product id, not only this one, so later isInstalled checks by
        // the helper can see bundle members.
        mLibraryHelper?.addInstalledProduct(event.productId)
        if (inBundle(event.productId) && BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
            onEvent(IapPriceUpdateEvent(null))
        }
    }

    fun onEvent(event: ProductDownloadCancelled) {
        val productDetail = mProductDetail ?: return
        if (event.productId == productDetail.productId) {
            buttonState = ButtonState.Download
            val buttonText = resources.getString(R.string.store_buy_button_download)
            mBuyButton.setText(buttonText)
            // Only the cancel handler reruns updateUI, which may move the state again to Installed
            // or Download from the library's current view.
            updateUI()
        }
        if (inBundle(event.productId) && BundleDownloadManager.getInstance().isDownloading(mProductDetail)) {
            onEvent(IapPriceUpdateEvent(null))
        }
    }

    companion object {
        fun newInstance(
            args: Bundle,
            libraryHelper: LibraryHelper,
            parentFragment: OTFragment
        ): BuyButtonFragment {
            // Arguments are attached after construction and read back in onCreate, where the
            // subscription-preview flag comes from.
            val fragment = BuyButtonFragment(libraryHelper, parentFragment)
            fragment.arguments = args
            return fragment
        }
    }
}
