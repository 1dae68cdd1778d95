/*
 * Shows the reminders of one ReadingPlan, where each Reminder's type chooses its row. Type 0 is a
 * day-selector row configured with that reminder, and type 1 is an add row. Tapping the add row
 * fetches the plan's nextSession off the main thread and posts ReminderAdded on EventBusRP; the
 * adapter does not insert the new row itself. removeItem and findItemByReminderId match rows by
 * reminder object id and skip rows that have no reminder.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.Reminder
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReminderAdded
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable

import unnamed.ReadingPlan
import unnamed.ReadingPlanReminder

class RemindersAdapter(var mDataSet: ArrayList<Reminder>, var mPlan: ReadingPlan, var mReminderCallback: ReadingPlanDaySelector.Callback) : RecyclerView.Adapter<RemindersAdapter.ViewHolder>() {

    /**
     * Both views are nullable because each layout holds only one of them, and binding uses safe
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val reminderView: ReadingPlanDaySelector? =
                itemView.findViewById(R.id.reading_plan_selector)
        val emptyMessage: TextView? =
                itemView.findViewById(R.id.empty_message)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // view type 0 is a regular reminder, 1 is the "add reminder" row
        val view = when (viewType) {
                0 -> inflater.inflate(R.layout.nux_reading_plan_reminder_item, viewGroup, false)
                1 -> inflater.inflate(R.layout.add_reminder_item, viewGroup, false)
                else -> inflater.inflate(R.layout.nux_reading_plan_reminder_item, viewGroup, false)
            }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Types other than 0 and 1 get the reminder layout but are left unbound here.
        when (getItemViewType(position)) {
            // The position is passed so the selector knows its own index in the list.
            0 -> holder.reminderView?.configure(mReminderCallback, mPlan, mDataSet[position].reminder, position)
            1 -> {
                holder.itemView.setOnClickListener {
                    addReminder()
                }
                // The empty message shows only when the add row is the sole entry (size 1) and
                // hides once any other row exists.
                holder.emptyMessage?.let {
                    if (mDataSet.size > 1)
                        it.visibility =  View.GONE
                    else it.visibility = View.VISIBLE }
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        return mDataSet[position].type
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    fun swapList(list: ArrayList<Reminder>) {
        this.mDataSet = list
        notifyDataSetChanged()
    }

    /**
     * Only the first match is removed, and the break is required because removal shifts indexes
     * inside a range fixed to the old size. For example, ids [5, 9, add] with 9 removed drops
     * index 1, and the add row moves to 1.
     */
    fun removeItem(reminderId: Long) {
        for (i in 0..(mDataSet.size - 1)) {
            val item = mDataSet[i]
            val item2 = item.reminder
            if (item2 != null) {
                if (item2.GetObjectId() == reminderId) {
                    mDataSet.removeAt(i)
                    notifyItemRemoved(i)
                    break
                }
            }
        }
    }

    /**
     * Returns the index of the first row whose reminder id matches, else -1.
     */
    fun findItemByReminderId(reminderId: Long): Int {
        for (i in 0..(mDataSet.size - 1)) {
            val reminder = mDataSet[i]
            val item2 = reminder.reminder
            if (item2 != null) {
                if (item2.GetObjectId() == reminderId)
                    return i
            }
        }
        return -1
    }

    private fun addReminder() {
        // The fetched session is not used; the ReminderAdded event tells listeners to refresh.
        GenericAsyncTask.runAsync<Void, Void, ReadingPlanReminder>(AsyncRunnable { mPlan.nextSession },
                ResultRunnable<ReadingPlanReminder> { result -> EventBusRP.getDefault().post(ReminderAdded()) })
    }
}
