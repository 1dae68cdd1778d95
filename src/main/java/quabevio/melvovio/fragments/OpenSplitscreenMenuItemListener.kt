/*
 * Menu action that moves the current note into the split window. It empties the editor's
 * container, selects the notes tab, opens the split window if it is closed, and posts the note's
 * id to be shown there.
 */
package quabevio.melvovio.fragments

import android.view.MenuItem
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.UXControl.util.StudyBarUIUtil
import quabevio.melvovio.fragments.split.events.OpenNoteInSplitEvent
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent

class OpenSplitscreenMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (listener.fragment.mAnnotation != null) {
            listener.fragment.container.popAll()
            UXEventBus.getDefault().post(SelectSplitTabEvent(SelectSplitTabEvent.TAB_NOTES))
            // The study bar is toggled together with the split window, and only when the split
            // window was closed.
            if (!SplitWindowControl.getInstance().isOpen) {
                SplitWindowControl.getInstance().toggleSplitWindow()
                StudyBarUIUtil.getInstance().toggleStudyBar()
            }
            UXEventBus.getDefault().post(OpenNoteInSplitEvent(listener.fragment.mAnnotation!!.GetObjectId()))
        }
        return false
    }
}
