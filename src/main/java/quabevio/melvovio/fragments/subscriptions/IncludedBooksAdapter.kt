/*
 * Shows a list of included books as cover images, loading each cover from its URL with Picasso and
 * reporting taps by product id through the nested Callback. Assigning a new list to includedBooks
 * rebinds every row.
 */
package quabevio.melvovio.fragments.subscriptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

import com.squareup.picasso.Picasso

class IncludedBooksAdapter(val callback: Callback) : RecyclerView.Adapter<IncludedBooksViewHolder>() {

    /**
     * The products to display. Setting this will refresh all views.
     */
    var includedBooks: List<IncludedBook> = listOf()
        set(value) {
            field = value
            // Each assignment refreshes all rows without comparing the old and new lists, even
            // when only one item differs.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IncludedBooksViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_included_book, parent, false)
        return IncludedBooksViewHolder(view)
    }

    override fun getItemCount(): Int {
        return includedBooks.size
    }

    override fun onBindViewHolder(holder: IncludedBooksViewHolder, position: Int) {
        val includedBook = includedBooks[position]
        Picasso.get().load(includedBook.url).into(holder.coverView)
        // A new listener is set on every bind so that a recycled view reports the product of the
        // row it now shows, not the one it showed before.
        holder.coverView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback.coverImageClicked(includedBook.productId)
            }
        })
    }

    /**
     * Separate from the package-level Callback; it only receives the product id of the cover that
     * was tapped.
     */
    interface Callback {

        fun coverImageClicked(productId: Long) : Unit
    }
}
