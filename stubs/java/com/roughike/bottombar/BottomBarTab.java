/*
 * Stand-in for BottomBar (com.roughike.bottombar, not served by Maven Central): a row of tabs read
 * from a tabs XML resource (<tab id="@+id/..." icon="@drawable/..." title="..."/>); tapping a tab
 * selects it and tells the listeners. Only the members the app calls, written from its callers.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** One tab: its icon above its title. */
public class BottomBarTab extends TextView {

    private int badgeCount;

    BottomBarTab(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void removeBadge() {
        badgeCount = 0;
    }
}
