/*
 * Walks a view tree depth-first and sets the typeface on each TextView it reaches.
 */
package quabevio.melvovio.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one typeface on a view and every TextView under it.
 */
public class FontSetterUtil
{
    public static void changeFontFaceRecursively(View view, Typeface typeface)
    {
        // A null typeface leaves the whole tree unchanged.
        if (view == null || typeface == null)
            return;

        // A TextView is set and not descended into. Non-text leaf views are skipped.
        if (view instanceof TextView)
        {
            ((TextView) view).setTypeface(typeface);
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                changeFontFaceRecursively(group.getChildAt(i), typeface);
            }
        }
    }
}
