/*
 * A preference category header drawn in the bundled Source Sans Pro Regular font: after
 * PreferenceCategory builds its header view, FontSetterUtil applies that typeface to it. The four
 * constructors only forward, and the one-argument form passes a null attribute set.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontPreferenceCategory extends PreferenceCategory {

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontPreferenceCategory(Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View returnedView = super.onCreateView(parent);
        // FontCache loads the font from the parent's asset manager, so the file must exist at this
        // asset path.
        Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        // Only the category header gets the font here; the preferences grouped under it style
        // their own rows.
        FontSetterUtil.changeFontFaceRecursively(returnedView, typeface);
        return returnedView;
    }
}
