/*
 * Looks up the child views of a drawer sub-row once per holder, so
 * SavedPassageSubItem.populateView can style them on each bind without searching again.
 */
package quabevio.melvovio.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

class SubItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val backgroundView: View = view.findViewById(R.id.background_view)
    val borderView: View = view.findViewById(R.id.border_view)
    val iconView: ImageView = view.findViewById(R.id.icon_view)
    val titleView: TextView = view.findViewById(niv.quabevio.melvovio.R.id.title_view)
    val progressView: ProgressBar = view.findViewById(niv.quabevio.melvovio.R.id.progress_view)
}
