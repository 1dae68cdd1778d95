/*
 * Holds the views of the expanded drawer card. Each view is looked up by id once, when the holder
 * is built, so DrawerExpandedItem can theme and fill them without repeated lookups.
 */
package quabevio.melvovio.adapters.drawer

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import quabevio.olivetree.R

class DrawerExpandedViewHolder(view: View) : DrawerViewHolder(view) {
    /**
     * Each property is declared non-null, so if the inflated layout lacks any of these ids,
     * construction fails with a NullPointerException.
     */
    val clickableView: View = view.findViewById(R.id.click_view)
    val contentView: View = view.findViewById(R.id.content_view)
    val featuredImage: ImageView = view.findViewById(R.id.featured_image)
    val featuredImageFront: ImageView = view.findViewById(R.id.featured_image_front)
    val expandedTitle: TextView = view.findViewById(R.id.expanded_title_view)
    val expandedSubTitle: TextView = view.findViewById(R.id.expanded_subtitle_view)
    val topDivider: View = view.findViewById(R.id.top_divider)
    val expandedCardView: CardView = view.findViewById(R.id.expanded_card_view)
    val paintSplash: ImageView = view.findViewById(R.id.paint_splash)
}
