package quabevio.melvovio.fragments.subscriptions

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

/**
 * The cover view is looked up once per inflated item. The layout must contain cover_view, or
 * construction throws on the non-null property.
 */
class IncludedBooksViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The image that will hold the cover view.
     */
    val coverView: ImageView = view.findViewById(R.id.cover_view)
}
