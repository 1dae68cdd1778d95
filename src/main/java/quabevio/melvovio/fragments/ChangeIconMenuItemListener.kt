/*
 * Menu action that opens the icon chooser for the note being edited. It passes the chooser the
 * target container, the note's id and a popTree flag, plus a window id on tablets. It then drops
 * focus from the content editor and hides the soft keyboard.
 */
package quabevio.melvovio.fragments

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import quabevio.melvovio.activities.annotations.NoteIconChooserFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

class ChangeIconMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (listener.fragment.mAnnotation != null) {
            val bundle = Bundle()
            bundle.putInt(FragmentTargetContainers.TargetKey, listener.fragment.targetContainer)
            bundle.putLong("NoteId", listener.fragment.mAnnotation!!.GetObjectId())
            bundle.putBoolean("popTree", true)
            if (UIUtils.isTablet()) {
                bundle.putInt("WindowID", 2)
            }
            listener.fragment.container.push(NoteIconChooserFragment::class.java, bundle, listener.fragment)
            listener.fragment.mContentEditText!!.clearFocus()
            UIUtils.hideSoftKeyboard(listener.fragment.mContentEditText as View)
        }
        // Returning false leaves the click unconsumed, so normal menu item handling continues.
        return false
    }
}
