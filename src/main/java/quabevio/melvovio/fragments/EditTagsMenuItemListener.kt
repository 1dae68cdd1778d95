/*
 * Menu action that hands tag editing to the note editor, returning false so the click stays
 * unconsumed.
 */
package quabevio.melvovio.fragments

import android.view.MenuItem

class EditTagsMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        listener.fragment.editTags()
        return false
    }
}
