/*
 * Adds to DrawerViewHolder the horizontal sub-item RecyclerView and the subtitle that
 * DrawerListItem shows, hides and updates on scroll.
 */
package quabevio.melvovio.adapters.drawer

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import niv.biblereader.olivetree.R

class DrawerListViewHolder(view: View) : DrawerViewHolder(view) {
    val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
    val subTitleView: TextView = view.findViewById(R.id.sub_title_view)
}
