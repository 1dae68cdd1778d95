/*
 * Models one selectable product row. Cover, title and subtitle are looked up once, from the
 * product id, in the companion tables. bindView fills a FirstRunItemViewHolder, sets a click
 * listener that flips selected and reports the item to the callback, and syncs the switch.
 * Selection lives in the item, not the view, so it survives view recycling.
 */
package quabevio.melvovio.fragments.updatedfirstrun.adapters

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class FirstRunChooserItem(val productId: Long, val callback: Callback): IFirstRunChooserItem {

    interface Callback {
        fun itemClicked(item: FirstRunChooserItem)
    }

    /**
     * Flipped by clicks and set by the adapter's notifySelected. The switch shows this value only
     * after a rebind.
     */
    var selected: Boolean = false

    /**
     * Computed at construction. Ids not listed in the tables give the generic cover and "Unknown"
     * text.
     */
    private val coverImageResource: Int = getCoverResourceForProductId(productId)
    private val title = getTitleForProductId(productId)
    private val subTitle = getSubTitleForProductId(productId)

    /**
     * The listener is replaced on every bind, so a recycled view reports the item currently bound
     * to it. Selected is flipped before the callback runs, so the callback sees the new value.
     */
    override fun bindView(holder: RecyclerView.ViewHolder) {
        val itemHolder = holder as FirstRunItemViewHolder

        itemHolder.coverView.setImageResource(coverImageResource)

        itemHolder.titleView.text = title
        itemHolder.subTitleView.text = subTitle

        holder.itemView.setOnClickListener {
            selected = !selected
            callback.itemClicked(this)
        }

        handleSwitchView(itemHolder)
    }

    private fun handleSwitchView(holder: FirstRunItemViewHolder) {

        // The switch is written only when its state differs from selected.
        if(holder.switchView.isChecked != selected) {
            holder.switchView.isChecked = selected
        }
    }

    companion object {
        /**
         * Any id not listed falls to the else branch, so lookup never fails.
         */
        fun getCoverResourceForProductId(productId: Long): Int {
            return when(productId) {
                16663L -> R.drawable.rv60
                16648L -> R.drawable.ara
                16633L -> R.drawable.nkjv
                17562L -> R.drawable.niv
                16615L -> R.drawable.kjv
                16583L -> R.drawable.esv
                else -> R.drawable.generic_missing_book_cover
            }
        }

        fun getTitleForProductId(productId: Long): String {
            return when(productId) {
                16663L -> "Reina Valera 1960 - RV1960"
                16648L -> "Almeida Revista e Atualizada - RA"
                16633L -> "New King James Version - NKJV"
                17562L -> "New International Version (NIV)"
                16615L -> "King James Version - KJV"
                16583L -> "English Standard Version - ESV"
                else -> "Unknown"
            }
        }

        fun getSubTitleForProductId(productId: Long): String {
            return when(productId) {
                16663L -> "American Bible Society"
                16648L -> "Brazilian Bible Society"
                16633L -> "Thomas Nelson"
                17562L -> "Zondervan"
                16615L -> "Public Domain"
                16583L -> "Crossway"
                else -> "Unknown"
            }
        }
    }
}
