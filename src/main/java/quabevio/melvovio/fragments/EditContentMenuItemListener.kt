/*
 * Menu action that puts input focus in the note's content editor and places the cursor at the very
 * start.
 */
package quabevio.melvovio.fragments

import android.view.MenuItem

class EditContentMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        listener.fragment.mContentEditText!!.requestFocus()
        listener.fragment.mContentEditText!!.setSelection(0, 0)
        return false
    }
}
