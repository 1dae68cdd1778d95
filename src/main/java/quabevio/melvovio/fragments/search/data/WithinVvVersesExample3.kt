/*
 * Same shape as the second verses example with other resources: one string becomes the search text
 * and another the match, both read through the holder's context.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class WithinVvVersesExample3 : Example() {

    override fun populateExample(holder: ExampleViewHolder) {
        holder.searchText.text = holder.itemView.context.getString(R.string.search_within_verses_example_03)
        holder.match.text = String.format("%s", holder.itemView.context.getString(R.string.search_within_verses_example_04))
    }
}
