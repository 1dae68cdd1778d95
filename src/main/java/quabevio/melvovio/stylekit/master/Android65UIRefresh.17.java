package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Drawing routines for icons, each painting fixed path data in a design coordinate space scaled
 * onto the caller's rectangle.
 */
public class Android65UIRefresh {

    /**
     * Chooses how the design frame is fitted into the target frame; passed straight to
     * resizingBehaviorApply.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center,
    }

    // Static Variables
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;

    /**
     * Objects allocated once and reused by every call, so draws must not run concurrently on
     * different threads or they overwrite each other's path, frame and paint. The private
     * constructor blocks instances.
     */
    static class CacheForDailyReadingPlaceholderImageSmall {
        private static Paint paint = new Paint();
        /**
         * Design size of the icon. The scale factors in the draw method repeat 180 and 120, so
         * both places must change together.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 180f, 120f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private CacheForDailyReadingPlaceholderImageSmall() {}
    }
    /**
     * Draws the placeholder icon into targetFrame, using the tapped color when isTapped is true.
     */
    public static void drawDailyReadingPlaceholderImageSmall(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isTapped) {
        //// General Declarations
        Paint paint = CacheForDailyReadingPlaceholderImageSmall.paint;

        //// Color Declarations
        int fillColor = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        // Paired with the restore at the end so the translate and scale below do not leak into
        // later drawing on this canvas.
        canvas.save();

        //// Resize to Target Frame
        {
            RectF resizedFrame = CacheForDailyReadingPlaceholderImageSmall.resizedFrame;
            // The fitted frame is read back from the cached resizedFrame.
            resizingBehaviorApply(resizing, CacheForDailyReadingPlaceholderImageSmall.originalFrame, targetFrame, resizedFrame);
            canvas.translate(resizedFrame.left, resizedFrame.top);
            // Maps design units to the fitted frame. For example, a 360 by 240 frame gives a scale
            // of 2 on both axes. A frame with zero width or height yields a zero scale and nothing
            // visible.
            canvas.scale(resizedFrame.width() / 180f, resizedFrame.height() / 120f);


            //// The placeholder icon

            RectF bezierRect = CacheForDailyReadingPlaceholderImageSmall.bezierRect;
            bezierRect.set(22f, 2f, 158f, 118f);
            Path bezierPath = CacheForDailyReadingPlaceholderImageSmall.bezierPath;
            // The path is shared across calls, so it must be cleared first; otherwise contours
            // from earlier draws would pile up.
            bezierPath.reset();
                // Several closed contours are built into one path and filled in a single drawPath
                // call.
                bezierPath.moveTo(92.2f, 15.12f);
                bezierPath.cubicTo(91.5f, 15.29f, 90.76f, 15.38f, 90f, 15.38f);
                bezierPath.cubicTo(89.24f, 15.38f, 88.5f, 15.29f, 87.8f, 15.12f);
                bezierPath.cubicTo(81.79f, 18.96f, 69.81f, 26.63f, 60.88f, 32.34f);
                bezierPath.cubicTo(60.41f, 32.64f, 59.94f, 32.94f, 59.49f, 33.23f);
                bezierPath.cubicTo(59.59f, 33.23f, 60.26f, 33.23f, 60.88f, 33.23f);
                bezierPath.cubicTo(73.39f, 33.23f, 120.51f, 33.23f, 120.51f, 33.23f);
                bezierPath.cubicTo(111.48f, 27.45f, 98.53f, 19.17f, 92.2f, 15.12f);
                bezierPath.close();
                bezierPath.moveTo(67.64f, 46.62f);
                bezierPath.cubicTo(67.64f, 46.62f, 66.54f, 46.62f, 66.54f, 46.62f);
                bezierPath.cubicTo(64.4f, 47.09f, 61.38f, 47.76f, 58.44f, 48.42f);
                bezierPath.cubicTo(58.17f, 47.79f, 57.84f, 47.19f, 57.47f, 46.62f);
                bezierPath.lineTo(67.64f, 46.62f);
                bezierPath.lineTo(67.64f, 46.62f);
                bezierPath.close();
                bezierPath.moveTo(140.31f, 46.62f);
                bezierPath.cubicTo(140.88f, 46.62f, 141.17f, 46.62f, 141.43f, 46.69f);
                bezierPath.cubicTo(141.82f, 46.8f, 142.09f, 47.03f, 142.21f, 47.32f);
                bezierPath.cubicTo(142.31f, 47.58f, 142.31f, 47.83f, 142.31f, 48.32f);
                bezierPath.lineTo(142.31f, 102.91f);
                bezierPath.cubicTo(142.31f, 103.4f, 142.31f, 103.65f, 142.22f, 103.87f);
                bezierPath.cubicTo(142.09f, 104.2f, 141.82f, 104.43f, 141.48f, 104.53f);
                bezierPath.cubicTo(141.17f, 104.62f, 140.88f, 104.62f, 140.31f, 104.62f);
                bezierPath.lineTo(39.69f, 104.62f);
                bezierPath.cubicTo(39.12f, 104.62f, 38.83f, 104.62f, 38.57f, 104.54f);
                bezierPath.cubicTo(38.18f, 104.43f, 37.91f, 104.2f, 37.79f, 103.91f);
                bezierPath.cubicTo(37.69f, 103.65f, 37.69f, 103.4f, 37.69f, 102.91f);
                bezierPath.cubicTo(37.69f, 102.91f, 37.69f, 88.32f, 37.69f, 74.22f);
                bezierPath.cubicTo(37.69f, 73.14f, 37.69f, 72.07f, 37.69f, 71f);
                bezierPath.cubicTo(37.69f, 68.66f, 37.69f, 66.37f, 37.69f, 64.2f);
                bezierPath.cubicTo(38.28f, 64.5f, 38.89f, 64.77f, 39.53f, 64.99f);
                bezierPath.cubicTo(38.94f, 66.92f, 38.31f, 68.99f, 37.69f, 71f);
                bezierPath.cubicTo(37.69f, 72.06f, 37.69f, 73.13f, 37.69f, 74.22f);
                bezierPath.lineTo(41.4f, 65.53f);
                bezierPath.cubicTo(42.29f, 65.73f, 43.21f, 65.85f, 44.15f, 65.9f);
                bezierPath.cubicTo(44.53f, 70.82f, 44.93f, 75.97f, 44.93f, 75.97f);
                bezierPath.cubicTo(44.93f, 75.97f, 45.33f, 70.82f, 45.71f, 65.9f);
                bezierPath.cubicTo(46.66f, 65.85f, 47.57f, 65.73f, 48.46f, 65.53f);
                bezierPath.cubicTo(51.57f, 72.82f, 55.63f, 82.31f, 55.63f, 82.31f);
                bezierPath.cubicTo(55.63f, 82.31f, 52.63f, 72.52f, 50.33f, 64.99f);
                bezierPath.cubicTo(51.2f, 64.68f, 52.02f, 64.3f, 52.79f, 63.85f);
                bezierPath.cubicTo(56.36f, 67.64f, 60.09f, 71.59f, 60.09f, 71.59f);
                bezierPath.cubicTo(60.09f, 71.59f, 57.01f, 67.22f, 54.06f, 63.04f);
                bezierPath.cubicTo(54.78f, 62.52f, 55.44f, 61.94f, 56.04f, 61.3f);
                bezierPath.cubicTo(63.38f, 65.58f, 72.93f, 71.13f, 72.93f, 71.13f);
                bezierPath.cubicTo(72.93f, 71.13f, 64.03f, 64.78f, 57.19f, 59.89f);
                bezierPath.cubicTo(57.68f, 59.19f, 58.1f, 58.46f, 58.44f, 57.68f);
                bezierPath.cubicTo(63.82f, 58.88f, 69.45f, 60.13f, 69.45f, 60.13f);
                bezierPath.cubicTo(69.45f, 60.13f, 64.07f, 58.2f, 58.92f, 56.36f);
                bezierPath.cubicTo(59.16f, 55.57f, 59.31f, 54.76f, 59.37f, 53.93f);
                bezierPath.cubicTo(68.14f, 53.54f, 79.54f, 53.05f, 79.54f, 53.05f);
                bezierPath.cubicTo(79.54f, 53.05f, 68.14f, 52.55f, 59.37f, 52.17f);
                bezierPath.cubicTo(59.31f, 51.34f, 59.16f, 50.52f, 58.92f, 49.74f);
                bezierPath.cubicTo(61.45f, 48.83f, 64.04f, 47.91f, 66.7f, 46.95f);
                bezierPath.cubicTo(76.22f, 46.91f, 140.31f, 46.62f, 140.31f, 46.62f);
                bezierPath.close();
                bezierPath.moveTo(100.48f, 64.47f);
                bezierPath.cubicTo(100.46f, 64.46f, 110.92f, 73.38f, 110.92f, 73.38f);
                bezierPath.lineTo(100.46f, 71.15f);
                bezierPath.lineTo(90f, 77.85f);
                bezierPath.cubicTo(90f, 77.85f, 98.97f, 66.37f, 100.3f, 64.67f);
                bezierPath.lineTo(100.48f, 64.47f);
                bezierPath.close();
                bezierPath.moveTo(100.46f, 60f);
                bezierPath.cubicTo(100.46f, 60f, 99.47f, 61.06f, 97.91f, 62.72f);
                bezierPath.cubicTo(92.34f, 68.66f, 79.54f, 82.31f, 79.54f, 82.31f);
                bezierPath.lineTo(69.08f, 73.38f);
                bezierPath.lineTo(42.92f, 100.15f);
                bezierPath.lineTo(137.08f, 100.15f);
                bezierPath.lineTo(131.85f, 82.31f);
                bezierPath.lineTo(116.15f, 73.38f);
                bezierPath.lineTo(100.46f, 60f);
                bezierPath.close();
                bezierPath.moveTo(69.08f, 77.85f);
                bezierPath.cubicTo(69.08f, 77.85f, 79.54f, 86.77f, 79.54f, 86.77f);
                bezierPath.lineTo(69.08f, 82.31f);
                bezierPath.lineTo(58.62f, 91.23f);
                bezierPath.lineTo(69.08f, 77.85f);
                bezierPath.close();
                bezierPath.moveTo(143.54f, 42.15f);
                bezierPath.lineTo(36.46f, 42.15f);
                bezierPath.cubicTo(35.31f, 42.15f, 34.73f, 42.15f, 34.11f, 42.32f);
                bezierPath.cubicTo(33.44f, 42.53f, 32.9f, 42.99f, 32.66f, 43.56f);
                bezierPath.cubicTo(32.46f, 44.09f, 32.46f, 44.58f, 32.46f, 45.56f);
                bezierPath.lineTo(32.46f, 105.67f);
                bezierPath.cubicTo(32.46f, 106.65f, 32.46f, 107.14f, 32.66f, 107.67f);
                bezierPath.cubicTo(32.9f, 108.25f, 33.44f, 108.7f, 34.11f, 108.91f);
                bezierPath.cubicTo(34.73f, 109.08f, 35.31f, 109.08f, 36.46f, 109.08f);
                bezierPath.lineTo(143.54f, 109.08f);
                bezierPath.cubicTo(144.69f, 109.08f, 145.27f, 109.08f, 145.89f, 108.91f);
                bezierPath.cubicTo(146.56f, 108.7f, 147.1f, 108.25f, 147.34f, 107.67f);
                bezierPath.cubicTo(147.54f, 107.14f, 147.54f, 106.65f, 147.54f, 105.67f);
                bezierPath.lineTo(147.54f, 45.56f);
                bezierPath.cubicTo(147.54f, 44.58f, 147.54f, 44.09f, 147.34f, 43.56f);
                bezierPath.cubicTo(147.1f, 42.99f, 146.56f, 42.53f, 145.89f, 42.32f);
                bezierPath.cubicTo(145.27f, 42.15f, 144.69f, 42.15f, 143.54f, 42.15f);
                bezierPath.close();
                bezierPath.moveTo(97.85f, 8.69f);
                bezierPath.cubicTo(97.85f, 10.04f, 97.38f, 11.29f, 96.58f, 12.34f);
                bezierPath.cubicTo(104.91f, 17.67f, 121.48f, 28.27f, 129.23f, 33.23f);
                bezierPath.lineTo(152.75f, 33.23f);
                bezierPath.cubicTo(155.64f, 33.23f, 158f, 35.23f, 158f, 37.71f);
                bezierPath.lineTo(158f, 113.52f);
                bezierPath.cubicTo(158f, 115.99f, 155.65f, 118f, 152.75f, 118f);
                bezierPath.lineTo(27.25f, 118f);
                bezierPath.cubicTo(24.36f, 118f, 22f, 116f, 22f, 113.52f);
                bezierPath.lineTo(22f, 37.71f);
                bezierPath.cubicTo(22f, 35.24f, 24.35f, 33.23f, 27.25f, 33.23f);
                bezierPath.lineTo(50.77f, 33.23f);
                bezierPath.cubicTo(52.49f, 32.13f, 54.65f, 30.75f, 57.06f, 29.21f);
                bezierPath.cubicTo(65.48f, 23.82f, 76.94f, 16.49f, 83.42f, 12.34f);
                bezierPath.cubicTo(83.13f, 11.96f, 82.89f, 11.56f, 82.69f, 11.13f);
                bezierPath.cubicTo(82.34f, 10.37f, 82.15f, 9.55f, 82.15f, 8.69f);
                bezierPath.cubicTo(82.15f, 5f, 85.67f, 2f, 90f, 2f);
                bezierPath.cubicTo(94.33f, 2f, 97.85f, 5f, 97.85f, 8.69f);
                bezierPath.close();
            // The shared paint may still hold settings from an earlier draw, so it is reset before
            // configuring.
            paint.reset();
            // setFlags replaces all flags, leaving anti-aliasing as the only one set.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(bezierPath, paint);
        }
        canvas.restore();
    }

    /**
     * Convenience form that draws into a fixed 393 by 221 frame at the canvas origin with
     * AspectFit.
     */
    public static void drawDailyReadingPlaceholderImageMed(Canvas canvas, boolean isTapped) {
        drawDailyReadingPlaceholderImageMed(canvas, new RectF(0f, 0f, 393f, 221f), ResizingBehavior.AspectFit, isTapped);
    }
}
