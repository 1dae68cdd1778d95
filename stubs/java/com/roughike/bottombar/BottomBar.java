/*
 * Stand-in for BottomBar (com.roughike.bottombar, not served by Maven Central): a row of tabs read
 * from a tabs XML resource (<tab id="@+id/..." icon="@drawable/..." title="..."/>), given by
 * setItems or a layout's bb_tabXmlResource attribute; tapping a tab
 * selects it and tells the listeners. Only the members the app calls, written from its callers.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> tabs = new ArrayList<>();
    private int currentTabPosition;
    private int activeTabColor = 0xff000000;
    private int inActiveTabColor = 0x8a000000;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /** A layout's bar takes its tabs from its bb_tabXmlResource attribute, as the library's does. */
    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                setItems(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    /** Replaces the tabs with those of a tabs XML resource; the first tab is selected. */
    public void setItems(int xmlRes) {
        removeAllViews();
        tabs.clear();
        XmlResourceParser parser = getContext().getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    addTab(parser);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad tabs resource " + xmlRes, e);
        } finally {
            parser.close();
        }
        currentTabPosition = 0;
        updateColors();
    }

    private void addTab(XmlResourceParser parser) {
        final BottomBarTab tab = new BottomBarTab(getContext());
        tab.setId(parser.getAttributeResourceValue(null, "id", NO_ID));
        int icon = parser.getAttributeResourceValue(null, "icon", 0);
        if (icon != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
        int titleRes = parser.getAttributeResourceValue(null, "title", 0);
        tab.setText(titleRes != 0 ? getContext().getString(titleRes) : parser.getAttributeValue(null, "title"));
        final int position = tabs.size();
        tab.setOnClickListener(v -> selectTabAtPosition(position));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void selectTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int tabId = tabs.get(position).getId();
        if (position == currentTabPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(tabId);
            }
            return;
        }
        currentTabPosition = position;
        updateColors();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    /** Selects the tab at position, telling the select listener when the selection changes. */
    public void setDefaultTabPosition(int position) {
        if (position != currentTabPosition) {
            selectTabAtPosition(position);
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public BottomBarTab getTabAtPosition(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        updateColors();
    }

    public void setInActiveTabColor(int color) {
        inActiveTabColor = color;
        updateColors();
    }

    private void updateColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == currentTabPosition ? activeTabColor : inActiveTabColor);
        }
    }
}
