/*
 * Turns reading plan audio events from a dedicated event bus into updates on the daily reading
 * screen. After register subscribes, bus events reach the onEvent overloads. Each overload posts
 * its work to the main thread, where it updates the fragment, shows a snackbar or launches the
 * completion dialog. Context and root view are shared nullable state that unregister clears. Work
 * still queued after that falls back to built-in strings or skips the snackbar and dialog, while
 * the fragment stays referenced.
 */
package quabevio.melvovio.fragments.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanAssignmentInfoEvent
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanProgress
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanDayEvent
import quabevio.melvovio.audio.readingplans.events.ReadingPlanAudioNotDownloaded
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanAssignmentEvent
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanDayEvent
import quabevio.melvovio.fragments.nrp.ReadingPlanSnackBar
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog

import unnamed.OTString
import unnamed.ReadingPlanDay2
import unnamed.TemplateDay

/**
 * Controller for the daily reading UI of audio playback.
 *
 *
 * Listens to reading plan audio events to update the daily reading UI.
 */
class PlaybackDailyReadingController(
    private var context: Context?,
    private var rootView: View?,
    private val fragment: IAudioDailyReadingFragment,
) {
    /**
     * Bound to the main looper so every onEvent body runs on the UI thread in posting order,
     * whatever thread delivered the event.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Registers this controller to EventBus events to update the UI.
     */
    fun register() {
        EventBusAudioReadingPlans.getDefault().register(this)

        // get any currently active reading plan or assignment
        // but remove it
        var event: StartingAudioReadingPlanDayEvent? = EventBusAudioReadingPlans.getDefault()
            .removeStickyEvent(StartingAudioReadingPlanDayEvent::class.java)
        // Removing the starting and not-downloaded events, instead of only reading them, keeps a
        // later register call from replaying a day, assignment or download error that was already
        // handled.
        if (event != null) {
            onEvent(event)
        }

        var event2: StartingAudioReadingPlanAssignmentEvent? = EventBusAudioReadingPlans.getDefault()
            .removeStickyEvent(StartingAudioReadingPlanAssignmentEvent::class.java)
        if (event2 != null) {
            onEvent(event2)
        }

        var necessaryEvent: ReadingPlanAudioNotDownloaded? = EventBusAudioReadingPlans.getDefault()
            .removeStickyEvent(ReadingPlanAudioNotDownloaded::class.java)
        if (necessaryEvent != null) {
            onEvent(necessaryEvent)
        }

        // Progress and assignment info are only read, not removed, so they stay sticky and are
        // replayed on every register. Assignment info is posted after the starting day event, so
        // its plan title and reading overwrite the day's.
        var progressEvent: AudioReadingPlanProgress? = EventBusAudioReadingPlans.getDefault()
            .getStickyEvent(AudioReadingPlanProgress::class.java)
        if (progressEvent != null) {
            onEvent(progressEvent)
        }

        var assignmentInfoEvent: AudioReadingPlanAssignmentInfoEvent? = EventBusAudioReadingPlans.getDefault()
            .getStickyEvent(AudioReadingPlanAssignmentInfoEvent::class.java)
        if (assignmentInfoEvent != null) {
            onEvent(assignmentInfoEvent)
        }
    }

    /**
     * Unregisters this controller.
     */
    fun unregister() {
        EventBusAudioReadingPlans.getDefault().unregister(this)
        // Runnables already posted may still run after this, so the handlers below check these
        // fields for null.
        this.context = null
        this.rootView = null
    }

    fun onEvent(event: StartingAudioReadingPlanDayEvent) {
        handler.post {
            // Clears the sticky copy so a live event is not replayed on the next register. When
            // the event was replayed from register, it has already been removed and nothing is
            // left to clear.
            EventBusAudioReadingPlans.getDefault()
                .removeStickyEvent(StartingAudioReadingPlanDayEvent::class.java)

            val planName = event.plan.name.toString2()
            val day: ReadingPlanDay2 = event.day.findDayCompletion(event.plan.GetObjectId())
            val readingName: String = getReadingName(day)
            fragment.updatePlanTitleAndReading(planName, readingName)
            fragment.hideReadingComplete()
        }
    }

    fun onEvent(event: StartingAudioReadingPlanAssignmentEvent) {
        handler.post {
            EventBusAudioReadingPlans.getDefault()
                .removeStickyEvent(StartingAudioReadingPlanAssignmentEvent::class.java)
            val assignmentAsString = event.assignment.getDisplayTitle(false)
            fragment.updateContinuingTo(assignmentAsString)
            fragment.showContinuingToast()
        }
    }

    /**
     * Only clears the sticky event, with no UI change for a finished assignment.
     */
    fun onEvent(event: FinishedAudioReadingPlanAssignmentEvent) {
        handler.post {
            EventBusAudioReadingPlans.getDefault()
                .removeStickyEvent(FinishedAudioReadingPlanAssignmentEvent::class.java)
        }
    }

    fun onEvent(event: FinishedAudioReadingPlanDayEvent) {
        handler.post {
            EventBusAudioReadingPlans.getDefault()
                .removeStickyEvent(FinishedAudioReadingPlanDayEvent::class.java)

            val plan = event.plan
            // A null plan, or an unfinished plan with no next template day, leaves the screen
            // unchanged. A completed plan gets both the dialog and the fragment's complete state.
            if (plan != null) {
                if (plan.isCompleted()) {
                    showPlanCompleteDialog(plan.GetObjectId())
                    fragment.showReadingPlanComplete()
                } else {
                    val nextDay: TemplateDay? = plan.findNextTemplateDay()
                    if (nextDay != null) {
                        fragment.showReadingComplete(plan, nextDay)
                    }
                }
            }
        }
    }

    fun onEvent(event: AudioReadingPlanProgress) {
        handler.post {
            // Converts a percentage to a fraction, e.g. 45 becomes 0.45.
            val percent: Float = event.progressPercent / 100.0f
            fragment.updateProgress(percent)
        }
    }

    fun onEvent(event: ReadingPlanAudioNotDownloaded) {
        handler.post {
            EventBusAudioReadingPlans.getDefault()
                .removeStickyEvent(ReadingPlanAudioNotDownloaded::class.java)

            val snackBarText: String
            snackBarText =
                if ((QuabeVioApplication.getInstance().wifiConnected())) {
                    context?.getString(R.string.audio_playback_error_unknown)
                        ?: "There was a problem with playback. Please try again later."
                } else {
                    context?.getString(R.string.audio_playback_error_internet)
                        ?: "There was a problem with playback. Please check your internet connection."
                }

            val okText: String = context?.getString(R.string.ok) ?: "OK"

            // Without a root view, e.g. after unregister, no snackbar is shown.
            rootView?.let {
                ReadingPlanSnackBar.show(it, snackBarText, okText)
            }
        }
    }

    fun onEvent(event: AudioReadingPlanAssignmentInfoEvent) {
        handler.post {
            val planName = event.plan.name.toString2()
            val assignmentAsString = event.assignment.getDisplayTitle(false)
            fragment.updatePlanTitleAndReading(planName, assignmentAsString)
        }
    }

    //region Helpers
    /**
     * Returns a string like "Reading 2" for the passed ReadingPlanDay.
     */
    private fun getReadingName(day: ReadingPlanDay2): String {
        // Day number 2 with the format "Reading %1$d" gives "Reading 2". The same text is built by
        // hand when context is null.
        val b = day.templateDay.dayNumber

        context?.let {
            val formatString = it.getString(R.string.reading_number) ?: "Reading %1\$d"
            return OTString.formatted(formatString, b).toString2()
        }

        return "Reading $b"
    }

    /**
     * If the context and root view are non-null, a reading plan completion dialog is launched.
     */
    private fun showPlanCompleteDialog(planId: Long) {
        val localContext = context
        // Both must be set, so no dialog is launched after unregister, even though only the
        // context is passed on.
        if (rootView != null && localContext != null) {
            ReadingPlanCompleteDialog.launch(localContext, planId, true)
        }
    }

    //endregion
}
