/*
 * Holds one list row and its android.R.id.text1 TextView. The !! throws at construction if the row
 * layout lacks that view.
 */
package quabevio.melvovio.fragments.urltest

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class OTURLTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
	val urlTextView = view.findViewById<TextView>(android.R.id.text1)!!
}
