/*
 * Menu action that asks the note editor to share its note, leaving the click unconsumed.
 */
package quabevio.melvovio.fragments

import android.view.MenuItem

class ShareNoteMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        listener.fragment.shareNote()
        return false
    }
}
