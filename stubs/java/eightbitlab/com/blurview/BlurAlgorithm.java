/*
 * Stand-in for BlurView (eightbitlab.com.blurview, not served by Maven Central). RenderScriptBlur
 * blurs bitmaps in plain Java (box blur, no RenderScript); BlurView keeps its settings and shows its
 * children, without blurring what lies behind it. Only the members the app calls.
 */
package eightbitlab.com.blurview;

import android.graphics.Bitmap;

public interface BlurAlgorithm {
    Bitmap blur(Bitmap bitmap, float blurRadius);
}
