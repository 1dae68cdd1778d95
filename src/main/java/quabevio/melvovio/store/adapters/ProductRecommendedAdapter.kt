/*
 * Binds store recommendation rows that add a price or action button to the base cover-and-title
 * binding. Each bind picks one state in priority order: installed (Open, which opens the book),
 * downloading, owned or free (Download, or Open for audio, either of which registers the product
 * in the background), or for sale (the price alone, or the list price struck through beside it).
 * The installed id set and the price helpers come from RecommendedAdapter, and clicks are reported
 * through its Callback. A product-to-product flag picks the layout, hides the price buttons and
 * shows the title.
 */
package quabevio.melvovio.store.adapters

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.UIUtils
import core.otBook.library.otLibrary
import unnamed.ProductDownloadManager
import unnamed.StoreManager

/**
 * ownedProducts is an optional extra set of owned ids, checked only in the owned state;
 * mProductToProduct picks the layout and hides the price buttons.
 */
class ProductRecommendedAdapter(callback: RecommendedAdapter.Callback, private val ownedProducts: Set<Long>? = null, private var mProductToProduct: Boolean = false) : RecommendedAdapter(callback) {

    /**
     * Used to post the delayed row rebind after a Download or Open tap in the owned state.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductRecommendedViewHolder {
        // Picks one of four layouts: product-to-product or plain, each in a phone or tablet form.
        val id = if (mProductToProduct && UIUtils.isPhone()) {
            R.layout.recommended_grid_item_phone_product_to_product
        } else if (mProductToProduct) {
            R.layout.recommended_grid_item_tablet_product_to_product
        } else if (!mProductToProduct && UIUtils.isPhone()) {
            R.layout.recommended_grid_item_phone
        } else {
            R.layout.recommended_grid_item_tablet
        }

        val view = LayoutInflater.from(parent.context).inflate(id, parent, false)
        return ProductRecommendedViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecommendedViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val element = dataSet[position]
        // The list price is "$" followed by element.listPrice; price falls back to that same
        // string when the tracker has no price.
        val listPrice = getListPrice(element)
        val price = getPrice(element.productId, listPrice)


        // A tap on the row reports the element whatever price state is shown.
        holder.itemView.setOnClickListener {
            mCallback.itemClicked(element)
        }

        // The cast holds because onCreateViewHolder only creates ProductRecommendedViewHolder.
        val productHolder: ProductRecommendedViewHolder = holder as ProductRecommendedViewHolder
        productHolder.priceTextStrikethrough.paintFlags = productHolder.priceTextNoStrikethrough.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        productHolder.priceTextStrikethrough.text = listPrice
        productHolder.priceTextNoStrikethrough.text = price
        productHolder.priceText.text = price

        // Both price views start as buy buttons; the installed and owned branches replace
        // priceText's listener, so in those states a tap on it does not call itemBuyClicked.
        productHolder.priceTextNoStrikethrough.setOnClickListener { mCallback.itemBuyClicked(element) }

        productHolder.priceText.setOnClickListener { mCallback.itemBuyClicked(element) }

        // One TypedValue is reused for every theme lookup, so each resourceId or data must be read
        // right after its resolveAttribute call, before the next lookup overwrites it.
        val typedValue = TypedValue()
        val theme = holder.itemView.context.theme

        // The cached library document may carry a product id that differs from the element's; -1
        // is used when none is cached.
        val cachedDocument = otLibrary.getInstance().getDocumentCached(element.productId)
        val docProductId = cachedDocument?.productId ?: -1L
        // Installed takes priority over every other state, matched by the element's id, by the
        // cached document's id or by LibraryHelper.
        if (installed.contains(element.productId) ||
                installed.contains(docProductId) ||
                LibraryHelper.instance().isInstalled(element)) {
            productHolder.priceTextNoStrikethrough.visibility = View.GONE
            productHolder.priceTextStrikethrough.visibility = View.GONE
            productHolder.priceText.visibility = View.VISIBLE
            productHolder.priceText.setText(R.string.open)
            productHolder.priceText.setOnClickListener {
                // open the last bundle id when the element belongs to bundles
                var bookId = element.productId
                // For example, bundleIds [12, 34] opens 34; null or empty bundleIds open
                // element.productId.
                element.bundleIds?.apply {
                    if (isNotEmpty()) {
                        bookId = last()
                    }
                }
                mCallback.openBook(bookId)
            }
            theme.resolveAttribute(R.attr.otStoreOpenButton, typedValue, true)
            productHolder.priceText.setBackgroundResource(typedValue.resourceId)
            theme.resolveAttribute(R.attr.otStyledBackground, typedValue, true)
            productHolder.priceText.setTextColor(typedValue.data)
        } else if (isDownloading(element.productId)) {
            productHolder.priceTextNoStrikethrough.visibility = View.GONE
            productHolder.priceTextStrikethrough.visibility = View.GONE
            productHolder.priceText.visibility = View.VISIBLE
            productHolder.priceText.setText(R.string.downloading)
            theme.resolveAttribute(R.attr.otStoreBuyButton, typedValue, true)
            productHolder.priceText.setBackgroundResource(typedValue.resourceId)
            theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true)
            productHolder.priceText.setTextColor(typedValue.data)
        } else if ((ownedProducts != null && (ownedProducts.contains(element.productId) ||
                        ownedProducts.contains(docProductId))) ||
                AmazonAndGooglePlayPriceTracker.getInstance().ownesProduct(element.productId.toString()) ||
                element.isFree ||
                element.ownsProduct()) {

            productHolder.priceTextNoStrikethrough.visibility = View.GONE
            productHolder.priceTextStrikethrough.visibility = View.GONE
            productHolder.priceText.visibility = View.VISIBLE
            if (element.isAudio) {
                productHolder.priceText.setText(R.string.open)
                theme.resolveAttribute(R.attr.otStoreOpenButton, typedValue, true)
                productHolder.priceText.setBackgroundResource(typedValue.resourceId)

                theme.resolveAttribute(R.attr.otStyledBackground, typedValue, true)
                productHolder.priceText.setTextColor(typedValue.data)
            } else {
                productHolder.priceText.setText(R.string.download)
                theme.resolveAttribute(R.attr.otStoreBuyButton, typedValue, true)
                productHolder.priceText.setBackgroundResource(typedValue.resourceId)
                theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true)
                productHolder.priceText.setTextColor(typedValue.data)
            }
            productHolder.priceText.setOnClickListener {
                // Registration runs on a new thread; 500 ms later the row is rebound on the main
                // thread, so isDownloading is checked again for it.
                Thread(Runnable {
                    // register for downloading is in background thread
                    StoreManager.getInstance().registerProduct(element.productId)
                }).start()
                mainHandler.postDelayed({ this@ProductRecommendedAdapter.notifyItemChanged(position) }, 500)
            }
        } else {
            // When StoreUtils says no strikeout, only priceText shows the price; otherwise the
            // struck-through list price and the current price are shown side by side.
            if (!StoreUtils.showStrikeoutPrice(element.listPrice, price)) {
                productHolder.priceTextNoStrikethrough.visibility = View.GONE
                productHolder.priceTextStrikethrough.visibility = View.GONE
                productHolder.priceText.visibility = View.VISIBLE
            } else {
                productHolder.priceTextNoStrikethrough.visibility = View.VISIBLE
                productHolder.priceTextStrikethrough.visibility = View.VISIBLE
                productHolder.priceText.visibility = View.GONE
                theme.resolveAttribute(R.attr.otStoreBuyButton, typedValue, true)
                productHolder.priceText.setBackgroundResource(typedValue.resourceId)
                theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true)
                productHolder.priceText.setTextColor(typedValue.data)
            }
        }

        if (mProductToProduct) {
            // INVISIBLE keeps the container's space in the layout while hiding its buttons; the
            // title is shown in its place.
            productHolder.priceButtonsContainer.visibility = View.INVISIBLE
            holder.title?.visibility = View.VISIBLE
            holder.title?.text = element.productName
        }
    }

    /**
     * Reads the product's status from the advance queue and counts it as downloading only for the
     * fixed set of codes listed; any other code counts as not downloading.
     */
    private fun isDownloading(productId: Long): Boolean {
        val status = ProductDownloadManager.advanceQueue().getProductStatus(productId)
        return status == 2 ||
                status == 3 ||
                status == 4 ||
                status == 5 ||
                status == 6 ||
                status == 7 ||
                status == 10 ||
                status == 11 ||
                status == 12
    }
}
