package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Android65UIRefresh {

    /**
     * Each cache holds one shared Paint, frame and path per icon, reused on every call so drawing
     * allocates nothing. Because of that, calls that draw the same icon must run one at a time;
     * two overlapping calls would rebuild and paint the same objects.
     */
    static class CacheForBookRibbonsIcon2 {
        private static Paint paint = new Paint();

        /**
         * This is the 24 x 24 design box that all path coordinates use. The scale step in the draw
         * method divides by the same 24, so the two values must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForBookRibbonsIcon2() {}
    }

    static class CacheForHyperlinksIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForHyperlinksIcon() {}
    }

    static class CacheForNotificationsIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();

        private CacheForNotificationsIcon() {}
    }
    /**
     * These are read at the start of every draw call, so a change shows up on the next draw. Until
     * one is assigned it holds 0, which Android treats as a fully transparent colour.
     */
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;


    //// Drawing Methods

    public static void drawNotificationsIcon(Canvas canvas, final RectF frame, final ResizingBehavior resizing, final boolean tapped) {
        //// General Declarations
        final Paint paint = CacheForNotificationsIcon.paint;
        // Both shapes of an icon are filled in this one colour, chosen once per call from the
        // tapped flag.
        final int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

//// Resize to Target Frame
        canvas.save();
        final RectF resizedFrame = CacheForNotificationsIcon.resizedFrame;
        // The resized frame is read right after this call, so the call is expected to fill it. It
        // is a shared cached object, so its contents are only valid until the next call.
        resizingBehaviorApply(resizing, CacheForNotificationsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // This maps design units onto the resized frame. For example, a resized frame 48 wide
        // gives 48 / 24 = 2, so the point at x = 12 lands 24 pixels from its left edge.
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


//// notifications Drawing
        final RectF bezier4Rect = CacheForNotificationsIcon.bezier4Rect;
        bezier4Rect.set(3, 1, 21, 22);
        final Path bezier4Path = CacheForNotificationsIcon.bezier4Path;
        // The path is cached, so reset is required. Without it, every call would add another copy
        // of all the subpaths.
        bezier4Path.reset();
        // These are four filled bars, each 1 unit tall, at y 12-13, 14-15, 16-17 and 18-19.
        bezier4Path.moveTo(6, 13);
        bezier4Path.lineTo(17, 13);
        bezier4Path.lineTo(17, 12);
        bezier4Path.lineTo(6, 12);
        bezier4Path.lineTo(6, 13);
        bezier4Path.close();
        bezier4Path.moveTo(6, 15);
        bezier4Path.lineTo(17, 15);
        bezier4Path.lineTo(17, 14);
        bezier4Path.lineTo(6, 14);
        bezier4Path.lineTo(6, 15);
        bezier4Path.close();
        bezier4Path.moveTo(6, 17);
        bezier4Path.lineTo(17, 17);
        bezier4Path.lineTo(17, 16);
        bezier4Path.lineTo(6, 16);
        bezier4Path.lineTo(6, 17);
        bezier4Path.close();
        bezier4Path.moveTo(6, 19);
        bezier4Path.lineTo(17, 19);
        bezier4Path.lineTo(17, 18);
        bezier4Path.lineTo(6, 18);
        bezier4Path.lineTo(6, 19);
        bezier4Path.close();
        // This is the page outline. It is cut back near the top-right corner, at x 13.76 on the
        // top edge and y 8.24 on the right edge, to leave a gap around the badge.
        bezier4Path.moveTo(13.51f, 2.42f);
        bezier4Path.cubicTo(13.26f, 2.9f, 13.09f, 3.43f, 13.03f, 4);
        bezier4Path.lineTo(5.5f, 4);
        bezier4Path.cubicTo(5.22f, 4, 5, 4.22f, 5, 4.5f);
        bezier4Path.lineTo(5, 19.5f);
        bezier4Path.cubicTo(5, 19.78f, 5.22f, 20, 5.5f, 20);
        bezier4Path.lineTo(17.5f, 20);
        bezier4Path.cubicTo(17.78f, 20, 18, 19.78f, 18, 19.5f);
        bezier4Path.cubicTo(18, 19.5f, 18, 13.07f, 18, 8.97f);
        bezier4Path.cubicTo(18.73f, 8.89f, 19.42f, 8.63f, 20, 8.24f);
        bezier4Path.cubicTo(20, 13.37f, 20, 21.25f, 20, 21.25f);
        bezier4Path.cubicTo(20, 21.66f, 19.66f, 22, 19.25f, 22);
        bezier4Path.lineTo(3.75f, 22);
        bezier4Path.cubicTo(3.34f, 22, 3, 21.66f, 3, 21.25f);
        bezier4Path.lineTo(3, 2.75f);
        bezier4Path.cubicTo(3, 2.36f, 3.29f, 2.04f, 3.67f, 2);
        bezier4Path.lineTo(13.76f, 2);
        bezier4Path.cubicTo(13.67f, 2.13f, 13.59f, 2.27f, 13.51f, 2.42f);
        bezier4Path.close();
        bezier4Path.moveTo(13.03f, 5);
        bezier4Path.cubicTo(13.26f, 7.09f, 14.91f, 8.77f, 17, 9);
        bezier4Path.cubicTo(17, 11, 17, 11, 17, 11);
        bezier4Path.lineTo(6, 11);
        bezier4Path.lineTo(6, 5);
        bezier4Path.lineTo(13.03f, 5);
        bezier4Path.close();
        // The badge is an outer circle of radius 3.5 and an inner circle of radius 2.5, both
        // centred at (17.5, 4.5). The inner circle runs in the opposite direction, so with the
        // path's default fill it leaves a hole, giving a ring 1 unit wide.
        bezier4Path.moveTo(17.5f, 2);
        bezier4Path.cubicTo(16.54f, 2, 15.71f, 2.54f, 15.29f, 3.33f);
        bezier4Path.cubicTo(15.1f, 3.68f, 15, 4.08f, 15, 4.5f);
        bezier4Path.cubicTo(15, 5.88f, 16.12f, 7, 17.5f, 7);
        bezier4Path.cubicTo(18.88f, 7, 20, 5.88f, 20, 4.5f);
        bezier4Path.cubicTo(20, 3.12f, 18.88f, 2, 17.5f, 2);
        bezier4Path.close();
        bezier4Path.moveTo(21, 4.5f);
        bezier4Path.cubicTo(21, 6.43f, 19.43f, 8, 17.5f, 8);
        bezier4Path.cubicTo(15.57f, 8, 14, 6.43f, 14, 4.5f);
        bezier4Path.cubicTo(14, 3.89f, 14.16f, 3.32f, 14.43f, 2.82f);
        bezier4Path.cubicTo(15.03f, 1.73f, 16.18f, 1, 17.5f, 1);
        bezier4Path.cubicTo(19.43f, 1, 21, 2.57f, 21, 4.5f);
        bezier4Path.close();
        // Reset clears whatever the shared paint kept from its last use before the fill settings
        // are applied.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier4Path, paint);


//// General Cleanup
        canvas.restore();

    }

    /**
     * This draws at the 24 x 24 design size with AspectFit.
     */
    public static void drawHyperlinksIcon(Canvas canvas, final boolean tapped) {
        drawHyperlinksIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawHyperlinksIcon(Canvas canvas, final RectF frame, final ResizingBehavior resizing, final boolean tapped) {
        //// General Declarations
        final Paint paint = CacheForHyperlinksIcon.paint;
        final int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

//// Resize to Target Frame
        canvas.save();
        final RectF resizedFrame = CacheForHyperlinksIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForHyperlinksIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


//// hyperlinks Drawing
        final RectF bezierRect = CacheForHyperlinksIcon.bezierRect;
        bezierRect.set(3, 2, 22.83f, 22);
        final Path bezierPath = CacheForHyperlinksIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(6, 7);
        bezierPath.lineTo(15, 7);
        bezierPath.lineTo(15, 6);
        bezierPath.lineTo(6, 6);
        bezierPath.lineTo(6, 7);
        bezierPath.close();
        bezierPath.moveTo(6, 9);
        bezierPath.lineTo(15, 9);
        bezierPath.lineTo(15, 8);
        bezierPath.lineTo(6, 8);
        bezierPath.lineTo(6, 9);
        bezierPath.close();
        bezierPath.moveTo(15, 14);
        bezierPath.cubicTo(15, 14, 15, 15, 15, 15);
        bezierPath.lineTo(12.66f, 15);
        bezierPath.cubicTo(12.49f, 14.63f, 12.24f, 14.29f, 11.95f, 14);
        bezierPath.lineTo(15, 14);
        bezierPath.lineTo(15, 14);
        bezierPath.close();
        bezierPath.moveTo(15, 16);
        bezierPath.cubicTo(15, 16, 15, 17, 15, 17);
        bezierPath.lineTo(12.96f, 17);
        bezierPath.cubicTo(12.99f, 16.84f, 13, 16.67f, 13, 16.5f);
        bezierPath.cubicTo(13, 16.33f, 12.99f, 16.16f, 12.96f, 16);
        bezierPath.lineTo(15, 16);
        bezierPath.lineTo(15, 16);
        bezierPath.close();
        bezierPath.moveTo(15, 18);
        bezierPath.cubicTo(15, 18, 15, 19, 15, 19);
        bezierPath.lineTo(11.95f, 19);
        bezierPath.cubicTo(12.24f, 18.71f, 12.49f, 18.37f, 12.66f, 18);
        bezierPath.lineTo(15, 18);
        bezierPath.lineTo(15, 18);
        bezierPath.close();
        bezierPath.moveTo(15, 12);
        bezierPath.cubicTo(15, 12, 15, 13, 15, 13);
        bezierPath.lineTo(11, 13);
        bezierPath.cubicTo(11, 12.66f, 11, 12.32f, 11, 12);
        bezierPath.lineTo(15, 12);
        bezierPath.lineTo(15, 12);
        bezierPath.close();
        bezierPath.moveTo(8, 13);
        bezierPath.lineTo(6, 13);
        bezierPath.lineTo(6, 12);
        bezierPath.lineTo(8, 12);
        bezierPath.cubicTo(8, 12.32f, 8, 12.66f, 8, 13);
        bezierPath.close();
        // The outline's right side is open between y 9 and y 12, so the arrow shaft at y 10-11 can
        // pass out through it.
        bezierPath.moveTo(18, 3);
        bezierPath.cubicTo(18, 3, 18, 5.7f, 18, 9);
        bezierPath.lineTo(16, 9);
        bezierPath.cubicTo(16, 6.48f, 16, 4.5f, 16, 4.5f);
        bezierPath.cubicTo(16, 4.22f, 15.78f, 4, 15.5f, 4);
        bezierPath.lineTo(5.5f, 4);
        bezierPath.cubicTo(5.22f, 4, 5, 4.22f, 5, 4.5f);
        bezierPath.lineTo(5, 19.5f);
        bezierPath.cubicTo(5, 19.78f, 5.22f, 20, 5.5f, 20);
        bezierPath.lineTo(15.5f, 20);
        bezierPath.cubicTo(15.78f, 20, 16, 19.78f, 16, 19.5f);
        bezierPath.cubicTo(16, 19.5f, 16, 15.75f, 16, 12);
        bezierPath.lineTo(18, 12);
        bezierPath.cubicTo(18, 16.5f, 18, 21, 18, 21);
        bezierPath.cubicTo(18, 21.55f, 17.55f, 22, 17, 22);
        bezierPath.lineTo(4, 22);
        bezierPath.cubicTo(3.45f, 22, 3, 21.55f, 3, 21);
        bezierPath.lineTo(3, 3);
        bezierPath.cubicTo(3, 2.66f, 3.17f, 2.36f, 3.43f, 2.18f);
        bezierPath.cubicTo(3.59f, 2.07f, 3.79f, 2, 4, 2);
        bezierPath.lineTo(17, 2);
        bezierPath.cubicTo(17.55f, 2, 18, 2.45f, 18, 3);
        bezierPath.close();
        bezierPath.moveTo(8, 11);
        bezierPath.lineTo(6, 11);
        bezierPath.lineTo(6, 10);
        bezierPath.lineTo(8, 10);
        bezierPath.cubicTo(8, 10.29f, 8, 10.63f, 8, 11);
        bezierPath.close();
        // This is the arrowhead, with its tip at (22.83, 10.5), drawn in one contour with the
        // shaft. The shaft ends in a circle of radius 1.5 centred at (9.5, 16.5).
        bezierPath.moveTo(20, 7.67f);
        bezierPath.cubicTo(20, 7.67f, 21.28f, 8.96f, 22.12f, 9.79f);
        bezierPath.lineTo(22.83f, 10.5f);
        bezierPath.lineTo(20, 13.33f);
        bezierPath.lineTo(19.29f, 12.62f);
        bezierPath.cubicTo(19.29f, 12.62f, 20.29f, 11.63f, 20.91f, 11);
        bezierPath.lineTo(10, 11);
        bezierPath.cubicTo(10, 12.06f, 10, 13.76f, 10, 15.09f);
        bezierPath.cubicTo(10.61f, 15.33f, 11, 15.87f, 11, 16.5f);
        bezierPath.cubicTo(11, 17.33f, 10.33f, 18, 9.5f, 18);
        bezierPath.cubicTo(8.67f, 18, 8, 17.33f, 8, 16.5f);
        bezierPath.cubicTo(8, 15.85f, 8.42f, 15.29f, 9, 15.09f);
        bezierPath.cubicTo(9, 13.01f, 9, 10, 9, 10);
        bezierPath.lineTo(10, 10);
        bezierPath.cubicTo(10, 10, 17.96f, 10, 20.91f, 10);
        bezierPath.cubicTo(20.15f, 9.23f, 19.29f, 8.38f, 19.29f, 8.38f);
        bezierPath.cubicTo(19.29f, 8.38f, 19.96f, 7.71f, 20, 7.67f);
        bezierPath.lineTo(20, 7.67f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);


//// General Cleanup
        canvas.restore();

    }

    /**
     * This draws at the 24 x 24 design size with AspectFit.
     */
    public static void drawBookRibbonsIcon2(Canvas canvas, final boolean tapped) {
        drawBookRibbonsIcon2(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawBookRibbonsIcon2(Canvas canvas, final RectF frame, final ResizingBehavior resizing, final boolean tapped) {
        //// General Declarations
        final Paint paint = CacheForBookRibbonsIcon2.paint;
        final int color = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

//// Resize to Target Frame
        canvas.save();
        final RectF resizedFrame = CacheForBookRibbonsIcon2.resizedFrame;
        resizingBehaviorApply(resizing, CacheForBookRibbonsIcon2.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


//// book ribbons Drawing
        final RectF bezier2Rect = CacheForBookRibbonsIcon2.bezier2Rect;
        bezier2Rect.set(4, 2, 20, 22);
        final Path bezier2Path = CacheForBookRibbonsIcon2.bezier2Path;
        bezier2Path.reset();
        // The book outline is open along its top edge between x 11 and x 17, where the ribbon
        // drawn below sits.
        bezier2Path.moveTo(20, 2.5f);
        bezier2Path.lineTo(20, 21.5f);
        bezier2Path.cubicTo(20, 21.78f, 19.78f, 22, 19.5f, 22);
        bezier2Path.lineTo(4.5f, 22);
        bezier2Path.cubicTo(4.22f, 22, 4, 21.78f, 4, 21.5f);
        bezier2Path.lineTo(4, 2.5f);
        bezier2Path.cubicTo(4, 2.39f, 4.04f, 2.29f, 4.1f, 2.2f);
        bezier2Path.cubicTo(4.19f, 2.08f, 4.34f, 2, 4.5f, 2);
        bezier2Path.lineTo(11, 2);
        bezier2Path.cubicTo(11, 2, 11, 2.81f, 11, 4);
        bezier2Path.lineTo(7.5f, 4);
        bezier2Path.cubicTo(7.22f, 4, 7, 4.22f, 7, 4.5f);
        bezier2Path.lineTo(7, 19.5f);
        bezier2Path.cubicTo(7, 19.78f, 7.22f, 20, 7.5f, 20);
        bezier2Path.lineTo(17.5f, 20);
        bezier2Path.cubicTo(17.78f, 20, 18, 19.78f, 18, 19.5f);
        bezier2Path.lineTo(18, 4.5f);
        bezier2Path.cubicTo(18, 4.22f, 17.78f, 4, 17.5f, 4);
        bezier2Path.lineTo(17, 4);
        bezier2Path.cubicTo(17, 3.62f, 17, 2, 17, 2);
        bezier2Path.lineTo(19.5f, 2);
        bezier2Path.cubicTo(19.78f, 2, 20, 2.22f, 20, 2.5f);
        bezier2Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier2Path, paint);

//// Rectangle Drawing
        final RectF rectangleRect = CacheForBookRibbonsIcon2.rectangleRect;
        // The ribbon spans x 12-16 and y 2-12. Its bottom is notched up to (14, 10), which makes a
        // V shape.
        rectangleRect.set(12, 2, 16, 12);
        final Path rectanglePath = CacheForBookRibbonsIcon2.rectanglePath;
        rectanglePath.reset();
        rectanglePath.moveTo(12, 12);
        rectanglePath.lineTo(12, 12);
        rectanglePath.lineTo(12.4f, 11.6f);
        rectanglePath.lineTo(14, 10);
        rectanglePath.lineTo(16, 12);
        rectanglePath.lineTo(16, 2);
        rectanglePath.lineTo(12, 2);
        rectanglePath.lineTo(12, 12);
        rectanglePath.close();
        // The paint is reset again so the second shape does not depend on state left by the first.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(rectanglePath, paint);


//// General Cleanup
        canvas.restore();

    }

    /**
     * This draws at the 24 x 24 design size with AspectFit.
     */
    public static void drawSyncSettingsIcon(Canvas canvas, final boolean tapped) {
        drawSyncSettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }


    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.

    }

}
