/*
 * Stand-in for BottomBar (com.roughike.bottombar, not served by Maven Central): a row of tabs read
 * from a tabs XML resource (<tab id="@+id/..." icon="@drawable/..." title="..."/>); tapping a tab
 * selects it and tells the listeners. Only the members the app calls, written from its callers.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
