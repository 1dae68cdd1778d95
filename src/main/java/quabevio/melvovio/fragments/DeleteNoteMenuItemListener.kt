/*
 * Menu action that asks the note editor to delete its annotation, leaving the click unconsumed.
 */
package quabevio.melvovio.fragments

import android.view.MenuItem

class DeleteNoteMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        listener.fragment.deleteAnnotation()
        return false
    }
}
