/*
 * Shows one row for each entry of URLS, with the URL as the row's text. Tapping a row passes that
 * URL to the click callback given to the constructor.
 */
package quabevio.melvovio.fragments.urltest

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

internal class OTURLTestAdapter(private val clickListener: (url: String) -> Any) : RecyclerView.Adapter<OTURLTestViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OTURLTestViewHolder = LayoutInflater.from(parent.context)
	    .inflate(R.layout.melvovio_url_test_item, parent, false)
	    .let(::OTURLTestViewHolder)

    override fun getItemCount(): Int = URLS.count()

    override fun onBindViewHolder(holder: OTURLTestViewHolder, position: Int) {
	val url = URLS[position]
	holder.urlTextView.text = url
	// The listener captures this position's url. A recycled holder gets a new listener on each
	// bind, so it never fires a previous row's URL.
	holder.itemView.setOnClickListener { clickListener(url) }
    }
}
