/*
 * Holds the search text and match text views of one example row, looked up once when the holder is
 * built.
 */
package quabevio.melvovio.fragments.search.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class ExampleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val searchText: TextView = view.findViewById(R.id.the_search)
    val match: TextView = view.findViewById(R.id.matches)

}
