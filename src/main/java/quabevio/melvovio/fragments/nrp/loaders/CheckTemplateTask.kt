/*
 * Checks off the main thread whether a reading plan's template database file exists on disk, then
 * acts on the answer on the main thread. The AsyncTask subclass stores the plan passed to execute
 * in myPlan during doInBackground, and onPostExecute reads it back. If the file exists and the
 * fragment is still reachable, the plan's preferred document decides the path. An audio document
 * that opens is handed to the audio controller through continueListening; an audio document that
 * fails to open shows a toast. Any other case starts the plan through DailyReadingManager, then
 * finishes the host activity and posts a toolbar-closing event.
 */
package quabevio.melvovio.fragments.nrp.loaders

import android.os.AsyncTask
import android.widget.Toast

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.fragments.ToolbarFragment

import core.otBook.library.otLibrary

import java.io.File
import java.lang.ref.WeakReference

import unnamed.AppFolders
import unnamed.DailyReadingManager
import unnamed.ReadingPlan

/**
 * Used to asynchronously check the reading plan is really installed.
 */
class CheckTemplateTask(private val fragmentRef: WeakReference<Fragment>) : AsyncTask<ReadingPlan, Void, Boolean>() {

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so it
     * is initialized by the time onPostExecute reads it.
     */
    private lateinit var myPlan: ReadingPlan

    /**
     * For example, template id 42 formats to "readingtemplate_42.sqlite".
     */
    private val TEMPLATE_NAME_PATTERN = "readingtemplate_%d.sqlite"

    override fun onPostExecute(result: Boolean) {
        val context = fragmentRef.get()
        // A missing template file ends the task silently, with no toast and no navigation.
        if (!result) {
            return
        }
        // The fragment is held only weakly, so it can be gone by now; in that case nothing at all
        // happens.
        if (context != null) {
            val planId = myPlan.GetObjectId()
            val docId = myPlan.preferredProductId
            val doc = otLibrary.getInstance().getDocumentCached(docId)
            if (doc != null) {
                // document type 2 is audio
                if (doc.getDocumentType() == 2) {
                    // always try to play audio if possible
                    if (otLibrary.getInstance().openDocumentReader(docId) != null) {
                        continueListening(planId)
                        return
                    } else {
                        Toast.makeText(context.context, R.string.error_an_unknown_err_occurred, Toast.LENGTH_LONG).show()
                        return
                    }
                }
            }
            // Reached when the document is not cached or is not of type 2, so such plans start as
            // ordinary reading plans.
            DailyReadingManager.getInstance().startPlanFromId(planId)
            context.activity?.finish()
            // closes the toolbar and the study bar
            UXEventBus.getDefault().post(ToolbarFragment.CloseToolbarAndStudyBar())
        }
    }

    /**
     * The activity is finished only if the fragment still exists, but the close event is posted
     * and audio playback is started either way.
     */
    private fun continueListening(id: Long) {
        val context: Fragment? = fragmentRef.get()
        if (context != null) {
            context.activity?.finish()
        }
        // closes the toolbar and the study bar
        UXEventBus.getDefault().post(ToolbarFragment.CloseToolbarAndStudyBar())
        AudioReadingPlanController.getInstance().start(id)
    }

    /**
     * Only the first plan passed to execute is used; calling execute with no plans throws here.
     */
    override fun doInBackground(vararg params: ReadingPlan): Boolean {
        val readingPlan = params[0]
        myPlan = readingPlan
        return isTemplateReallyInstalled(readingPlan.readingTemplateId)
    }

    @Synchronized
    private fun isTemplateReallyInstalled(templateId: Long): Boolean {
        // The id is boxed so the format call sees a Long matching %d.
        val dbName = java.lang.String.format(TEMPLATE_NAME_PATTERN, java.lang.Long.valueOf(templateId))
        val filename = AppFolders.getReadingPlansFolder().path + "/" + dbName
        val toFile = File(filename)
        return toFile.exists()
    }
}
