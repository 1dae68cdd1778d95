/*
 * Extends the cover-and-title holder with the price container and three price views that
 * ProductRecommendedAdapter switches between: a struck-through list price, a price beside it, and
 * a single price or action button.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import quabevio.melvovio.R

class ProductRecommendedViewHolder(itemView: View) : RecommendedViewHolder(itemView) {
    val priceButtonsContainer: FrameLayout = itemView.findViewById(R.id.price_buttons_container)
    val priceTextNoStrikethrough: TextView = itemView.findViewById(R.id.price_text_no_strikethrough)
    val priceTextStrikethrough: TextView = itemView.findViewById(R.id.price_text_strikethrough)
    val priceText: TextView = itemView.findViewById(R.id.price_text)
}
