/*
 * Example row that sets the search text and the match text from two string resources; a format of
 * a lone %s passes the string through unchanged.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class WithinVvVersesExample2 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        holder.searchText.text = holder.itemView.context.getString(R.string.search_within_verses_example_01)
        holder.match.text = String.format("%s", holder.itemView.context.getString(R.string.search_within_verses_example_02))
    }
}
