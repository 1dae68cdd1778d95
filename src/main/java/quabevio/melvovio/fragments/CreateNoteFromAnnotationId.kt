/*
 * Resolves the annotation that a note editor shows, either building a new one for a sentinel id or
 * loading a stored one by id. It then hides the spinner on the main thread and either reports
 * failure or fills the editor's views.
 */
package quabevio.melvovio.fragments

import android.view.View
import android.widget.Toast
import quabevio.melvovio.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AppData

internal fun CoroutineScope.createNoteFromAnnotationId(fragment: NoteEditFragment, annotationId: Long) {
    // -2 creates a note at the current location, -1 from the current selection
    fragment.mAnnotation =
        when (annotationId) {
            -2L -> {
                fragment.createNoteFromLocation()
            }
            -1L -> {
                fragment.createNoteFromSelection()
            }
            else -> {
                AppData.getInstance().getAnnotation(annotationId)
            }
        }

    // The lookup above runs in the caller's context, and only the view updates are posted to the
    // main dispatcher.
    launch(Dispatchers.Main) {
        fragment.mProgressSpinner!!.visibility = View.GONE

        // A null result from any branch shows an error toast and pops the editor. The views are
        // filled only while the fragment is still attached to an activity.
        if (fragment.mAnnotation == null) {
            fragment.activity?.let { Toast.makeText(it, R.string.an_error_occured, Toast.LENGTH_LONG).show() }
            fragment.container?.pop()
        } else if (!fragment.isDetached && fragment.activity != null) {
            fragment.mTitleView!!.text = fragment.mAnnotation?.getTitle()
            fragment.getAppliedTagIds()
            fragment.updateDateFields()
            fragment.updateFields()
        }
    }
}
