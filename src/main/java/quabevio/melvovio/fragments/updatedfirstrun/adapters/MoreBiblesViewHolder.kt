/*
 * Finds the image view of the more-bibles row layout once, when the holder is created.
 */
package quabevio.melvovio.fragments.updatedfirstrun.adapters

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class MoreBiblesViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById(R.id.image_view)
}
