/*
 * An ActionMode with no visible parts: its title, subtitle, view, menu and inflater getters return
 * null or false, and its setters and invalidate do nothing. Its only behavior is finish, which
 * reports the end of the mode to the callback given at construction, plus a tag kept by the base
 * class.
 */
package quabevio.melvovio.activities;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

class EmptyActionMode extends ActionMode {
    /**
     * The callback given to the constructor, used only by finish.
     */
    ActionMode.Callback mCallBack = null;
    public EmptyActionMode(ActionMode.Callback cb) {
        mCallBack = cb;
    }
    
    
    /**
     * setTag and getTag only delegate to ActionMode.
     */
    public void setTag(Object tag) {
        super.setTag(tag);
    }
    public Object getTag() {
        return super.getTag();
    }
    
    /**
     * Only calls the callback's onDestroyActionMode with this mode, so the callback must be
     * non-null by then.
     */
    public void finish() { mCallBack.onDestroyActionMode(this); }

    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    public Menu getMenu() {
        return null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return null;
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public boolean getTitleOptionalHint() {
        return false;
    }

    @Override
    public void invalidate() {
    }

    @Override
    public boolean isTitleOptional() {
        return false;
    }

    @Override
    public void setCustomView(View view) {
    }

    @Override
    public void setSubtitle(int resId) {
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public void setTitle(int resId) {
    }

    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
    }
}
