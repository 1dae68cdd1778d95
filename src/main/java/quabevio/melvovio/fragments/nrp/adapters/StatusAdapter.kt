/*
 * Backs a RecyclerView that shows a reading plan's days as selectable tiles and, for items of type
 * 1, a related-plans banner with a featured bitmap. The owner supplies the list through swapList
 * and the plan through setPlan, and calls updateCurrentDayId or updateSelectedDay to move the
 * "next" marker. Binding reads shared state (mSelectedIndex, nextIndex, mNextId,
 * mInitialIncompleteIndex) to style each tile. Clicks and label changes are reported through
 * Callback. mPlan must be set before a day at mInitialIncompleteIndex is bound without a goal,
 * because displayTodayAsNext dereferences it with !!.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.graphics.Bitmap
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.ReadingPlanDay

import java.util.ArrayList
import java.util.Calendar

import unnamed.ReadingPlan
import unnamed.ReadingPlanDay2
import unnamed.TemplateDay

class StatusAdapter(private val mCallback: Callback) : RecyclerView.Adapter<StatusAdapter.ViewHolder>() {
    private var mDataSet: List<ReadingPlanDay> = ArrayList<ReadingPlanDay>()
    /**
     * Position of the first day whose reading is not completed, set only by updateCurrentDayId; it
     * keeps its old value when every day is completed.
     */
    private var nextIndex = 0
    /**
     * Object id of that same day; binding compares each day's id against it to decide whether its
     * today label is visible.
     */
    private var mNextId: Long = 0
    /**
     * Public and rewritten during binding and clicks, so it follows whichever day was last bound
     * or tapped as selected.
     */
    var mSelectedIndex = 0

    private var mFeaturedImage: Bitmap? = null

    /**
     * Zero-based position derived in setPlan; only displayTodayAsNext reads it.
     */
    private var mInitialIncompleteIndex = 0
    /**
     * Lets the host react to a tapped day, a tap on the related-plans item, and a new text for its
     * return-to-today control.
     */
    interface Callback {
        fun onReadingDaySelected(day: ReadingPlanDay2)
        fun onViewRelatedPlans()
        fun onNewReturnText(text: String)
    }

    /**
     * Both item layouts must contain R.id.container and R.id.today_label, because every holder
     * looks them up.
     */
    open class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: View
        val todayLabel: TextView

        init {
            this.container = view.findViewById<View>(R.id.container)
            this.todayLabel = view.findViewById<TextView>(R.id.today_label)
        }
    }

    class DayHolder(view: View) : StatusAdapter.ViewHolder(view) {
        val finishedBackground: View
        val selectedBackground: View
        val notSelectedBackground: View
        val dayNumber: TextView
        val verseLabelView: TextView

        init {
            this.finishedBackground = view.findViewById<View>(R.id.finished_background)
            this.selectedBackground = view.findViewById<View>(R.id.selected_background)
            this.notSelectedBackground = view.findViewById<View>(R.id.not_selected_background)
            this.dayNumber = view.findViewById<TextView>(R.id.day_number)
            this.verseLabelView = view.findViewById<TextView>(R.id.verse_label_view)
        }
    }

    class RelatedPlansHolder(view: View) : StatusAdapter.ViewHolder(view) {
        val imageView: ImageView

        init {
            this.imageView = view.findViewById<ImageView>(R.id.image)
        }
    }

    private var mPlan: ReadingPlan? = null

    /**
     * Changes only the data flags and notifies nothing, so tiles keep their old look until they
     * are rebound.
     */
    fun clearSelected() {
        this.mDataSet.get(this.mSelectedIndex).setSelected(false)
        for (day in this.mDataSet) {
            day.setSelected(false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusAdapter.ViewHolder {
        // Type 1 inflates the related-plans layout and any other type inflates a day tile,
        // matching getItemViewType.
        if (viewType == 1) {
            val relatedPlans: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_related_plans, parent, false)
            return RelatedPlansHolder(relatedPlans)
        }
        val dayView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_reading_plan_day, parent, false)
        return DayHolder(dayView)
    }

    override fun onBindViewHolder(holder: StatusAdapter.ViewHolder, position: Int) {
        val item: ReadingPlanDay = this.mDataSet.get(position)
        val day = item.getDay()

        if (this.getItemViewType(position) == 0 && holder is StatusAdapter.DayHolder) {
            val dayHolder: StatusAdapter.DayHolder = holder as StatusAdapter.DayHolder
            // Recording the index here lets a selection made through the data, such as
            // updateSelectedDay, become the one that the next click deselects.
            if (item.isSelected()) {
                this.mSelectedIndex = position
            }
            dayHolder.dayNumber.setTextColor(-0x4c000001)
            if (item.isSelected()) {
                dayHolder.dayNumber.setTextColor(-0x1)
                dayHolder.selectedBackground.visibility = View.VISIBLE
                dayHolder.notSelectedBackground.visibility = View.GONE
                dayHolder.verseLabelView.text = ""
                dayHolder.dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f)
            } else {
                dayHolder.notSelectedBackground.visibility = View.VISIBLE
                dayHolder.selectedBackground.visibility = View.GONE
                dayHolder.verseLabelView.text = day.getTemplateDay().getDescription()
                dayHolder.dayNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f)
            }
            // A completed day keeps the finished background on top of the selected or unselected
            // styling and forces the number color again.
            if (day.isCompleted()) {
                dayHolder.dayNumber.setTextColor(-0x1)
                dayHolder.finishedBackground.visibility = View.VISIBLE
            } else {
                dayHolder.finishedBackground.visibility = View.GONE
            }
            // Only the tile whose id matches mNextId shows the label, and handleTodayLabel below
            // chooses its text. INVISIBLE keeps the label's space in the layout.
            if (day.GetObjectId() == this.mNextId) {
                dayHolder.todayLabel.visibility = View.VISIBLE
            } else {
                dayHolder.todayLabel.visibility = View.INVISIBLE
            }
            val templateDay: TemplateDay? = day.getTemplateDay()
            if (templateDay != null) {
                val dayNumberText: String? = templateDay.getDayNumber().toString()
                dayHolder.dayNumber.text = dayNumberText
            }
            // The listener captures this bind's position and item. It deselects and refreshes the
            // old tile before selecting the new one, so only one tile looks selected. A negative
            // index is clamped to 0 so the list access cannot fail.
            holder.container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (this@StatusAdapter.mSelectedIndex < 0) {
                        this@StatusAdapter.mSelectedIndex = 0
                    }
                    this@StatusAdapter.mDataSet.get(this@StatusAdapter.mSelectedIndex).setSelected(false)
                    this@StatusAdapter.notifyItemChanged(this@StatusAdapter.mSelectedIndex)
                    item.setSelected(true)
                    this@StatusAdapter.mSelectedIndex = position
                    this@StatusAdapter.notifyItemChanged(position)
                    this@StatusAdapter.mCallback.onReadingDaySelected(item.getDay())
                }
            })
            // This runs for every bound day tile, but it acts only when position equals nextIndex.
            this.handleTodayLabel(holder, position)
        } else if (this.getItemViewType(position) == 1 && holder is StatusAdapter.RelatedPlansHolder) {
            (holder as StatusAdapter.RelatedPlansHolder).imageView.setImageBitmap(this.mFeaturedImage)
            holder.container.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    this@StatusAdapter.mCallback.onViewRelatedPlans()
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return this.mDataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the data item, so each list entry decides whether it is a day
        // or the related-plans banner.
        return this.mDataSet.get(position).getType()
    }

    fun getNextIndex(): Int {
        return nextIndex
    }

    private fun handleTodayLabel(holder: StatusAdapter.ViewHolder, position: Int) {
        // Each time the next-day tile is bound, the callback receives the matching return text
        // again. For example, "next" pairs with dr_return and "today" pairs with return_to_today.
        if (position == this.nextIndex) {
            val label: String
            val returnToTodayLabel: String
            if (this.displayTodayAsNext(position)) {
                label = holder.itemView.getContext().getString(R.string.next)
                returnToTodayLabel = holder.itemView.getContext().getString(R.string.dr_return)
            } else {
                label = holder.itemView.getContext().getString(R.string.today)
                returnToTodayLabel =
                    holder.itemView.getContext().getString(R.string.return_to_today)
            }
            holder.todayLabel.text = label
            mCallback.onNewReturnText(returnToTodayLabel)
        }
    }

    private fun setCurrentDayId(id: Long) {
        this.mNextId = id
        // A full refresh is needed because both the previous tile and the new tile must update
        // their today labels.
        notifyDataSetChanged()
    }

    /**
     * Use this routine to determine whether today should be labeled as "next" or not.
     */
    private fun displayTodayAsNext(position: Int): Boolean {
        // Always use the next designation if we have a goal
        if (this.hasGoal()) {
            return true
        }
        // Without a goal, only the first incomplete day can show "today". It does so when no day
        // was completed today.
        val day: ReadingPlanDay? = this.mDataSet.get(position)
        // The first incomplete day shows as next only if the last reading was completed today
        if (day != null && day.getDay() != null && position == mInitialIncompleteIndex) {
            val lastDayCompleted: ReadingPlanDay2? = this.mPlan!!.findLastReadDay()
            // getDateCompleted is scaled by 1000, so it is treated as seconds. With no completed
            // day the stamp is 0, which falls outside today, so the result is false and the tile
            // reads "today".
            val lastCompletedTime: Long = if (lastDayCompleted == null) 0 else lastDayCompleted.getDateCompleted() * 1000L
            return isDateInToday(lastCompletedTime)
        }
        // Any other position, such as a next day found after the initial one, is labeled "next".
        return true
    }

    companion object {
        /**
         * Whether the given timestamp falls on today's date.
         */
        private fun isDateInToday(lastReadStamp: Long): Boolean {
            // Two Calendars in the default time zone. Comparing both day-of-year and year keeps
            // the same date in an earlier year from matching.
            val now: Calendar = Calendar.getInstance()
            val cal: Calendar = Calendar.getInstance()
            cal.setTimeInMillis(lastReadStamp)
            return ((now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) && (now.get(Calendar.YEAR) == cal.get(
                Calendar.YEAR
            )))
        }
    }

    private fun hasGoal(): Boolean {
        // Only goalType 2 counts as a goal. With no plan set, the result is false.
        return if (this.mPlan != null) (this.mPlan!!.goalType == 2) else false
    }

    fun setPlan(plan: ReadingPlan) {
        this.mPlan = plan
        // Example: with 30 total days and findNextTemplateDay returning day 5, the index becomes
        // 4. If no next template day exists, it stays 29.
        this.mInitialIncompleteIndex = plan.totalDays - 1
        val nextDay: TemplateDay? = plan.findNextTemplateDay()
        if (nextDay != null) {
            this.mInitialIncompleteIndex = nextDay.getDayNumber().toInt() - 1
        }
    }


    fun updateCurrentDayId() {
        // Linear scan that stops at the first day with an incomplete reading. Entries whose getDay
        // is null, such as the related-plans item, are skipped.
        var i = 0
        val size: Int = this.mDataSet.size
        while (i < size) {
            val item: ReadingPlanDay = this.mDataSet.get(i)
            if (item.getDay() != null && !item.getDay().isCompleted) {
                setCurrentDayId(item.getDay().GetObjectId())
                this.nextIndex = i
                break
            }
            i++
        }
    }

    fun updateSelectedDay(selectedIndex: Int) {
        this.mSelectedIndex = selectedIndex
        // Earlier selected flags are not cleared here, so callers wanting a single selection
        // should call clearSelected first.
        this.mDataSet.get(selectedIndex).setSelected(true)
        updateSelectedDay()
    }

    fun updateSelectedDay() {
        // Refreshes only the selected tile, then recomputes the next day, which itself triggers a
        // full refresh when such a day exists.
        notifyItemChanged(this.mSelectedIndex)
        this.updateCurrentDayId()
    }

    fun setFeaturedImage(bitmap: Bitmap?) {
        this.mFeaturedImage = bitmap
        notifyDataSetChanged()
    }

    val selectedDay: ReadingPlanDay?
        get() {
            // Returns null when the index lies past the end of the list, for example after a
            // shorter list is swapped in.
            if (this.mDataSet.size > this.mSelectedIndex) {
                return this.mDataSet.get(this.mSelectedIndex)
            }
            return null
        }

    fun swapList(list: List<ReadingPlanDay>) {
        // The list is stored by reference, and mSelectedIndex and nextIndex are left as they were
        // until the next bind or updateCurrentDayId.
        this.mDataSet = list
        notifyDataSetChanged()
    }
}
