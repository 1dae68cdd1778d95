/*
 * Finds the cover, title, subtitle and switch views of a chooser row once, at creation, so
 * bindView can fill them without repeated lookups.
 */
package quabevio.melvovio.fragments.updatedfirstrun.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class FirstRunItemViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val coverView: ImageView = view.findViewById(R.id.cover_image)
    val titleView: TextView = view.findViewById(niv.quabevio.melvovio.R.id.title_view)
    val subTitleView: TextView = view.findViewById(R.id.subtitle_view)
    val switchView: SwitchCompat = view.findViewById(R.id.download_switch)
}
