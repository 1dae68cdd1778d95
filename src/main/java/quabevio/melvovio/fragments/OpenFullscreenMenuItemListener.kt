/*
 * Menu action that reopens the current note in its own activity. It launches another
 * NoteEditFragment from the main activity, with the note's id in its arguments.
 */
package quabevio.melvovio.fragments

import android.os.Bundle
import android.view.MenuItem
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.ActivityManager

class OpenFullscreenMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Does nothing when no annotation is loaded, although the setup listener only attaches
        // this action when one is.
        if (listener.fragment.mAnnotation != null) {
            val bundle = Bundle()
            bundle.putInt("WindowID", 4)
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            bundle.putLong("AnnotationTypeId", 1L)
            bundle.putLong("AnnotationId", listener.fragment.mAnnotation!!.GetObjectId())
            OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), NoteEditFragment::class.java, bundle)
        }
        return false
    }
}
