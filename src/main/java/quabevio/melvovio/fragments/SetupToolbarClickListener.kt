/*
 * Toolbar click handler for the note editor. While the content editor is focused, a click only
 * moves focus away. Otherwise it builds the edit-note popup and attaches one action object per
 * item, each reaching the fragment through this listener. The fullscreen and split items are
 * removed when the editor is already in that mode.
 */
package quabevio.melvovio.fragments

import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import quabevio.melvovio.R

class SetupToolbarClickListener(val fragment: NoteEditFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.mContentEditText!!.hasFocus()) {
            fragment.mContentEditText!!.clearFocus()
            // Focus moves to the dummy view so the editor loses it, and the popup opens only on a
            // later click.
            fragment.mDummy!!.requestFocus()
            return
        }
        val popup = PopupMenu(fragment.activity!!, v, Gravity.RIGHT)
        popup.inflate(R.menu.edit_note)

        val menuItems = popup.menu
        menuItems.findItem(R.id.edit_title).setOnMenuItemClickListener(EditTitleMenuItemListener(this))
        menuItems.findItem(R.id.edit_tags).setOnMenuItemClickListener(EditTagsMenuItemListener(this))
        menuItems.findItem(R.id.edit).setOnMenuItemClickListener(EditContentMenuItemListener(this))
        menuItems.findItem(R.id.change_category).setOnMenuItemClickListener(MoveAnnotationMenuItemListener(this))
        menuItems.findItem(R.id.change_icon).setOnMenuItemClickListener(ChangeIconMenuItemListener(this))
        menuItems.findItem(R.id.share_note).setOnMenuItemClickListener(ShareNoteMenuItemListener(this))
        // Without an annotation, this item stays visible but gets no action. The split item below
        // follows the same pattern.
        if (fragment.inActivity()) menuItems.removeItem(R.id.open_fullscreen) else if (fragment.mAnnotation != null) menuItems.findItem(R.id.open_fullscreen).setOnMenuItemClickListener(OpenFullscreenMenuItemListener(this))
        if (fragment.inSplit()) menuItems.removeItem(R.id.open_splitscreen) else if (fragment.mAnnotation != null) menuItems.findItem(R.id.open_splitscreen).setOnMenuItemClickListener(OpenSplitscreenMenuItemListener(this))
        menuItems.findItem(R.id.delete_note).setOnMenuItemClickListener(DeleteNoteMenuItemListener(this))
        popup.show()
    }
}
