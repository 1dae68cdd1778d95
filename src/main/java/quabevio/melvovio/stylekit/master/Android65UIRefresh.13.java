package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class Android65UIRefresh {
    /**
     * Read on every draw call, so a new value shows up on the next draw. Left unset it is 0, which
     * as an ARGB color is fully transparent and hides the icons.
     */
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;
    /**
     * The shadow color is read once, when this class initializes; changing it afterwards does not
     * change this shadow.
     */
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(sk_iconShadowColor, 0f, -0.5f, 0.5f);

    /**
     * Passed to resizingBehaviorApply to choose how the 24x24 design space is fitted into the
     * caller's frame.
     */
    public enum ResizingBehavior {
        AspectFit, AspectFill, Stretch, Center
    }

    /**
     * Draws in a 24x24 design space that is scaled onto frame. It reuses the static objects in
     * CacheForAboutBiblePlus rather than allocating on each draw, so calls must not overlap across
     * threads.
     */
    public static void drawAboutBiblePlus(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForAboutBiblePlus.paint;

        int colorBaseIcon = sk_baseIconColor;
        int colorBaseIconTapped = sk_baseIconColorTapped;
        int blendedColorBaseIcon = tapped ? colorBaseIconTapped: colorBaseIcon;

        // Balanced by the final restore, which undoes the translate and scale below.
        canvas.save();

        RectF resizedFrame = CacheForAboutBiblePlus.resizedFrame;
        resizingBehaviorApply(resizing, CacheForAboutBiblePlus.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Maps design units to pixels. For example, a 48x48 resized frame gives a scale of 2, so
        // the 2-unit stroke below is drawn 4 px wide.
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

        RectF ovalRect = CacheForAboutBiblePlus.ovalRect;
        // The ring is inset 4 units on every side. With a 2-unit stroke centred on the edge, the
        // ink spans 3..21.
        ovalRect.set(4.0f, 4.0f, 4.0f + 16.0f, 4.0f + 16.0f);
        Path ovalPath = CacheForAboutBiblePlus.ovalPath;
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);
        // The paint is shared with earlier draws, so it is reset before every use; otherwise
        // style, stroke or xfermode from a previous icon would carry over.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ovalPath, paint);
        canvas.restore();


        RectF ij__TextRect = CacheForAboutBiblePlus.textRect;
        ij__TextRect.set(11.0f, 10.0f, 11.0f + 2.0f, 10.0f + 8.0f);
        Path ij__TextPath = CacheForAboutBiblePlus.textPath;
        ij__TextPath.reset();
        // A bar 2 wide and 8 tall spanning x 11..13, centred on x = 12 like the ring.
        ij__TextPath.moveTo(11.0f, 18.0f);
        ij__TextPath.lineTo(13.0f, 18.0f);
        ij__TextPath.lineTo(13.0f, 10.0f);
        ij__TextPath.lineTo(11.0f, 10.0f);
        ij__TextPath.lineTo(11.0f, 18.0f);
        ij__TextPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__TextPath, paint);

        RectF ij__Text2Rect = CacheForAboutBiblePlus.text2Rect;
        ij__Text2Rect.set(10.5f, 6.0f, 10.5f + 3.0f, 6.0f + 3.0f);
        Path ij__Text2Path = CacheForAboutBiblePlus.text2Path;
        ij__Text2Path.reset();
        // A circle of radius 1.5 centred at (12, 7.5), built from eight cubic segments.
        ij__Text2Path.moveTo(12.0f, 9.0f);
        ij__Text2Path.cubicTo(12.42f, 9.0f, 12.77f, 8.85f, 13.06f, 8.56f);
        ij__Text2Path.cubicTo(13.35f, 8.26f, 13.5f, 7.91f, 13.5f, 7.5f);
        ij__Text2Path.cubicTo(13.5f, 7.08f, 13.35f, 6.73f, 13.06f, 6.44f);
        ij__Text2Path.cubicTo(12.77f, 6.15f, 12.42f, 6.0f, 12.0f, 6.0f);
        ij__Text2Path.cubicTo(11.59f, 6.0f, 11.24f, 6.15f, 10.94f, 6.44f);
        ij__Text2Path.cubicTo(10.65f, 6.73f, 10.5f, 7.08f, 10.5f, 7.5f);
        ij__Text2Path.cubicTo(10.5f, 7.91f, 10.65f, 8.26f, 10.94f, 8.56f);
        ij__Text2Path.cubicTo(11.24f, 8.85f, 11.59f, 9.0f, 12.0f, 9.0f);
        ij__Text2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__Text2Path, paint);

        canvas.restore();
    }

    /**
     * Draws at design size, a 24x24 frame at the origin, so the scale is 1.
     */
    public static void drawNotesIcon(Canvas canvas, boolean tapped) {
        drawNotesIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawNotesIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForNotesIcon.paint;

        int colorBaseIcon = sk_baseIconColor;
        int colorBaseIconTapped = sk_baseIconColorTapped;
        int blendedColorBaseIcon = tapped ? colorBaseIconTapped: colorBaseIcon;

        canvas.save();

        RectF resizedFrame = CacheForNotesIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForNotesIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

        RectF ij__BezierRect = CacheForNotesIcon.bezierRect;
        ij__BezierRect.set(4.0f, 2.0f, 4.0f + 16.0f, 2.0f + 20.0f);
        Path ij__BezierPath = CacheForNotesIcon.bezierPath;
        ij__BezierPath.reset();
        // The inner page outline runs counterclockwise on screen while the outer one at the second
        // moveTo runs clockwise. Under the path's default winding fill the inner contour cuts the
        // page interior out. Reversing either contour would fill the page solid.
        ij__BezierPath.moveTo(13.0f, 4.0f);
        ij__BezierPath.cubicTo(10.49f, 4.0f, 6.5f, 4.0f, 6.5f, 4.0f);
        ij__BezierPath.cubicTo(6.22f, 4.0f, 6.0f, 4.22f, 6.0f, 4.5f);
        ij__BezierPath.lineTo(6.0f, 19.5f);
        ij__BezierPath.cubicTo(6.0f, 19.78f, 6.22f, 20.0f, 6.5f, 20.0f);
        ij__BezierPath.lineTo(17.5f, 20.0f);
        ij__BezierPath.cubicTo(17.78f, 20.0f, 18.0f, 19.78f, 18.0f, 19.5f);
        ij__BezierPath.cubicTo(18.0f, 19.5f, 18.0f, 13.42f, 18.0f, 9.0f);
        ij__BezierPath.lineTo(14.0f, 9.0f);
        ij__BezierPath.cubicTo(13.45f, 9.0f, 13.0f, 8.55f, 13.0f, 8.0f);
        ij__BezierPath.cubicTo(13.0f, 8.0f, 13.0f, 5.75f, 13.0f, 4.0f);
        ij__BezierPath.close();
        // Outer outline, including the diagonal folded corner from (13, 2) to (20, 9).
        ij__BezierPath.moveTo(13.0f, 2.0f);
        ij__BezierPath.cubicTo(13.0f, 2.0f, 13.87f, 2.87f, 15.0f, 4.0f);
        ij__BezierPath.cubicTo(15.94f, 4.94f, 17.06f, 6.06f, 18.0f, 7.0f);
        ij__BezierPath.cubicTo(19.13f, 8.13f, 20.0f, 9.0f, 20.0f, 9.0f);
        ij__BezierPath.cubicTo(20.0f, 14.24f, 20.0f, 21.0f, 20.0f, 21.0f);
        ij__BezierPath.cubicTo(20.0f, 21.55f, 19.55f, 22.0f, 19.0f, 22.0f);
        ij__BezierPath.lineTo(5.0f, 22.0f);
        ij__BezierPath.cubicTo(4.45f, 22.0f, 4.0f, 21.55f, 4.0f, 21.0f);
        ij__BezierPath.lineTo(4.0f, 3.0f);
        ij__BezierPath.cubicTo(4.01f, 2.52f, 4.33f, 2.14f, 4.75f, 2.03f);
        ij__BezierPath.cubicTo(4.83f, 2.01f, 4.91f, 2.0f, 5.0f, 2.0f);
        ij__BezierPath.lineTo(13.0f, 2.0f);
        ij__BezierPath.lineTo(13.0f, 2.0f);
        ij__BezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__BezierPath, paint);

        RectF ij__Bezier2Rect = CacheForNotesIcon.bezier2Rect;
        ij__Bezier2Rect.set(7.0f, 6.0f, 7.0f + 10.0f, 6.0f + 13.0f);
        Path ij__Bezier2Path = CacheForNotesIcon.bezier2Path;
        ij__Bezier2Path.reset();
        // Fourteen separate 1-unit-tall bars, each its own closed subpath. They don't overlap, so
        // they fill with a single draw call.
        ij__Bezier2Path.moveTo(7.0f, 19.0f);
        ij__Bezier2Path.lineTo(11.0f, 19.0f);
        ij__Bezier2Path.lineTo(11.0f, 18.0f);
        ij__Bezier2Path.lineTo(7.0f, 18.0f);
        ij__Bezier2Path.lineTo(7.0f, 19.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(12.0f, 19.0f);
        ij__Bezier2Path.lineTo(14.0f, 19.0f);
        ij__Bezier2Path.lineTo(14.0f, 18.0f);
        ij__Bezier2Path.lineTo(12.0f, 18.0f);
        ij__Bezier2Path.lineTo(12.0f, 19.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 17.0f);
        ij__Bezier2Path.lineTo(9.0f, 17.0f);
        ij__Bezier2Path.lineTo(9.0f, 16.0f);
        ij__Bezier2Path.lineTo(7.0f, 16.0f);
        ij__Bezier2Path.lineTo(7.0f, 17.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(13.0f, 17.0f);
        ij__Bezier2Path.lineTo(17.0f, 17.0f);
        ij__Bezier2Path.lineTo(17.0f, 16.0f);
        ij__Bezier2Path.lineTo(13.0f, 16.0f);
        ij__Bezier2Path.lineTo(13.0f, 17.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 13.0f);
        ij__Bezier2Path.lineTo(12.0f, 13.0f);
        ij__Bezier2Path.lineTo(12.0f, 12.0f);
        ij__Bezier2Path.lineTo(7.0f, 12.0f);
        ij__Bezier2Path.lineTo(7.0f, 13.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(14.0f, 15.0f);
        ij__Bezier2Path.lineTo(17.0f, 15.0f);
        ij__Bezier2Path.lineTo(17.0f, 14.0f);
        ij__Bezier2Path.lineTo(14.0f, 14.0f);
        ij__Bezier2Path.lineTo(14.0f, 15.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(15.0f, 13.0f);
        ij__Bezier2Path.lineTo(17.0f, 13.0f);
        ij__Bezier2Path.lineTo(17.0f, 12.0f);
        ij__Bezier2Path.lineTo(15.0f, 12.0f);
        ij__Bezier2Path.lineTo(15.0f, 13.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 15.0f);
        ij__Bezier2Path.lineTo(13.0f, 15.0f);
        ij__Bezier2Path.lineTo(13.0f, 14.0f);
        ij__Bezier2Path.lineTo(7.0f, 14.0f);
        ij__Bezier2Path.lineTo(7.0f, 15.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 9.0f);
        ij__Bezier2Path.lineTo(10.0f, 9.0f);
        ij__Bezier2Path.lineTo(10.0f, 8.0f);
        ij__Bezier2Path.lineTo(7.0f, 8.0f);
        ij__Bezier2Path.lineTo(7.0f, 9.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 11.0f);
        ij__Bezier2Path.lineTo(9.0f, 11.0f);
        ij__Bezier2Path.lineTo(9.0f, 10.0f);
        ij__Bezier2Path.lineTo(7.0f, 10.0f);
        ij__Bezier2Path.lineTo(7.0f, 11.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(10.0f, 11.0f);
        ij__Bezier2Path.lineTo(15.0f, 11.0f);
        ij__Bezier2Path.lineTo(15.0f, 10.0f);
        ij__Bezier2Path.lineTo(10.0f, 10.0f);
        ij__Bezier2Path.lineTo(10.0f, 11.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(11.0f, 9.0f);
        ij__Bezier2Path.lineTo(12.0f, 9.0f);
        ij__Bezier2Path.lineTo(12.0f, 8.0f);
        ij__Bezier2Path.lineTo(11.0f, 8.0f);
        ij__Bezier2Path.lineTo(11.0f, 9.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(13.0f, 13.0f);
        ij__Bezier2Path.lineTo(14.0f, 13.0f);
        ij__Bezier2Path.lineTo(14.0f, 12.0f);
        ij__Bezier2Path.lineTo(13.0f, 12.0f);
        ij__Bezier2Path.lineTo(13.0f, 13.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(16.0f, 11.0f);
        ij__Bezier2Path.lineTo(17.0f, 11.0f);
        ij__Bezier2Path.lineTo(17.0f, 10.0f);
        ij__Bezier2Path.lineTo(16.0f, 10.0f);
        ij__Bezier2Path.lineTo(16.0f, 11.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(10.0f, 17.0f);
        ij__Bezier2Path.lineTo(12.0f, 17.0f);
        ij__Bezier2Path.lineTo(12.0f, 16.0f);
        ij__Bezier2Path.lineTo(10.0f, 16.0f);
        ij__Bezier2Path.lineTo(10.0f, 17.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(10.0f, 7.0f);
        ij__Bezier2Path.lineTo(12.0f, 7.0f);
        ij__Bezier2Path.lineTo(12.0f, 6.0f);
        ij__Bezier2Path.lineTo(10.0f, 6.0f);
        ij__Bezier2Path.lineTo(10.0f, 7.0f);
        ij__Bezier2Path.close();
        ij__Bezier2Path.moveTo(7.0f, 7.0f);
        ij__Bezier2Path.lineTo(9.0f, 7.0f);
        ij__Bezier2Path.lineTo(9.0f, 6.0f);
        ij__Bezier2Path.lineTo(7.0f, 6.0f);
        ij__Bezier2Path.lineTo(7.0f, 7.0f);
        ij__Bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(ij__Bezier2Path, paint);

        canvas.restore();
    }
    
    /**
     * Draws at design size, a 24x24 frame at the origin, so the scale is 1.
     */
    public static void drawSettingsIcon(Canvas canvas, boolean tapped) {
        drawSettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    public static void drawSettingsIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        Paint paint = CacheForSettingsIcon.paint;

        int colorBaseIcon = sk_baseIconColor;
        int colorBaseIconTapped = sk_baseIconColorTapped;
        int blendedColorBaseIcon = tapped ? colorBaseIconTapped: colorBaseIcon;

        canvas.save();

        RectF resizedFrame = CacheForSettingsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForSettingsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);

        RectF settingsGearIconRect = CacheForSettingsIcon.settingsGearIconRect;
        settingsGearIconRect.set(2.0f, 2.0f, 2.0f + 20.0f, 2.0f + 20.0f);
        Path settingsGearIconPath = CacheForSettingsIcon.settingsGearIconPath;
        settingsGearIconPath.reset();
        settingsGearIconPath.moveTo(13.9f, 4.62f);
        settingsGearIconPath.lineTo(13.9f, 2.95f);
        settingsGearIconPath.cubicTo(13.9f, 2.43f, 13.48f, 2.0f, 12.95f, 2.0f);
        settingsGearIconPath.lineTo(11.05f, 2.0f);
        settingsGearIconPath.cubicTo(10.52f, 2.0f, 10.1f, 2.43f, 10.1f, 2.95f);
        settingsGearIconPath.lineTo(10.1f, 4.62f);
        settingsGearIconPath.cubicTo(9.4f, 4.8f, 8.74f, 5.08f, 8.13f, 5.44f);
        settingsGearIconPath.lineTo(6.95f, 4.25f);
        settingsGearIconPath.cubicTo(6.58f, 3.88f, 5.97f, 3.88f, 5.6f, 4.25f);
        settingsGearIconPath.lineTo(4.25f, 5.6f);
        settingsGearIconPath.cubicTo(3.88f, 5.98f, 3.88f, 6.58f, 4.25f, 6.95f);
        settingsGearIconPath.lineTo(5.44f, 8.13f);
        settingsGearIconPath.cubicTo(5.08f, 8.74f, 4.8f, 9.4f, 4.62f, 10.1f);
        settingsGearIconPath.lineTo(2.95f, 10.1f);
        settingsGearIconPath.cubicTo(2.43f, 10.1f, 2.0f, 10.52f, 2.0f, 11.05f);
        settingsGearIconPath.lineTo(2.0f, 12.95f);
        settingsGearIconPath.cubicTo(2.0f, 13.48f, 2.43f, 13.9f, 2.95f, 13.9f);
        settingsGearIconPath.lineTo(4.62f, 13.9f);
        settingsGearIconPath.cubicTo(4.8f, 14.6f, 5.08f, 15.26f, 5.44f, 15.87f);
        settingsGearIconPath.lineTo(4.25f, 17.05f);
        settingsGearIconPath.cubicTo(3.88f, 17.42f, 3.88f, 18.03f, 4.25f, 18.4f);
        settingsGearIconPath.lineTo(5.6f, 19.75f);
        settingsGearIconPath.cubicTo(5.98f, 20.12f, 6.58f, 20.12f, 6.95f, 19.75f);
        settingsGearIconPath.lineTo(8.13f, 18.56f);
        settingsGearIconPath.cubicTo(8.74f, 18.92f, 9.4f, 19.2f, 10.1f, 19.38f);
        settingsGearIconPath.lineTo(10.1f, 21.05f);
        settingsGearIconPath.cubicTo(10.1f, 21.57f, 10.52f, 22.0f, 11.05f, 22.0f);
        settingsGearIconPath.lineTo(12.95f, 22.0f);
        settingsGearIconPath.cubicTo(13.48f, 22.0f, 13.9f, 21.57f, 13.9f, 21.05f);
        settingsGearIconPath.lineTo(13.9f, 19.38f);
        settingsGearIconPath.cubicTo(14.6f, 19.2f, 15.26f, 18.92f, 15.87f, 18.56f);
        settingsGearIconPath.lineTo(17.05f, 19.75f);
        settingsGearIconPath.cubicTo(17.42f, 20.12f, 18.03f, 20.12f, 18.4f, 19.75f);
        settingsGearIconPath.lineTo(19.75f, 18.4f);
        settingsGearIconPath.cubicTo(20.12f, 18.02f, 20.12f, 17.42f, 19.75f, 17.05f);
        settingsGearIconPath.lineTo(18.56f, 15.87f);
        settingsGearIconPath.cubicTo(18.92f, 15.26f, 19.2f, 14.6f, 19.38f, 13.9f);
        settingsGearIconPath.lineTo(21.05f, 13.9f);
        settingsGearIconPath.cubicTo(21.57f, 13.9f, 22.0f, 13.48f, 22.0f, 12.95f);
        settingsGearIconPath.lineTo(22.0f, 11.05f);
        settingsGearIconPath.cubicTo(22.0f, 10.52f, 21.57f, 10.1f, 21.05f, 10.1f);
        settingsGearIconPath.lineTo(19.38f, 10.1f);
        settingsGearIconPath.cubicTo(19.2f, 9.4f, 18.92f, 8.74f, 18.56f, 8.13f);
        settingsGearIconPath.lineTo(19.75f, 6.95f);
        settingsGearIconPath.cubicTo(20.12f, 6.58f, 20.12f, 5.97f, 19.75f, 5.6f);
        settingsGearIconPath.lineTo(18.4f, 4.25f);
        settingsGearIconPath.cubicTo(18.02f, 3.88f, 17.42f, 3.88f, 17.05f, 4.25f);
        settingsGearIconPath.lineTo(15.87f, 5.44f);
        settingsGearIconPath.cubicTo(15.26f, 5.08f, 14.6f, 4.8f, 13.9f, 4.62f);
        settingsGearIconPath.lineTo(13.9f, 4.62f);
        settingsGearIconPath.close();
        settingsGearIconPath.moveTo(12.0f, 16.76f);
        settingsGearIconPath.cubicTo(14.63f, 16.76f, 16.76f, 14.63f, 16.76f, 12.0f);
        settingsGearIconPath.cubicTo(16.76f, 9.37f, 14.63f, 7.24f, 12.0f, 7.24f);
        settingsGearIconPath.cubicTo(9.37f, 7.24f, 7.24f, 9.37f, 7.24f, 12.0f);
        settingsGearIconPath.cubicTo(7.24f, 14.63f, 9.37f, 16.76f, 12.0f, 16.76f);
        settingsGearIconPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Even-odd makes the centre circle a hole whatever the direction of its contour. The fill
        // type survives reset, but setting it here keeps each draw self-contained.
        settingsGearIconPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blendedColorBaseIcon);
        canvas.drawPath(settingsGearIconPath, paint);

        // Inner shadow, stage one: open a layer and fill the gear in the shadow color. When this
        // layer is restored it is composited over the gear fill drawn above.
        canvas.saveLayerAlpha(null, 0xff, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(settingsGearIconPath, paint);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // This paint is only applied when the nested layer below is restored. DST_OUT then erases
        // the shadow layer wherever that nested layer has alpha.
        paint.setXfermode(GlobalCache.blendModeDestinationOut);

        // Nested layer holding the shape to punch out. It must be opened after the shadow fill so
        // the erase acts on that fill.
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        // The offset is applied inside the nested layer, so it is undone when that layer restores
        // and does not shift anything drawn later.
        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Only alpha matters under DST_OUT, so an opaque color removes the shadow fully wherever
        // the offset, blurred gear covers it. What remains is shadow near the edges opposite the
        // offset.
        paint.setColor(0xffffffff);
        sk_iconInnerShadow.setBlurOfPaint(paint);
        canvas.drawPath(settingsGearIconPath, paint);

        // Restore canvas from setting blurred hole in the inner shadow
        canvas.restore();
        // Restore canvas from saving layer for blurred hole inner shadow effect
        canvas.restore();

        // Restore canvas from scale-resize and drawing with translation
        canvas.restore();
    }

    /**
     * Draws at design size, a 24x24 frame at the origin, so the scale is 1.
     */
    public static void drawSavedPassagesIcon(Canvas canvas) {
        drawSavedPassagesIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit);
    }
    
    /**
     * Xfermodes are created once and shared by every icon.
     */
    static class GlobalCache {
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache() {}
    }

    /**
     * Per-icon objects are allocated once, and every draw overwrites them, so drawing this icon
     * creates no new objects. originalFrame is the 24x24 space all path coordinates are written
     * in.
     */
    static class CacheForAboutBiblePlus {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();
        private static RectF textRect = new RectF();
        private static Path textPath = new Path();
        private static RectF text2Rect = new RectF();
        private static Path text2Path = new Path();

        private CacheForAboutBiblePlus() {}
    }

    /**
     * Per-icon objects are allocated once, and every draw overwrites them. originalFrame is the
     * 24x24 space the paths are written in.
     */
    static class CacheForNotesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForNotesIcon() {}
    }

    /**
     * Per-icon objects are allocated once, and every draw overwrites them. The gear path keeps its
     * even-odd fill type between calls.
     */
    static class CacheForSettingsIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF settingsGearIconRect = new RectF();
        private static Path settingsGearIconPath = new Path();

        private CacheForSettingsIcon() {}
    }
}
