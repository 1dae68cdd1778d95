/*
 * A list preference whose row is drawn in the bundled Source Sans Pro Regular font, applied by
 * FontSetterUtil after the platform builds the row view. Its constructors only pass through to
 * ListPreference, and the one-argument form supplies a null attribute set.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.util.FontSetterUtil;

public class CustomFontListPreference extends ListPreference {

    public CustomFontListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomFontListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFontListPreference(Context context) {
        this(context, null);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View returnedView = super.onCreateView(parent);
        // Loaded through FontCache from the parent view's assets, so the font file must ship under
        // assets/fonts.
        Typeface typeface = FontCache.getTypeface(parent.getContext().getAssets(),
                "fonts/SourceSansPro-Regular.ttf");
        // Only the row shown in the settings list gets the typeface; the choice dialog that
        // ListPreference opens is built elsewhere.
        FontSetterUtil.changeFontFaceRecursively(returnedView, typeface);
        return returnedView;
    }
}
