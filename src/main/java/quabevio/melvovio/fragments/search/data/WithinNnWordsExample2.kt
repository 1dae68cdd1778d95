/*
 * Fills an example row for a within-words search: one query string and two match strings shown as
 * separate paragraphs.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class WithinNnWordsExample2 : Example() {
    override fun populateExample(holder:ExampleViewHolder){
        holder.searchText.text = holder.itemView.context.getString(R.string.search_within_words_example_01)
        // A single blank line divides the two matches.
        holder.match.text = String.format("%s\n\n%s",
            holder.itemView.context.getString(R.string.search_within_words_example_02),
            holder.itemView.context.getString(R.string.search_within_words_example_03),
        )
    }
}
