/*
 * Holds the cover and title views shared by every recommendation row, each looked up once when the
 * holder is created; a missing cover id throws at once through !!.
 */
package quabevio.melvovio.store.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

open class RecommendedViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val ebookCoverImageContainer: View = itemView.findViewById(R.id.ebook_cover_image_container)!!
    val ebookCoverImage: ImageView = itemView.findViewById(R.id.ebook_cover_image)!!
    val audioCoverImageContainer: View = itemView.findViewById(R.id.audio_cover_image_container)!!
    val audioCoverImage: ImageView = itemView.findViewById(R.id.audio_cover_image)!!
    /**
     * Looked up by an id from androidx.media's R class; it can be null, so callers use ?.
     */
    val title: TextView? = itemView.findViewById(androidx.media.R.id.title)
}
