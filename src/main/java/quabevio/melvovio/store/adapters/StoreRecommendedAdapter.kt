/*
 * Binds store recommendation rows on top of RecommendedAdapter: the subtitle, the info and buy
 * actions, the price text and a blurred cover. Binding calls the superclass first, then picks the
 * buy button's label and action. An installed book opens; an owned one registers the product on a
 * background thread; anything else shows its price, with an optional list price. Blurred covers
 * are cached by product id. On a miss the row shows a placeholder while a coroutine downloads and
 * blurs the cover on IO, then caches it on Main and refreshes the row, so the next bind hits the
 * cache.
 */
package quabevio.melvovio.store.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.BlurUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.HttpRequest
import unnamed.HttpSession
import unnamed.StoreManager

class StoreRecommendedAdapter(callback: RecommendedAdapter.Callback) : RecommendedAdapter(callback) {

    /**
     * Read in handleBlur and written only from the Main-dispatched block in applyBlurredImage, so
     * all access stays on the main thread.
     */
    private val productToBlur = LongSparseArray<Bitmap>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreRecommendedViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.store_recommended_item, parent, false)
        // Returning the subclass holder is what lets the cast in onBindViewHolder succeed.
        return StoreRecommendedViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecommendedViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val element = dataSet[position]
        val storeViewHolder = holder as StoreRecommendedViewHolder
        storeViewHolder.subTitle.text = element.subtitle
        storeViewHolder.buyButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCallback.itemBuyClicked(element)
            }
        })
        storeViewHolder.infoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mCallback.itemClicked(element)
            }
        })
        // handlePriceButton runs after the listener above and sets its own buy listener, so its
        // choice decides the final action.
        handlePriceButton(storeViewHolder, element)
        handleBlur(storeViewHolder, position, element)
    }

    /**
     * Checks run in order and the first match wins: installed, then owned, then for sale. Only the
     * for-sale path touches listPrice.
     */
    private fun handlePriceButton(h: StoreRecommendedViewHolder, element: Element) {
        h.buyButton.setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {
                mCallback.itemBuyClicked(element)
            }
        })
        // If the book is already installed on this device, it allows to open the book.
        if (installed.contains(element.productId)) {
            h.buyButton.setText(R.string.open)
            h.buyButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mCallback.openBook(element.productId)
                }

            })
            return
        }

        // Owned but not installed: offer to open or download it
        if(AmazonAndGooglePlayPriceTracker.getInstance().ownesProduct(element.productId.toString())) {
            if(element.isAudio) {
                h.buyButton.setText(R.string.open)
            } else {
                h.buyButton.setText(R.string.download)
            }

            h.buyButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // registerProduct runs on a new plain thread, so the click handler returns at
                    // once on the main thread.
                    val thread = Thread(Runnable {
                        StoreManager.getInstance().registerProduct(element.productId)
                    })
                    thread.start()
                }
            })
            return
        }

        val listPrice = getListPrice(element)
        val price = getPrice(element.productId, listPrice)
        val apiObj = AmazonAndGooglePlayPriceTracker.getInstance()
        val currency = apiObj.currency
        // The USD match ignores case, so "usd" also shows the list price.
        if (StoreUtils.showStrikeoutPrice(element.listPrice, price) && currency.equals("USD", true)) {
            val listPricePrefix = h.itemView.context.getString(R.string.subscription_list_price)
            h.listPrice.text = "$listPricePrefix $listPrice"
        } else {
            // Clearing the text stops a recycled holder from showing a list price left over from
            // another product.
            h.listPrice.text = ""
        }
        h.buyButton.text = price
    }

    private fun handleBlur(holder: StoreRecommendedViewHolder, position: Int, element: Element) {
        val bitmap = productToBlur.get(element.productId)
        if (bitmap != null) {
            holder.blurredView.setImageBitmap(bitmap)
        } else {
            // The placeholder replaces any blurred cover a recycled holder still shows from
            // another product until this product's bitmap arrives.
            holder.blurredView.setImageResource(R.drawable.generic_missing_book_cover)
            val context = holder.itemView.context
            applyBlurredImage(context, position, element)
        }
    }

    private fun applyBlurredImage(context: Context, position: Int, element: Element) {
        // Download and blur run off the main thread, and only the cache write and notify go back to
        // Main; the rebind then finds the bitmap in productToBlur. A failed download caches nothing, so the
        // next bind tries again.
        GlobalScope.launch(Dispatchers.IO) {
            val downloadableBitmap = requestCoverImage(element.imgLink)
            if (downloadableBitmap != null) {
                val newBitmap = BlurUtils.getBlurredBitmap5x(context, downloadableBitmap)
                launch(Dispatchers.Main) {
                    productToBlur.put(element.productId, newBitmap)
                    // The index is looked up again by productId because the list may have changed
                    // during the download; -1 means the product is gone, and no row is refreshed.
                    val current = dataSet.indexOfFirst { it.productId == element.productId }
                    if (current >= 0) notifyItemChanged(current)
                }
            }
        }
    }

    /**
     * This call blocks while the HTTP request runs, so it must stay off the main thread, as it is
     * under Dispatchers.IO. It returns null when there is no response or no body, and
     * BitmapFactory also returns null for bytes it cannot decode.
     */
    private fun requestCoverImage(url: String) : Bitmap? {
        val request = HttpRequest(url)
        val response = HttpSession().request(request)
        val bytes = response?.readBytes()?.data

        return if(bytes != null) BitmapFactory.decodeByteArray(bytes, 0, bytes.size) else null
    }

}
