package quabevio.melvovio.UXControl.events;

import android.view.View;

/**
 * A main toolbar menu item was tapped: the tapped view and the item id.
 */
public class MainMenuClick {

    public final View view;
    public final int itemId;

    public MainMenuClick(View view, int itemId) {
        this.view = view;
        this.itemId = itemId;
    }
}
