/*
 * A plain preference whose row is drawn in the bundled Source Sans Pro Regular font: after
 * Preference creates the row, FontSetterUtil applies that typeface to it. Each constructor just
 * forwards, and the one-argument form passes a null attribute set.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontPreference extends Preference {

    public CustomFontPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomFontPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontPreference(Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View returnedView = super.onCreateView(parent);
        // The typeface is read from the parent view's assets through FontCache, so the path must
        // match a file under assets/fonts.
        Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        // Done in onCreateView, which runs when a new row is built, so later rebinds keep the
        // font.
        FontSetterUtil.changeFontFaceRecursively(returnedView, typeface);
        return returnedView;
    }
}
