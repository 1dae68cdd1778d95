/*
 * Shows the TemplateAssignment rows of one ReadingPlan, each with a title and a checkbox that
 * marks the assignment complete or incomplete for that plan. The owner sets plan and supplies rows
 * through swapList. Checkbox toggles are logged and reported through Callback. The title's
 * strike-through and color follow the checkbox state.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.FlurryDelegate

import unnamed.ReadingPlan
import unnamed.TemplateAssignment

class AssignmentsAdapter(private val mCallback: Callback) : RecyclerView.Adapter<AssignmentsAdapter.ViewHolder>() {
    /**
     * Rows are bound only while this is non-null. Assigning it does not refresh anything, so set
     * it before swapList or notify afterwards.
     */
    var plan: ReadingPlan? = null
    private var mDataSet: List<TemplateAssignment> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_reading_assignment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val assignment: TemplateAssignment = mDataSet[position]
        // With no plan the row stays as inflated, with no title, no checkbox state and no
        // listeners.
        val plan: ReadingPlan = plan ?: return
        val isCompleted: Boolean = assignment.isCompletedOn(plan.GetObjectId())
        holder.title.text = assignment.getDisplayTitle(true)
        updateTextView(holder.title, isCompleted)
        // This is set before the new listener is attached, so restoring the stored state does not
        // log an event or mark the assignment again.
        holder.checkBox.isChecked = isCompleted
        holder.checkBox.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                FlurryDelegate.logEvent("Daily Reading - Manually Completed Assignment")
                // Completion is recorded against the plan looked up by id rather than the held
                // object, while unchecking passes only the id.
                assignment.markComplete(ReadingPlan.getPlanById(plan.GetObjectId()), true)
                mCallback.onAssignmentCompleted(assignment)
            } else {
                FlurryDelegate.logEvent("Daily Reading - Manually Unfinished Assignment")
                assignment.markIncomplete(plan.GetObjectId())
                mCallback.onAssignmentUncompleted(assignment)
            }
            // The title is restyled from the new checked state, not from the isCompleted captured
            // at bind time.
            updateTextView(holder.title, isChecked)
        }
        // Tapping the row itself only reports to the callback and changes no completion state.
        holder.itemView.setOnClickListener { view: View? -> mCallback.onAssignmentClick(assignment) }
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    fun swapList(assignments: List<TemplateAssignment>) {
        // The given list reference is kept and every row is rebound.
        mDataSet = assignments
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val checkBox: CheckBox = view.findViewById(R.id.checkbox)

        init {
        // Holders are kept out of the recycled pool, so a holder is not reused for another
        // assignment and its listeners are not carried over.
        setIsRecyclable(false)
        }
    }

    interface Callback {
        fun onAssignmentClick(assignment: TemplateAssignment)
        fun onAssignmentCompleted(assignment: TemplateAssignment)
        fun onAssignmentUncompleted(assignment: TemplateAssignment)
    }

    companion object {
        // Completed assignments are struck through and dimmed
        private fun updateTextView(textView: TextView, isComplete: Boolean) {
            if (isComplete) {
                textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // Alpha 0x80 over white gives roughly half-opaque white text.
                textView.setTextColor(0x80FFFFFF.toInt())
            } else {
                // Masking with the inverted flag clears only strike-through and leaves the other
                // paint flags as they were.
                textView.paintFlags = textView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                textView.setTextColor(Color.WHITE)
            }
        }
    }
}
