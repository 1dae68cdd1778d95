/*
 * Menu action that hands title editing to the note editor and leaves the click unconsumed.
 */
package quabevio.melvovio.fragments

import android.view.MenuItem

class EditTitleMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        listener.fragment.editTitle()
        return false
    }
}
