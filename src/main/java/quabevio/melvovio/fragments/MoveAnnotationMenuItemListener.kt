/*
 * Menu action that asks the note editor to move its annotation, leaving the click unconsumed.
 */
package quabevio.melvovio.fragments

import android.view.MenuItem

class MoveAnnotationMenuItemListener(private val listener: SetupToolbarClickListener) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        listener.fragment.moveAnnotation()
        return false
    }
}
