/*
 * Holds the extra views of a store recommendation row, found by id once when the holder is built.
 * StoreRecommendedAdapter fills their text, images and click actions on each bind.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import quabevio.melvovio.R

class StoreRecommendedViewHolder(view: View) : RecommendedViewHolder(view) {

    val blurredView: ImageView = view.findViewById<ImageView>(R.id.blurred_cover_view)
    val subTitle: TextView = view.findViewById<TextView>(R.id.sub_title)
    val listPrice: TextView = view.findViewById<TextView>(R.id.list_price)
    val infoButton: Button = view.findViewById<Button>(R.id.info_button)
    val buyButton: Button = view.findViewById<Button>(R.id.buy_button)

}
