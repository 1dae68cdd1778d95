/*
 * A switch preference whose row is drawn in the bundled Source Sans Pro Regular font: after
 * SwitchPreference builds the row, FontSetterUtil applies that typeface to it. The constructors
 * just forward to the platform ones, and the one-argument form passes a null attribute set.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontSwitchPreference extends SwitchPreference {

    public CustomFontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomFontSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFontSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontSwitchPreference(Context context) {
        this(context,null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View returnedView = super.onCreateView(parent);
        // The typeface comes from FontCache using the parent view's assets, so this asset path
        // must exist in the app.
        Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        // Applied when the row view is created, so toggling the switch or rebinding the row does
        // not undo the font.
        FontSetterUtil.changeFontFaceRecursively(returnedView, typeface);
        return returnedView;
    }
}
