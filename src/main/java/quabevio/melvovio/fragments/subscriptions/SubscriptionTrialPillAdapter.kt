/*
 * Shows selectable trial pills in a RecyclerView and reports the chosen pill's id to a Callback.
 * selectedIndex and dataSet are shared state. swapList replaces the list and reports the current
 * selection with false. A tap moves the selection, rebinds the old and new rows and reports with
 * true. Each bind restyles a pill by whether it is selected, first or last.
 */
package quabevio.melvovio.fragments.subscriptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors

class SubscriptionTrialPillAdapter(
    private val primaryColor: Int,
    private val secondaryColor: Int,
    private val callback: Callback
): RecyclerView.Adapter<PillViewHolder>() {

    /**
     * Kept across list swaps, so it can exceed the size of a new, shorter list.
     */
    private var selectedIndex = 0

    private var dataSet: List<TrialPill> = emptyList()

    /**
     * Set before swapping so swapList reports initialIndex rather than the previous selection.
     */
    fun swapList(initialIndex: Int, items: List<TrialPill>) {
        selectedIndex = initialIndex
        swapList(items)
    }

    fun swapList(items: List<TrialPill>) {
        dataSet = items

        notifyDataSetChanged()

        // Skips the callback on an empty list or an out-of-range index, e.g. index 3 with three
        // items.
        if (dataSet.size > selectedIndex) {
            callback.onSelected(dataSet[selectedIndex].id, false)
        }
    }

    fun isEmpty(): Boolean = dataSet.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PillViewHolder = PillViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.subscription_trial_pill,
            parent,
            false
        )
    )

    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(holder: PillViewHolder, position: Int) {
        val trialPill = dataSet[position]

        holder.titleView.text = trialPill.title

        // position is captured at bind time; notifying both rows moves the selected styling from
        // the old pill to the new one.
        holder.titleView.setOnClickListener {
            val oldIndex = selectedIndex

            selectedIndex = position

            notifyItemChanged(oldIndex)
            notifyItemChanged(selectedIndex)

            callback.onSelected(trialPill.id, true)
        }

        handleTextColor(holder, position)
        handleBackground(holder, position)
        handleStartMargin(holder, position)
        handleEndMargin(holder, position)
        handleEnabled(holder, position)
    }

    /**
     * Compares each flavor's jsonKey hashCode, widened to Long, against id and returns the first
     * hit; no match throws NullPointerException instead of returning null.
     */
    @Throws(NullPointerException::class)
    private fun findSubscriptionFromId(id: Long): FeedFlavor {
        for (item in FeedFlavors.all) {
            if (item.jsonKey.hashCode().toLong() == id) {
                return item
            }
        }

        throw NullPointerException("Couldn't find subscription with id $id")
    }

    private fun handleTextColor(holder: PillViewHolder, position: Int) {
        val color = if (selectedIndex == position) {
            secondaryColor
        } else {
            primaryColor
        }

        holder.titleView.setTextColor(color)
    }

    private fun handleBackground(holder: PillViewHolder, position: Int) {
        val drawable = if (selectedIndex == position) {
            ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.trial_pill_background_selected
            )
        } else {
            ContextCompat.getDrawable(
                holder.itemView.context,
                R.drawable.trial_pill_background
            )
        }

        holder.titleView.background = drawable
    }

    /**
     * The first pill gets 26dp at its start and the others 2dp, so neighbouring pills sit 4dp
     * apart; the container must use MarginLayoutParams or the cast throws.
     */
    private fun handleStartMargin(holder: PillViewHolder, position: Int) {
        val start = position == 0

        val margin = if (start) {
            UIUtils.convertDpToPixels(26f)
        } else {
            UIUtils.convertDpToPixels(2f)
        }

        val layoutParams = holder.container.layoutParams as
                ViewGroup.MarginLayoutParams

        layoutParams.marginStart = margin.toInt()
        holder.container.layoutParams = layoutParams
    }

    private fun handleEndMargin(holder: PillViewHolder, position: Int) {
        // Only the last position gets 26dp at its end; a single pill gets 26dp on both sides.
        val end = position == dataSet.size - 1

        val margin = if (end) {
            UIUtils.convertDpToPixels(26f)
        } else {
            UIUtils.convertDpToPixels(2f)
        }

        val layoutParams = holder.container.layoutParams as
                ViewGroup.MarginLayoutParams

        layoutParams.marginEnd = margin.toInt()
        holder.container.layoutParams = layoutParams
    }

    /**
     * A disabled title does not fire its click listener, so that pill can become selected only
     * through swapList's index.
     */
    private fun handleEnabled(holder: PillViewHolder, position: Int) {
        holder.titleView.isEnabled = dataSet[position].enabled
    }
}
