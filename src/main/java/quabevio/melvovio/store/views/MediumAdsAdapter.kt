/*
 * Supplies a RecyclerView with one card per entry of data.mediumAds, each showing a title and a
 * remotely loaded image and sending taps to the urlHandler with that entry's target. Card width is
 * set when a holder is created, from the container width given at construction, so a later width
 * change only reaches holders created afterwards.
 */
package quabevio.melvovio.store.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.fragments.IUrlHandler
import quabevio.melvovio.util.UIUtils

import com.squareup.picasso.Picasso

internal class MediumAdsAdapter(
    private val urlHandler: IUrlHandler,
    private val containerWidthInPixels: Float, private val data: MediumAds
) : RecyclerView.Adapter<MediumAdsAdapter.ViewHolder>() {

    internal class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val clickableView: View = view.findViewById(R.id.clickable_view)
        val imageView: ImageView = view.findViewById(R.id.image_view)
        val textView: TextView = view.findViewById(R.id.text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.medium_ads_item, parent, false)

        // 30% of the container with a minimum of 280dp
        val width = (containerWidthInPixels * 0.3).toInt()
            .coerceAtLeast(UIUtils.convertDpToPixels(280F).toInt())
        // With a 1080-pixel container, 30% gives 324 pixels, which is kept only if it is not below
        // 280dp converted to pixels.
        val layoutParams = view.layoutParams
        layoutParams.width = width
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mediumAd = data.mediumAds[position]
        holder.textView.text = mediumAd.title
        Picasso.get().load(mediumAd.imageUrl.toString()).placeholder(R.drawable.ic_rp_template_landscape_placeholder)
            .into(holder.imageView)
        // The listener is replaced on each bind, so a recycled holder opens the target of its
        // current position.
        holder.clickableView.setOnClickListener { urlHandler.handleTargetUrl(mediumAd.target) }
    }

    override fun getItemCount(): Int = data.mediumAds.size

    override fun getItemViewType(position: Int): Int = 1
}
