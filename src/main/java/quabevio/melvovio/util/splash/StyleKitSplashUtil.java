/*
 * Draws a fixed 1000×500 splash background: a vertical light-to-dark green gradient with a
 * darkening radial vignette multiplied over it. drawCanvas maps that design frame into a target
 * rectangle through resizingBehaviorApply, scales the canvas to match, draws into nested layers
 * and then restores them in reverse order. Paints, paths, rectangles, gradients and shaders live
 * in static caches that every call resets and reuses. imageOfCanvas renders the design once into a
 * bitmap and returns that bitmap from then on.
 */
package quabevio.melvovio.util.splash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class StyleKitSplashUtil {

    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center; //!< The content is centered in the target rectangle, but it is NOT resized.
    }

    //// Drawing Methods

    public static void drawCanvas(Canvas canvas) {
        // The target equals the design frame, so resizingBehaviorApply copies it unchanged and the
        // drawing happens at scale 1.
        StyleKitSplashUtil.drawCanvas(canvas, new RectF(0, 0, 1000, 500), ResizingBehavior.AspectFit);
    }

    static class GlobalCache {
        /**
         * The multiply transfer mode is created once and shared by every draw.
         */
        static PorterDuffXfermode blendModeMultiply = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

        private GlobalCache() {}
    }

    /**
     * These static objects are shared by every call to drawCanvas. Each draw resets the paths and
     * the paint before using them, so shapes or settings from the previous draw do not carry over.
     * The two gradient fields stay null until the first draw creates them.
     */
    static class CacheForCanvas1 {
        private static Paint paint = new Paint();
        private static PaintCodeGradient radialGradient = null;
        private static PaintCodeGradient linearGradient = null;

        /**
         * All drawing coordinates below are in this 1000×500 design space.
         */
        private static RectF originalFrame = new RectF(0, 0, 1000, 500);
        private static RectF resizedFrame = new RectF();

        private static RectF rectangleGreenBGRect = new RectF();
        private static Path rectangleGreenBGPath = new Path();
        private static PaintCodeLinearGradient rectangleGreenBGPathGradient = new PaintCodeLinearGradient();

        private static RectF rectangleBWVingetteRect = new RectF();
        private static Path rectangleBWVingettePath = new Path();
        private static PaintCodeRadialGradient rectangleBWVingettePathGradient = new PaintCodeRadialGradient();

        private CacheForCanvas1() {}
    }

    public static void drawCanvas(Canvas canvas, RectF targetFrame, ResizingBehavior resizing)  {
        // Local Colors
        int transparentColor = Color.argb(0, 0, 0, 0);
        // The vignette fades from fully transparent black to black with alpha 64 of 255, roughly
        // 25 percent.
        int rectangleBWColor = Color.argb(64, 0, 0, 0); //#000000;
        int greenBGColor = Color.argb(255, 104, 130, 65); //#688241

        int rectangleNewColor = Color.argb(255, 170, 197, 98); //#aac562

        // Local Gradients
        PaintCodeGradient rectangleBWGradient = CacheForCanvas1.radialGradient != null ? CacheForCanvas1.radialGradient :
                (CacheForCanvas1.radialGradient = new PaintCodeGradient(
                        (new int[]{transparentColor, rectangleBWColor}),
                        (new float[]{0, 1})
                ));

        // Both gradients are built on the first call and reused afterwards. Their colors are
        // constants, so the cached ones always match what would be rebuilt.
        PaintCodeGradient rectangleGreenBGGradient = CacheForCanvas1.linearGradient != null ? CacheForCanvas1.linearGradient :
                (CacheForCanvas1.linearGradient = new PaintCodeGradient(
                        (new int[]{rectangleNewColor, greenBGColor}),
                        (new float[]{0, 1})
                ));

        // Actual Drawing
        // Resize and translate canvas before draw
        canvas.save();
        RectF resizedFrame = CacheForCanvas1.resizedFrame;
        resizingBehaviorApply(resizing, CacheForCanvas1.originalFrame, targetFrame,resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // For example, a 2000×1000 target with AspectFit gives a resized frame of 2000×1000, so
        // the scale is 2 on both axes.
        canvas.scale(resizedFrame.width() / 1000, resizedFrame.height() / 500);

        // The full-opacity layer with null bounds covers the whole canvas. It gives the multiply
        // layer below its own offscreen content to blend into.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        // Background Drawing
        canvas.save();

        // Green background rectangle, built from straight line subpaths
        float rectangleGreenBGRectWidth = 1000;
        float rectangleGreenBGRectHeight = 500;
        RectF rectangleGreenBGRect = CacheForCanvas1.rectangleGreenBGRect;
        rectangleGreenBGRect.set(0, 0, rectangleGreenBGRectWidth, rectangleGreenBGRectHeight );
        Path rectangleGreenBGPath = CacheForCanvas1.rectangleGreenBGPath;
        // The cached path must be reset, otherwise each draw would append another rectangle to it.
        rectangleGreenBGPath.reset();
        rectangleGreenBGPath.moveTo(rectangleGreenBGRect.left, rectangleGreenBGRect.top); //0, 0
        rectangleGreenBGPath.lineTo(rectangleGreenBGRect.right, rectangleGreenBGRect.top); //1000, 0
        rectangleGreenBGPath.lineTo(rectangleGreenBGRect.right, rectangleGreenBGRect.bottom); //1000, 500
        rectangleGreenBGPath.lineTo(rectangleGreenBGRect.left, rectangleGreenBGRect.bottom); //0, 500
        rectangleGreenBGPath.close();

        // Fill with the vertical green gradient
        Paint paint = CacheForCanvas1.paint;
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // With a 1000×500 rectangle, the gradient runs from (500, 250-250=0) to (500, 500). That
        // is light green at the top edge and darker green at the bottom.
        paint.setShader(CacheForCanvas1.rectangleGreenBGPathGradient.get(rectangleGreenBGGradient,
                rectangleGreenBGRect.centerX(), (rectangleGreenBGRect.centerY() - rectangleGreenBGRect.height() * 250 / 500 ),
                rectangleGreenBGRect.centerX(), (rectangleGreenBGRect.centerY() + rectangleGreenBGRect.height() * 250 / 500 )));
        canvas.drawPath(rectangleGreenBGPath, paint);

        // Multiply layer for the vignette
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(GlobalCache.blendModeMultiply);
        // When this layer is restored, its contents are multiplied onto the green beneath instead
        // of painted over it.
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);

        // Rectangle BW
        RectF rectangleBWVingetteRect = CacheForCanvas1.rectangleBWVingetteRect;
        rectangleBWVingetteRect.set(0, 0, rectangleGreenBGRectWidth, rectangleGreenBGRectHeight);
        Path rectangleBWVingettePath = CacheForCanvas1.rectangleBWVingettePath;
        rectangleBWVingettePath.reset();
        rectangleBWVingettePath.moveTo(rectangleBWVingetteRect.left, rectangleBWVingetteRect.top); //0, 0
        rectangleBWVingettePath.lineTo(rectangleBWVingetteRect.right, rectangleBWVingetteRect.top); //1000, 0
        rectangleBWVingettePath.lineTo(rectangleBWVingetteRect.right, rectangleBWVingetteRect.bottom); //1000, 500
        rectangleBWVingettePath.lineTo(rectangleBWVingetteRect.left, rectangleBWVingetteRect.bottom); //0, 500
        rectangleBWVingettePath.close();

        // Rectangle BW Drawing
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Ratios
        float widthRatio = rectangleBWVingetteRect.width() / 1000f;
        float heightRatio = rectangleBWVingetteRect.height() / 500f;
        // Both ratios come from the same 1000×500 rectangle, so they are 1. The radius 501.23 and
        // the offset 335.23 therefore stay unscaled.
        widthRatio = heightRatio = Math.min(widthRatio, heightRatio);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        float rectangleBWVingetteRadius = 501.23f * widthRatio;

        RectF rectangleBWVingetteRect2 = CacheForCanvas1.rectangleBWVingetteRect;
        // The centre is (500, 250-335.23 = -85.23), just above the top edge. Both radii give
        // inner/outer = 0/501.23 = 0, which takes the non-reversed branch with the stops
        // unchanged. The layer stays clear near the top centre and darkens toward the bottom
        // corners, clamped at 25 percent black beyond the radius.
        paint.setShader(CacheForCanvas1.rectangleBWVingettePathGradient.get(
                rectangleBWGradient,
                rectangleBWVingetteRect2.centerX(), (rectangleBWVingetteRect2.centerY() - 335.23f * widthRatio),
                0f,
                rectangleBWVingetteRect2.centerX(), (rectangleBWVingetteRect2.centerY() - 335.23f * widthRatio),
                rectangleBWVingetteRadius));

        // Four restores follow, in the reverse order of the saves. They close the multiply layer
        // (blending it), the background save, the alpha layer, and finally the translate and
        // scale.
        canvas.drawPath(rectangleBWVingettePath, paint);

        // Restores the multiply layer
        canvas.restore();

        // Restores the background drawing save
        canvas.restore();

        // Restores the alpha layer
        canvas.restore();

        //This restores the original canvas (before main StyleKit draw)
        canvas.restore();
    }

    //// Generated Images

    private static Bitmap imageOfCanvas;
    public static Bitmap imageOfCanvas() {
        // The same bitmap object is returned on every later call, so anything a caller draws on it
        // or does to it affects all later callers.
        if (imageOfCanvas != null) return imageOfCanvas; // return previously created buffer
        imageOfCanvas = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(imageOfCanvas);
        drawCanvas(c);
        return imageOfCanvas;
    }

    //// Resizing Behavior

    public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
        // RectF.equals returns false for null, so a null target reaches the second test and the
        // design frame is copied unchanged.
        if (rect.equals(target) || target == null) {
            result.set(rect);
            return;
        }

        // Stretch fills the target exactly and ignores the aspect ratio.
        if (behavior == ResizingBehavior.Stretch) {
            result.set(target);
            return;
        }

        float widthRatio = target.width() / rect.width();
        // Taking the absolute value keeps the scale positive when a rectangle is inverted and has
        // a negative width or height.
        widthRatio = (widthRatio < 0) ? Math.abs(widthRatio) : widthRatio;
        float heightRatio = target.height() / rect.height();
        heightRatio = (heightRatio < 0) ? Math.abs(heightRatio) : heightRatio;

        float scales;
        switch (behavior) {
            case AspectFit: scales = Math.min(widthRatio, heightRatio); break;
            case AspectFill: scales = Math.max(widthRatio, heightRatio); break;
            // Center keeps the design size and only centres it in the target.
            case Center: scales  = 1f; break;
            default: scales = 0f; break;
        }

        float newWidth = rect.width() * scales;
        newWidth = (newWidth < 0)? Math.abs(newWidth) : newWidth;
        float newHeight = rect.height() * scales;
        newHeight = (newHeight < 0)? Math.abs(newHeight) : newHeight;

        // For example, a 1000×500 design in a (0,0,1000,1000) target gives widthRatio 1 and
        // heightRatio 2. AspectFit uses scale 1, giving (0,250,1000,750). AspectFill uses scale 2,
        // giving (-500,0,1500,1000).
        result.set(
                target.centerX() - newWidth / 2,
                target.centerY() - newHeight / 2,
                target.centerX() + newWidth / 2,
                target.centerY() + newHeight / 2
        );
    }
}
