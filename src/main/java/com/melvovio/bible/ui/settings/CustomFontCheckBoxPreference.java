/*
 * A checkbox preference whose row is drawn in the bundled Source Sans Pro Regular font: once the
 * platform builds the row view, FontSetterUtil applies that typeface to it. The four constructors
 * only forward to the platform ones, and the one-argument form passes a null attribute set.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontCheckBoxPreference extends CheckBoxPreference {

    public CustomFontCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomFontCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFontCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontCheckBoxPreference(Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View returnedView = super.onCreateView(parent);
        // The typeface comes from the parent's asset manager, so the font file must be present
        // under the app's assets/fonts folder.
        Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        // onCreateView runs only when a new row view is needed, not on every rebind, so the font
        // is set once per created row.
        FontSetterUtil.changeFontFaceRecursively(returnedView, typeface);
        return returnedView;
    }
}
