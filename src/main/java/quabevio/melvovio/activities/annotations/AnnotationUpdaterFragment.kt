/*
 * Shows how many annotations still need updating and whether background servicing is running.
 * While the fragment is resumed, a Timer calls refreshView every 2000 ms, starting immediately.
 * The count is the number of AnnotationLocator's unlocated annotations plus the orphaned
 * annotations of every document id in otLibrary. TimerTask runs on the timer's own thread, so the
 * count is computed there and an UpdateFragmentRunnable is posted to the activity's main looper to
 * change the views. onPause cancels the timer, so refreshes stop while the fragment is not in the
 * foreground.
 */
package quabevio.melvovio.activities.annotations

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import core.otBook.library.otLibrary
import java.util.Timer
import java.util.TimerTask
import unnamed.AppData
import unnamed.AnnotationLocator

class AnnotationUpdaterFragment : Fragment(), View.OnClickListener {
    private var mVisibile = true
    /**
     * Created in onResume and cancelled and cleared in onPause; a new Timer is needed each time
     * because a cancelled Timer cannot schedule tasks again.
     */
    var refreshTimer : Timer? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.fragment_annotation_updater, container, false)
        handleToolbar(view)


        return view
    }

    override fun onResume() {
        super.onResume()
        //Start a timer
        refreshTimer = Timer()
        // A delay of 0 and a period of 2000 ms mean the first refresh runs at once and then
        // repeats every two seconds at a fixed rate.
        refreshTimer!!.scheduleAtFixedRate(object:TimerTask(){
            override fun run() {
                refreshView()
            }
        },0,2000)
    }

    override fun onPause() {
        super.onPause()
        refreshTimer!!.cancel()
        refreshTimer = null
    }



    /**
     * Makes the back arrow use the activity's back handling and sets the title text.
     */
    private fun handleToolbar(view: View){
        var back = view.findViewById<View>(R.id.back)
        back.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })

        var title = view.findViewById<BaseTextView>(R.id.note_title)
        title.setText(R.string.my_stuff_annotation_updater)
    }

    /**
     * Runs on the Timer thread, and null results from AnnotationLocator add nothing. For example,
     * 3 unlocated annotations plus 2 orphaned ones in one book and none elsewhere give a count of
     * 5.
     */
    fun refreshView(){
        var count = 0
        var unlocatedAnnotations = AnnotationLocator.findUnlocatedAnnotations()
        if (unlocatedAnnotations != null)
            count+=unlocatedAnnotations.size()
        var library = otLibrary.getInstance()
        for (nBookId in library.getDocumentIds()) {
            var orphanedAnnotations = AnnotationLocator.findOrphanedAnnotations(nBookId)
            if  (orphanedAnnotations != null)
                count+= orphanedAnnotations.size()
        }

        // activity is null once the fragment is detached; the count is then dropped and no UI
        // update is posted.
        val act:Activity? = activity
        if (act != null) {
            val mainHandler = Handler(act.getMainLooper());
            mainHandler.post(UpdateFragmentRunnable(count))
        }
    }

    /**
     * Finds the views through the activity rather than the fragment's own view, and returns early
     * if the fragment is no longer attached.
     */
    inner class UpdateFragmentRunnable(val updateCount:Int) :Runnable {
        override fun run() {
            val ctxt = activity ?: return
            val annotationCountView = ctxt.findViewById(R.id.annotation_update_count) as TextView
            val annotationUpdaterSpinner = ctxt.findViewById(R.id.annotation_updater_spinner) as ProgressBar
            val annotationWork = ctxt.findViewById(R.id.annotation_updater_status) as TextView
            if (updateCount > 0) {
                // Plural suffix: a count of 1 gives "1 annotation" and a count of 2 gives "2
                // annotations".
                annotationCountView.text = String.format("You currently have %d annotation%s yet to update.", updateCount, if (updateCount > 1) "s" else "")
                annotationCountView.visibility = View.VISIBLE
            } else {
                annotationCountView.text = getString(R.string.you_currently_have_no_annotations_to_update)
                annotationCountView.visibility = View.VISIBLE
            }
            // The status line shows only when work remains, and its text and the spinner depend on
            // AppData's isServicing flag.
            if (updateCount > 0) {
                if (AppData.getInstance().isServicing) {
                    annotationUpdaterSpinner.visibility = View.VISIBLE
                    annotationWork.text = getText(R.string.annotations_are_being_updated_in_the_background)
                    annotationWork.visibility = View.VISIBLE
                } else {
                    annotationUpdaterSpinner.visibility = View.INVISIBLE
                    annotationWork.text = getString(R.string.annotations_are_not_currently_being_updated)
                    annotationWork.visibility = View.VISIBLE
                }
            } else {
                annotationUpdaterSpinner.visibility = View.INVISIBLE
                annotationWork.text = ""
                annotationWork.visibility = View.INVISIBLE
            }
        }
    }

    override fun onClick(v: View) {
    }
}
