/*
 * Event carrying a fragment, an integer type and a view, all set in the constructor.
 */
package quabevio.melvovio.UXControl.events;

import android.view.View;

import androidx.fragment.app.Fragment;

public class ToolBarEvent {

    /**
     * Never assigned here, so getUid always returns 0.
     */
    private long uid = 0;
    private int type;
    private View view = null;
    private Fragment fragment;

    public ToolBarEvent(Fragment fragment, int type, View view) {
        this.fragment = fragment;
        this.type = type;
        this.view = view;
    }

    public long getUid() {
        return uid;
    }
    public int getType() { return type; }
    public View getView() {
        return view;
    }
    public Fragment getFragment() { return fragment; }

    /**
     * Returns the same value as getType.
     */
    public int getAction() { return type; }
}
