/*
 * Shows store features in a RecyclerView. Each row has a Picasso-loaded image, a name, and a
 * description that a tap expands or collapses. The expanded state lives on each Feature object
 * rather than in the view holder, so a recycled row is rebound to the state of its current item.
 * swapList replaces the whole list and rebinds every row.
 */
package quabevio.melvovio.store.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.store.data.Feature
import quabevio.melvovio.util.UIUtils

import com.squareup.picasso.Picasso

class FeaturesAdapter : RecyclerView.Adapter<FeaturesAdapter.ViewHolder>() {
    var mDataSet: List<Feature> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeaturesAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.store_feature_item, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: FeaturesAdapter.ViewHolder, position: Int) {
        val feature = mDataSet[position]
        // Converts 24dp to pixels and uses that value for both the width and the height of the
        // resized image.
        val dimen = UIUtils.convertDpToPixels(24f).toInt()

        Picasso.get()
                .load(feature.imageUrl)
                .centerInside()
                .resize(dimen, dimen)
                .into(holder.imageView)

        holder.nameView.text = feature.name
        holder.descriptionView.text = feature.description
        holder.descriptionView.visibility = if (feature.isExpanded) View.VISIBLE else View.GONE
        // The width is set on every bind because the holder may be recycled. On tablets it is
        // fixed at 160dp; on other devices it matches the parent.
        holder.descriptionView.layoutParams.width = if (UIUtils.isTablet()) UIUtils.convertDpToPixels(160f).toInt() else ViewGroup.LayoutParams.MATCH_PARENT

        // A new listener is set on each bind and captures this position's feature. It flips the
        // description's visibility directly, then toggles isExpanded so the next bind of this item
        // shows the same state.
        holder.tappable.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (feature.isExpanded) {
                    holder.descriptionView.visibility = View.GONE
                } else {
                    holder.descriptionView.visibility = View.VISIBLE
                }

                feature.isExpanded = !feature.isExpanded
            }
        })
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    /**
     * Keeps a reference to the given list rather than copying it. notifyDataSetChanged then
     * rebinds all rows instead of animating individual changes.
     */
    fun swapList(list: List<Feature>) {
        mDataSet = list

        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tappable: View = view.findViewById(R.id.button)
        var imageView: ImageView = view.findViewById(R.id.image)
        var nameView: TextView = view.findViewById(R.id.name)
        var descriptionView: TextView = view.findViewById(R.id.description)
    }
}
