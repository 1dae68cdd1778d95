package quabevio.melvovio.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Selection callback of the note editor's text: the action mode shows the editor's own items
 * (cut, copy, paste, select all), which the text view handles itself.
 */
public class NoteEditCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
