/*
 * Lists one group's PreferredBible items. A selected title is green and shows a check mark, while
 * an unselected title is white with no check mark. Audio entries also show a headphones icon. Taps
 * are not resolved here: each row's listener hands this adapter and the item to Callback.
 * Selection lives in the items' isSelected flags, which selected() or the caller change before the
 * rows are redrawn. swapList replaces the whole list and redraws every row.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.AudioStoreLink
import quabevio.melvovio.fragments.nrp.data.PreferredBible

import core.otBook.library.otLibrary

import java.util.ArrayList

class PreferredChildAdapter(val callback: Callback) : RecyclerView.Adapter<PreferredChildAdapter.ViewHolder>() {

    /**
     * Starts empty, so no rows are shown until swapList is called.
     */
    private var dataSet: List<PreferredBible> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.preferred_bible_item, parent, false)
        return ViewHolder(view)
    }

    interface Callback {
        fun onItemClicked(adapter: PreferredChildAdapter, preferredBible: PreferredBible)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Prevents IndexOutOfBoundsException when the position is past the current data set
        if (position >= dataSet.size) {
            return
        }

        val preferredBible = dataSet[position]
        holder.textView.text = preferredBible.title
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback.onItemClicked(this@PreferredChildAdapter, preferredBible)
            }
        })

        handleTextColor(preferredBible, holder)
        handleAudioIcon(preferredBible, holder)
        handleCheckMark(preferredBible, holder)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun swapList(newList: List<PreferredBible>) {
        dataSet = newList
        notifyDataSetChanged()
    }

    /**
     * Clears isSelected on every item except the given one, then redraws all rows. A matching
     * AudioStoreLink is cleared too, so such a link never remains selected after this call.
     */
    fun selected(preferredBible: PreferredBible) {
        for (bible in dataSet) {
            if (bible == preferredBible && bible !is AudioStoreLink) {
                continue
            }
            bible.isSelected = false
        }
        notifyDataSetChanged()
    }

    private fun handleTextColor(preferredBible: PreferredBible, holder: ViewHolder) {
        val color: Int
        if (preferredBible.isSelected) {
            color = holder.itemView.context.resources.getColor(R.color.olive_tree_green)
        } else {
            color = Color.WHITE
        }
        holder.textView.setTextColor(color)
    }

    private fun handleAudioIcon(preferredBible: PreferredBible, holder: ViewHolder) {
        val visibility: Int
        // Looks up the library document by productId. A null result leaves the icon depending only
        // on whether the item is an AudioStoreLink. Otherwise a cached document whose type is 2
        // also shows the icon.
        val libDoc = otLibrary.getInstance().getDocumentCached(preferredBible.productId)
        if (preferredBible is AudioStoreLink || (libDoc != null && libDoc.getDocumentType() == 2)) {
            visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the icon's space in the row, whereas the check mark below uses GONE
            // and gives its space up.
            visibility = View.INVISIBLE
        }
        holder.audioIcon.visibility = visibility
    }

    private fun handleCheckMark(preferredBible: PreferredBible, holder: ViewHolder) {
        val visibility: Int
        if (preferredBible.isSelected) {
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
        holder.checkMark.visibility = visibility
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val audioIcon: ImageView = view.findViewById<ImageView>(R.id.headphones)
        val textView: TextView = view.findViewById(R.id.text_view)
        val checkMark: ImageView = view.findViewById(R.id.checkmark)
    }
}
