/*
 * Bitmap helpers for blurred and shaped backgrounds. They cover RenderScript blurs built from
 * repeated passes, a circular clip, a snapshot of the area behind a child view, and a blocking
 * download of a bitmap from a URL. The blur methods and getChildBackground return null instead of
 * throwing on RenderScript or bounds errors and report those errors to Crashlytics. Each blur call
 * creates its own RenderScriptBlur and destroys it before returning.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.renderscript.RSRuntimeException;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import eightbitlab.com.blurview.RenderScriptBlur;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BlurUtils {

    /**
     * Runs two passes at the given radius, each pass taking the previous pass's output, so the
     * blur is stronger than a single pass.
     */
    public static Bitmap getBlurredBitmap(Context context, Bitmap bitmap, float blurRadius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap blurredBitmap = null;
        RenderScriptBlur blur = null;
        try {
            blur = new RenderScriptBlur(context);
            blurredBitmap = blur.blur(bitmap, blurRadius);
            blurredBitmap = blur.blur(blurredBitmap, blurRadius);
        } catch (RSRuntimeException e) {
            e.printStackTrace();
            CrashlyticsDelegate.Companion.logException(e);
            // Drops any result from a pass that succeeded, so callers get null on failure.
            blurredBitmap = null;
        } finally {
            // blur is null only when its constructor threw, so every instance that was created
            // gets destroyed.
            if (blur != null) {
                blur.destroy();
            }
        }
        return blurredBitmap;
    }

    /**
     * Same as getBlurredBitmap, but with three fixed passes at radius 25.
     */
    public static Bitmap getBlurredBitmap3x(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap blurredBitmap = null;
        RenderScriptBlur blur = null;
        try {
            blur = new RenderScriptBlur(context);
            blurredBitmap = blur.blur(bitmap, 25f);
            blurredBitmap = blur.blur(blurredBitmap, 25f);
            blurredBitmap = blur.blur(blurredBitmap, 25f);
        } catch (RSRuntimeException e) {
            e.printStackTrace();
            CrashlyticsDelegate.Companion.logException(e);
            blurredBitmap = null;
        } finally {
            if (blur != null) {
                blur.destroy();
            }
        }
        return blurredBitmap;
    }

    /**
     * Same pattern again, with five fixed passes at radius 25 for the strongest blur here.
     */
    public static Bitmap getBlurredBitmap5x(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap blurredBitmap = null;
        RenderScriptBlur blur = null;
        try {
            blur = new RenderScriptBlur(context);
            blurredBitmap = blur.blur(bitmap, 25f);
            blurredBitmap = blur.blur(blurredBitmap, 25f);
            blurredBitmap = blur.blur(blurredBitmap, 25f);
            blurredBitmap = blur.blur(blurredBitmap, 25f);
            blurredBitmap = blur.blur(blurredBitmap, 25f);
        } catch (RSRuntimeException e) {
            e.printStackTrace();
            CrashlyticsDelegate.Companion.logException(e);
            blurredBitmap = null;
        } finally {
            if (blur != null) {
                blur.destroy();
            }
        }
        return blurredBitmap;
    }

    /**
     * The output is ARGB_8888, so pixels outside the circle stay transparent. The circle is
     * centred at (width/2, height/2) with a radius of the smaller half. For example, 200x100 gives
     * centre (100, 50) and radius 50, so both sides are cut off; integer division turns a
     * 101-pixel side into 50.
     */
    public static Bitmap clipToCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Path path = new Path();
        path.addCircle(width / 2, height / 2, Math.min(width / 2, (height / 2)), Path.Direction.CCW);

        Canvas canvas = new Canvas(outputBitmap);
        canvas.clipPath(path);
        // Drawn at the origin with no scaling, so only the clip path shapes the result.
        canvas.drawBitmap(bitmap, 0, 0, null);

        return outputBitmap;
    }

    /**
     * Turns on the parent's drawing cache, copies it, and cuts out the region that the child
     * covers. If that region falls outside the snapshot, createBitmap throws
     * IllegalArgumentException, which is logged with top and height and returned as null. The
     * drawing cache stays enabled after the call.
     */
    public static Bitmap getChildBackground(ViewGroup parent, View child) {
        parent.setDrawingCacheEnabled(true);
        Bitmap parentBitmap = Bitmap.createBitmap(parent.getDrawingCache());
        Rect childBounds = new Rect();
        child.getDrawingRect(childBounds);
        // getDrawingRect is in the child's own coordinates; this call shifts it into the parent's
        // coordinates so it lines up with the snapshot.
        parent.offsetDescendantRectToMyCoords(child, childBounds);

        try {
            return Bitmap.createBitmap(parentBitmap, childBounds.left, childBounds.top, childBounds.width(), childBounds.height());
        } catch (IllegalArgumentException e) {
            CrashlyticsDelegate.Companion.log("top = " + childBounds.top + ", height() = " + childBounds.height());
            CrashlyticsDelegate.Companion.logException(e);
            return null;
        }
    }

    /**
     * Blocking network read, so it must run off the main thread. Any exception, including a
     * malformed URL, gives null, and decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap requestBitmapFromUrl(String url) {
        Bitmap returnedBitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL aURL = new URL(url);
            conn = (HttpURLConnection) aURL.openConnection();

            is = conn.getInputStream();
            returnedBitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and the connection are released whether or not decoding succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return returnedBitmap;
    }
}
