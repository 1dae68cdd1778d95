/*
 * Holds the row views that DrawerItem.populateView themes and fills, and that DrawerListItem shows
 * or hides on expand and collapse; subclasses add their own views on top.
 */
package quabevio.melvovio.adapters.drawer

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.olivetree.R

/**
 * Views shared by every drawer row, cached at construction. A missing id makes the non-null
 * property throw.
 */
abstract class DrawerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView: View = view.findViewById(R.id.root_view)
    val rowView: View = view.findViewById(R.id.item_drawer)
    val iconView: ImageView = view.findViewById(R.id.icon_view)
    /**
     * Looked up through a different generated R class than the imported one, so title_view must be
     * defined in that package's resources.
     */
    val titleView: TextView = view.findViewById(niv.biblereader.olivetree.R.id.title_view)
    val arrowView: ImageView = view.findViewById(R.id.arrow_view)
    val badgeView: TextView = view.findViewById(R.id.badge_view)
    val itemTopDivider: View = view.findViewById(R.id.item_top_divider)
    val bottomDivider: View = view.findViewById(R.id.bottom_divider)
}
