/*
 * Shows highlight choices, each as a color swatch with a title, and reports the tapped one to the
 * supplied Callback. swapList replaces the whole dataset and redraws every row. Each bind attaches
 * a new click listener that captures the Highlight at that position.
 */
package quabevio.melvovio.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class HighlightChooserAdapter(var mCallback: Callback) : RecyclerView.Adapter<HighlightChooserAdapter.ViewHolder>() {
    interface Callback{
        fun highlightClicked(highlight: Highlight)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val titleView: TextView = view.findViewById(niv.quabevio.melvovio.R.id.title_view)
    }

    var mDataset: List<Highlight> = ArrayList<Highlight>()

    fun swapList(list: List<Highlight>) {
        mDataset = list
        // A full data-set refresh rebinds every visible row, so the new list needs no per-item
        // change tracking.
        notifyDataSetChanged() //  lazy method
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_highlight, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val highlight = mDataset[position]
        // The highlight's color int fills the swatch background directly.
        holder.imageView.setBackgroundColor(highlight.color)
        holder.titleView.setText(highlight.title)
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                mCallback.highlightClicked(highlight);
            }
        });
    }
}
