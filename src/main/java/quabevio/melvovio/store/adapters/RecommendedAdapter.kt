/*
 * Abstract RecyclerView adapter base for store recommendations that holds the element list and the
 * set of installed document ids. swapList replaces the list, asks the price tracker to look up
 * prices for its ids and redraws. onBindViewHolder binds the title and the cover. Subclasses read
 * installed and use getListPrice and getPrice for their price views. The constructor fills
 * installed through refreshInstalled, so the set is ready before the first bind.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import com.squareup.picasso.Picasso
import core.otBook.library.otLibrary
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.locks.ReentrantLock

/**
 * Clicks are reported through mCallback: row taps, buy taps, and opening a book by product id.
 */
abstract class RecommendedAdapter(protected val mCallback: Callback) : RecyclerView.Adapter<RecommendedViewHolder>() {
    interface Callback {
        fun itemClicked(element: Element)
        fun itemBuyClicked(element: Element)
        fun openBook(productId: Long)
    }

    /**
     * swapList replaces the whole list reference; getItemCount and the binds index into it by
     * position.
     */
    protected var dataSet: List<Element> = ArrayList()
    /**
     * Rebuilt by refreshInstalled as a new set each time, so holders bound afterwards see the new
     * ids.
     */
    protected var installed: MutableSet<Long> = HashSet()
    private val lock = ReentrantLock()

    init {
        refreshInstalled()
    }

    override fun onBindViewHolder(holder: RecommendedViewHolder, position: Int) {
        val element = dataSet[position]
        holder.title?.text = element.productName

        // Shows one cover container and hides the other, so a recycled holder never shows both;
        // Picasso shows the placeholder until the image loads.
        if (element.isAudio) {
            val tmp: ImageView

            holder.audioCoverImageContainer.visibility = View.VISIBLE
            holder.ebookCoverImageContainer.visibility = View.GONE

            tmp = holder.audioCoverImage

            tmp.visibility = View.VISIBLE
            val url = element.imgLink
            Picasso.get().load(url).placeholder(R.drawable.generic_missing_book_cover).fit()
                    .into(tmp)

        } else {
            val tmp: ImageView

            holder.ebookCoverImageContainer.visibility = View.VISIBLE
            holder.audioCoverImageContainer.visibility = View.GONE

            tmp = holder.ebookCoverImage

            tmp.visibility = View.VISIBLE
            val url = element.imgLink
            Picasso.get().load(url).placeholder(R.drawable.generic_missing_book_cover).fit()
                    .into(tmp)

        }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Swap the adapter's dataset. This method also resets the adapter's data and notifies
     * any observers about changes.
     *
     * @param elements list of elements, never null.
     */
    fun swapList(elements: List<Element>) {
        var productIds= arrayListOf<String>()
        dataSet = elements
        for(e in elements) {
            productIds.add(e.productId.toString())
        }
        // An empty list skips the price lookup but still clears the rows through
        // notifyDataSetChanged.
        if(productIds.size != 0) {
            AmazonAndGooglePlayPriceTracker.getInstance().lookupPricesForProductIds(productIds)
        }
        notifyDataSetChanged()
    }

    fun refreshInstalled() {
        // Builds the new set under the lock, so concurrent refreshes do not interleave their
        // writes.
        synchronized(lock) {
            val documentIds = otLibrary.getInstance().getDocumentIds()
            this.installed = HashSet(documentIds.Length())

            for (l in documentIds) {
                this.installed.add(l)
            }
        }
    }


    protected fun getListPrice(element: Element): String {
        // For example, a listPrice of 4.99 gives "$4.99".
        var listPrice = String.format(Locale.getDefault(), "$%s", element.listPrice)
        return listPrice
    }

    protected fun getPrice(productId: Long, listPrice: String): String {
        var productPriceStr = AmazonAndGooglePlayPriceTracker.getInstance().lookupPrice(productId.toString())
        // If the product price is null put the list price in its place
        productPriceStr = productPriceStr ?: listPrice
        return productPriceStr
    }


}
