/*
 * Turns audio reading-plan events from EventBusAudioReadingPlans into snackbars and a
 * continue-listening dialog. The constructor only stores the view and context. Events arrive
 * between register and unregister, and unregister also clears both references. Every handler posts
 * its work through a main-looper Handler. Starting an assignment shows a continuing-to snackbar,
 * finishing a day shows plan-complete or offers the next day, and a not-downloaded event shows an
 * error snackbar.
 */
package quabevio.melvovio.fragments.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanDayEvent
import quabevio.melvovio.audio.readingplans.events.ReadingPlanAudioNotDownloaded
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanDayEvent
import quabevio.melvovio.fragments.nrp.ContinueListeningDialog
import quabevio.melvovio.fragments.nrp.ReadingPlanSnackBar
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils

import unnamed.OTString
import unnamed.ReadingPlan
import unnamed.TemplateAssignment
import unnamed.TemplateDay

class MainDailyReadingController(rootView: View?, context: Context?) {
    private var rootView: View? = null
    private var context: Context? = null
    /**
     * Bound to the main looper so posted work runs on the UI thread.
     */
    private val handler: Handler

    /**
     * Constructor
     */
    init {
        handler = Handler(Looper.getMainLooper())
        this.rootView = rootView
        this.context = context
    }

    /**
     * Replaces the stored view and context before subscribing.
     */
    fun register(rootView: View?, context: Context?) {
        this.rootView = rootView
        this.context = context
        EventBusAudioReadingPlans.getDefault().register(this)
    }

    /**
     * Runnables already posted still run after this; the snackbar helpers then find the references
     * null and skip showing.
     */
    fun unregister() {
        EventBusAudioReadingPlans.getDefault().unregister(this)
        rootView = null
        context = null
    }

    fun onEvent(event: StartingAudioReadingPlanDayEvent) {
        handler.post(Runnable {  })
    }

    fun onEvent(event: StartingAudioReadingPlanAssignmentEvent) {
        handler.post(Runnable { showContinuingToSnackbar(event.plan, event.assignment) })
    }

    fun onEvent(event: FinishedAudioReadingPlanAssignmentEvent) {
        handler.post(Runnable {  })
    }

    /**
     * A finished day without a plan does nothing; a completed plan shows the complete snackbar,
     * otherwise the dialog offers the next day.
     */
    fun onEvent(event: FinishedAudioReadingPlanDayEvent) {
        handler.post(Runnable {
            val plan = event.getPlan()
            if (plan != null) {
                // Show plan complete or move on to next day?
                if (plan.isCompleted()) {
                    showPlanCompleteDialog()
                } else {
                    showNextReadingDialog(plan!!)
                }
            }
        })
    }

    fun onEvent(event: ReadingPlanAudioNotDownloaded) {
        // post this to the next run loop
        handler.post(Runnable {
            // Removing the stored sticky copy keeps this error from being handed out again.
            EventBusAudioReadingPlans.getDefault().removeStickyEvent(event)
            val activity: QuabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
            val title: String
            // With Wi-Fi connected the failure is reported as unknown, otherwise as an internet
            // problem. The snackbar attaches to the activity's drawer layout, not rootView.
            title = if (QuabeVioApplication.getInstance()
                    .wifiConnected()
            ) {
                activity.getString(R.string.audio_playback_error_unknown)
            } else {
                activity.getString(R.string.audio_playback_error_internet)
            }
            val action = activity.getString(R.string.ok)
            val view: View = activity.findViewById(R.id.drawer_layout)
            ReadingPlanSnackBar.show(view, title, action)
        })
    }

    private fun showContinuingToSnackbar(plan: ReadingPlan, assignment: TemplateAssignment) {
        // Phones get the two-line message with the done count; other devices get only the
        // continuing-to line.
        if (UIUtils.isPhone()) showContinuingToSnackbarPhone(
            plan,
            assignment
        ) else showContinuingToSnackbarTablet(assignment)
    }

    private fun showContinuingToSnackbarPhone(plan: ReadingPlan, assignment: TemplateAssignment) {
        val totalAssignments = assignment.day.getAssignments()
            .Length()
        // Position comes from assignmentOrder and the total from the day's assignments, so order 2
        // of 5 fills the format with "2" and "5".
        val currentAssignment: Long = assignment.assignmentOrder
        val format = rootView?.context?.getString(R.string.dr_x_of_x_done) ?: "%1\$i of %2\$i Done"
        val xDoneTitle = OTString.formatted(
            format, currentAssignment.toString(),
            totalAssignments.toString()
        )

        val continuingToTitle = assignment.getDisplayTitle(false)
        if (context != null && rootView != null) {
            // Produces "<continuing-to label>: <assignment title>" with the done count on a second
            // line.
            val msg = String.format(
                "%s: %s\n%s", context?.getString(R.string.dr_continuing_to),
                continuingToTitle, xDoneTitle
            )
            val action: String =
                context?.getString(R.string.settings_continue) ?: "Continue"
            ReadingPlanSnackBar.show(rootView!!, msg, action)
        }
    }

    private fun showContinuingToSnackbarTablet(assignment: TemplateAssignment) {
        val continuingToTitle = assignment.getDisplayTitle(false)
        if (context != null && rootView != null) {
            val msg = String.format(
                "%s: %s", context?.getString(R.string.dr_continuing_to),
                continuingToTitle
            )
            val action: String =
                context?.getString(R.string.settings_continue) ?: "Continue"
            ReadingPlanSnackBar.show(rootView!!, msg, action)
        }
    }

    private fun showPlanCompleteDialog() {
        if (rootView != null && context != null) {
            val msg = context!!.getString(R.string.dr_reading_plan_is_complete)
            val action: String =
                context?.getString(R.string.ok) ?: "OK"
            ReadingPlanSnackBar.show(rootView!!, msg, action)
        }
    }

    private fun showNextReadingDialog(plan: ReadingPlan) {
        if (context != null) {
            // Done does nothing; Continue starts the chosen next day through the shared
            // AudioReadingPlanController.
            ContinueListeningDialog.showDialog(context!!, plan, object :
                ContinueListeningDialog.Callback {
                override fun onDoneClicked() {}
                override fun onContinueClicked(nextDay: TemplateDay) {
                    startNextReading(plan, nextDay)
                }
            })
        }
    }

    private fun startNextReading(plan: ReadingPlan, day: TemplateDay) {
        val controller = AudioReadingPlanController.getInstance()
        controller.start(plan.GetObjectId(), day, false)
    }
}
