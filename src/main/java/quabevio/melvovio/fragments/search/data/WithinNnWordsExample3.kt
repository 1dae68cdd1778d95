/*
 * Example row that shows one search string and, as the match, two further strings joined by a
 * blank line; every text comes from string resources read through the holder's context.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class WithinNnWordsExample3 : Example() {

    override fun populateExample(holder: ExampleViewHolder) {
        holder.searchText.text = holder.itemView.context.getString(R.string.search_within_words_example_04)
        holder.match.text = String.format("%s\n\n%s"
                , holder.itemView.context.getString(R.string.search_within_words_example_02)
                , holder.itemView.context.getString(R.string.search_within_words_example_06))
    }
}
