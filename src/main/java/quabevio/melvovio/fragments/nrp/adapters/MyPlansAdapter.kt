/*
 * Shows the user's reading plans in a RecyclerView, with every row in either a portrait card
 * layout or a compact list layout chosen by one shared listType. Data comes in through swapList
 * and the layout through setListType. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder fills it. Portrait rows show a cover image, a blur, two progress rings, goal
 * prompts and buttons wired to the Callback. List rows show a cover, a title and a completed-days
 * line, and the whole row opens the schedule. Binding can set the askedToSetGoal flag on the
 * CurrentPlan objects it receives.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.audio.views.CircularProgressBar
import quabevio.melvovio.fragments.nrp.data.CurrentPlan
import quabevio.melvovio.fragments.nrp.util.NrpUtil

import com.squareup.picasso.Picasso

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import unnamed.OTString
import unnamed.ReadingPlan

/**
 * The callback receives every user action from a row, along with the CurrentPlan bound to that
 * row.
 */
class MyPlansAdapter(private val callback: Callback) : RecyclerView.Adapter<MyPlansAdapter.ViewHolder>() {

    /**
     * Starts empty, so the adapter reports zero items until swapList is called.
     */
    private var dataSet = emptyList<CurrentPlan>()
    /**
     * 0 selects the portrait layout and 1 the list layout. Any other value inflates a portrait
     * holder through the else branch but matches neither bind branch, so those rows are never
     * filled.
     */
    private var listType: Int = 0

    interface Callback {
        fun onViewScheduleClicked(item: CurrentPlan?)
        fun onContinueReadingClicked(item: CurrentPlan?)
        fun onCreateGoal(item: CurrentPlan?)
    }

    /**
     * viewType is always listType, because getItemViewType ignores the position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_reading_plan_list, parent, false)
                ListViewHolder(view)

            } else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_reading_plan, parent, false)
                PortraitViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val item = dataSet[position]
        val templateId = item.plan.readingTemplateId
        when {
            // Both the view type and the holder class are checked, so a holder of the wrong class
            // is left unbound rather than cast.
            getItemViewType(position) == 0 && holder is PortraitViewHolder -> {
                // getDimension returns pixels as a float, and toInt truncates them, so the image
                // is resized to whole pixels.
                val width = holder.itemView.context.resources.getDimension(R.dimen.rp_portrait_width).toInt()
                val height = holder.itemView.context.resources.getDimension(R.dimen.rp_portrait_height).toInt()
                Picasso.get()
                    .load(NrpUtil.createUrlPortrait(templateId))
                    .centerCrop()
                    .resize(width, height)
                    .placeholder(context.getDrawable(R.drawable.ic_my_plan_portrait_placeholder)
                        ?: throw NullPointerException())
                    .into(holder.imageView)

                // The blur draws the card's content behind the blurred view and clears each frame
                // with translucent black.
                holder.blurredView.setupWith(holder.cardView)
                    .setFrameClearDrawable(ColorDrawable(0x44000000))
                    .setBlurAlgorithm(RenderScriptBlur(holder.itemView.context))
                    .setBlurRadius(24f)
                    .setHasFixedTransformationMatrix(true)


                holder.percentView.text = formatProgress(item.percentProgress)
                holder.titleView.text = item.title
                holder.nextAssignment.text = item.nextAssignment
                holder.viewSchedule.setOnClickListener {
                    callback.onViewScheduleClicked(item)
                }
                holder.itemView.setOnClickListener { } // empty listener consumes the click

                // handleGoalViews must run after the listeners above, because it sets the goal
                // containers' final visibility.
                handleDaysBehind(holder, item)
                handleContinueReading(holder, item)
                handleGoalViews(holder, item)
                setCircularProgress(holder, item.percentProgress, item.estimatedProgress)
            }
            getItemViewType(position) == 1 && holder is ListViewHolder -> {
                Picasso.get()
                    .load(item.coverUrl)
                    .fit()
                    .placeholder(context.getDrawable(R.drawable.ic_my_plan_list_placeholder) ?: throw NullPointerException())
                    .into(holder.imageView)

                // no percent progress view

                holder.titleView.text = item.title

                // List rows show completed days instead of the percent and goal views.
                formatDaysCompleted(holder, item)
                holder.itemView.setOnClickListener {
                    callback.onViewScheduleClicked(item)
                }
            }
        }
    }

    /**
     * The second ring starts where actual progress ends and covers the shortfall. For example,
     * actual 40 and estimated 55 give a 15-point ring starting at 40. Actual 60 and estimated 50
     * give diff -10, which is clamped to 0.
     */
    private fun setCircularProgress(holder: PortraitViewHolder, actualProgress: Int, estimatedProgress: Int) {
        val diff = estimatedProgress - actualProgress
        val behind = if (diff < 0) {
            0
        } else diff
        holder.progressCircular.progress = actualProgress
        holder.progressBehind.setStartPercent(actualProgress.toFloat())
        holder.progressBehind.progress = behind
    }

    /**
     * For goalType 0, the set-goal prompt shows only on the first bind while askedToSetGoal is
     * false. That bind sets the flag, so a later rebind, such as after scrolling, hides the
     * prompt. Estimated completion shows only for goalType 2. A calendar-locked plan hides both.
     */
    private fun setGoalVisibility(holder: PortraitViewHolder, item: CurrentPlan) {
        val goalType = item.plan.goalType
        var showSetGoal = View.VISIBLE
        var showEstimatedCompletion = if (goalType == 2) View.VISIBLE else View.GONE
        if (!item.askedToSetGoal && goalType == 0) {
            item.askedToSetGoal = true
        } else {
            showSetGoal = View.GONE
        }
        // We don't show goal if the plan is locked for a date
        if (item.plan.isCalendarLocked) {
            showSetGoal = View.GONE
            showEstimatedCompletion = View.GONE
        }
        holder.setGoalContainer.visibility = showSetGoal
        holder.estimatedCompletionContainer.visibility = showEstimatedCompletion
    }

    override fun getItemViewType(position: Int): Int {
        return listType
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * The list is stored as given, and notifyDataSetChanged rebinds every visible row.
     */
    fun swapList(list: List<CurrentPlan>) {
        dataSet = list
        notifyDataSetChanged()
    }

    /**
     * Nothing is notified here, so call this before swapList, or rows already created keep their
     * old layout.
     */
    fun setListType(listType: Int) {
        this.listType = listType
    }

    private fun handleContinueReading(holder: PortraitViewHolder, item: CurrentPlan) {
        val resId = if (item.isAudio) R.string.rp_continue_listening else R.string.rp_continue_reading
        holder.continueReading.setText(resId)
        holder.continueReading.setOnClickListener { callback.onContinueReadingClicked(item) }
    }

    /**
     * The completion text is set even when its container ends up hidden. "Not now" marks the plan
     * as asked and hides the prompt directly, without a rebind. "Yes" only forwards the plan to
     * the callback.
     */
    private fun handleGoalViews(holder: PortraitViewHolder, item: CurrentPlan){
        formatCompletionDate(holder, item)
        holder.yes.setOnClickListener {
            callback.onCreateGoal(item)
        }
        holder.notNow.setOnClickListener {
            item.askedToSetGoal = true
            holder.setGoalContainer.visibility = View.GONE
        }
        setGoalVisibility(holder, item)
    }

    /**
     * Both layouts must contain the image and title ids. A missing id yields null, and assigning
     * it to these non-null properties throws when the holder is created.
     */
    open inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image)
        val titleView: BaseTextView = view.findViewById(R.id.title)
    }

    inner class ListViewHolder(view: View) : ViewHolder(view) {
        /**
         * Only list rows have a subtitle, which formatDaysCompleted fills.
         */
        val subTitle: BaseTextView = view.findViewById(R.id.subtitle)
    }

    /**
     * Every id below must exist in the portrait layout for the same reason as in the base holder.
     */
    inner class PortraitViewHolder(view: View) : ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.card_view)
        val blurredView: BlurView = view.findViewById(R.id.blurred_image)
        val percentView: BaseTextView = view.findViewById(R.id.percent)
        val daysBehind: BaseTextView = view.findViewById(R.id.days_behind)
        val progressCircular: CircularProgressBar = view.findViewById(R.id.progress_circular)
        val progressBehind: CircularProgressBar = view.findViewById(R.id.progress_behind)
        val nextAssignment: BaseTextView = view.findViewById(R.id.next_assignment)
        val continueReading: BaseTextView = view.findViewById(R.id.continue_reading)
        val viewSchedule: BaseTextView = view.findViewById(R.id.view_schedule)
        val loading: View = view.findViewById(R.id.loading)
        val estimatedCompletionContainer: View = view.findViewById(R.id.estimated_completion_container)
        val estimatedCompletionText: TextView = view.findViewById(R.id.estimated_completion)

        val setGoalContainer: View = view.findViewById(R.id.set_goal_container)
        val yes: View = view.findViewById(R.id.yes)
        val notNow: View = view.findViewById(R.id.not_now)
    }

    companion object {

        /**
         * goalType 2 shows the date set by the goal, and any other type shows a date estimated
         * from the days remaining.
         */
        private fun formatCompletionDate(holder: PortraitViewHolder, item: CurrentPlan) {
            val completionString = if (item.plan.goalType == 2) {
                getGoalEndDate(holder.itemView.context, item.plan)
            } else {
                getEstimatedEndDate(holder.itemView.context, item.plan)
            }
            holder.estimatedCompletionText.text = completionString
        }

        /**
         * Formats the completion using the goal date
         */
        private fun getGoalEndDate(
            context: Context,
            plan: ReadingPlan): String {
            // goalStartDate is in seconds and is scaled to milliseconds. For example, 1_700_000 s
            // becomes 1_700_000_000 ms.
            val goalMs = plan.goalStartDate * 1000L
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = goalMs
            // Adding to DAY_OF_YEAR rolls over month and year boundaries. The reading goal is
            // truncated to whole days.
            calendar.add(Calendar.DAY_OF_YEAR, plan.getReadingGoal().toInt())
            val date = Date(calendar.timeInMillis)
            // Uses the device's short date format, which can differ from the fixed pattern in
            // getEstimatedEndDate.
            val completionString = DateFormat.getDateFormat(context).format(date)
            return context.getString(R.string.completion_goal) + " " + completionString
        }

        /**
         * Formats the completion using the remaining days
         */
        private fun getEstimatedEndDate(
            context: Context,
            plan: ReadingPlan): String {
            // 24L makes the arithmetic Long. For example, 3 remaining days give 259_200_000 ms,
            // which is added to the current time.
            val dateMs = plan.remainingDays * 24L * 60 * 60 * 1000L
            val date = Date(System.currentTimeMillis() + dateMs)
            // A fixed pattern with the default locale's month names, such as "Mar 5, 2024".
            val dateString = SimpleDateFormat("MMM d, yyyy").format(date)
            return OTString.formatted(context.getString(R.string.estimated_completion_formatted), dateString).toString2()
        }

        /**
         * Formats X out of 100 percentage
         */
        private fun formatProgress(percent: Int): String {
            // For example, 42 becomes "42%", and %% produces the literal percent sign.
            return String.format(Locale.getDefault(), "%d%%", percent)
        }

        private fun handleDaysBehind(
            holder: PortraitViewHolder,
            item: CurrentPlan
        ) {
            // The text is set even when the view is about to be hidden.
            holder.daysBehind.text = OTString.formatted(
                holder.itemView.context.resources.getString(R.string.number_behind),
                item.daysBehind
            ).toString2()

            // Shown only when the plan is behind by at least one day and has goal type 2.
            val show = if (item.daysBehind > 0 && item.plan.goalType == 2){
                View.VISIBLE
            } else View.GONE
            holder.daysBehind.visibility = show
        }

        private fun formatDaysCompleted(holder: ListViewHolder, item: CurrentPlan) {
            // The resource string is used as a format pattern and is filled with the plan's
            // completedDays.
            var msg = holder.itemView.context.getString(R.string.rp_XdX_days_completed)
            msg = String.format(Locale.getDefault(), msg, item.plan.completedDays)
            holder.subTitle.text = msg
        }
    }
}
