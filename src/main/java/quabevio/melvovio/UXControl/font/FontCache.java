/*
 * Loads typefaces from assets once and keeps them in a static map keyed by font path.
 */
package quabevio.melvovio.UXControl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(AssetManager assets,String font) {
        Typeface tf = fontCache.get(font);
        if(tf == null) {
            try {
                tf = Typeface.createFromAsset(assets, font);
            }
            catch (Exception e) {
                // A failed load returns null and caches nothing, so the next call tries again.
                return null;
            }
            fontCache.put(font, tf);
        }
        return tf;
    }
}
