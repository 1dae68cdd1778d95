/*
 * Displays a list of Icon items in a RecyclerView, drawing each from its resId and showing a
 * highlight behind it when it is selected. Taps are reported through the Callback. The adapter
 * never changes selected itself and reads it only at bind time, so a change appears only after the
 * item is bound again.
 */
package quabevio.melvovio.activities.annotations

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

class NoteIconAdapter(val list: List<Icon>, val callback: Callback) : RecyclerView.Adapter<NoteIconAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_note_icon, parent, false) as View
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.imageView.setImageResource(item.resId)

        // INVISIBLE rather than GONE keeps the highlight's space in the layout.
        holder.selectedView.visibility = if (item.selected) View.VISIBLE else View.INVISIBLE
        // The listener captures the item bound at this position, so each rebind replaces it with
        // the current item.
        holder.itemView.setOnClickListener {
            callback.itemClicked(item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        val imageView: ImageView = view.findViewById<ImageView>(R.id.image_view)
        val selectedView: View = view.findViewById<View>(R.id.selected_background)
    }

    /**
     * selected is a var and is read only in onBindViewHolder; this adapter never reads iconString.
     */
    class Icon(val resId: Int, val iconString: String, var selected: Boolean = false)

    interface Callback
    {
        fun itemClicked(icon: Icon)
    }
}
