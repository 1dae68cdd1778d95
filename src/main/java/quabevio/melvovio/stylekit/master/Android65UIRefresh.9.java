package quabevio.melvovio.stylekit.master;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class Android65UIRefresh {
    /**
     * Alpha 138 of 255 is about 54% black.
     */
    public static int sk_baseIconColor = Color.argb(138, 0, 0, 0);//0x8A000000;
    /**
     * Alpha 102 of 255 is 40% of the base icon color.
     */
    public static int sk_baseIconColor_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 102);
    public static int sk_baseIconColorTapped = Color.argb(255, 119, 170, 60);//0xFF77AA3C;
    /**
     * Alpha 115 of 255 is about 45% of the tapped color.
     */
    public static int sk_baseIconColorTapped_Alpha_45 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 115);
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(Android65UIRefresh.sk_iconShadowColor, 0.0f, -0.5f, 0.5f);

    /**
     * Passed to resizingBehaviorApply to choose how the 24x24 design frame maps onto the caller's
     * target frame.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * Blend modes created once and shared by all draw methods.
     */
    static class GlobalCache {
        /**
         * Same-size fill with SRC_IN.
         */
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        /**
         * Used to punch inner shadows out of a layer.
         */
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache() {
        }
    }

    /**
     * Paths, rects and paint are static and shared by every call, so draws from two threads at
     * once would overwrite each other's geometry. Each draw call rebuilds what it uses before
     * drawing.
     */
    static class CacheForColorssIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);

        private static RectF resizedFrame = new RectF();

        private static RectF rectangle590Copy4Rect = new RectF();
        private static Path rectangle590Copy4Path = new Path();

        private static RectF rectangle590Copy6Rect = new RectF();
        private static Path rectangle590Copy6Path = new Path();

        private static RectF rectangle590Copy5Rect = new RectF();
        private static Path rectangle590Copy5Path = new Path();

        private static RectF rectangle590Copy7Rect = new RectF();
        private static Path rectangle590Copy7Path = new Path();

        private CacheForColorssIcon() {
        }

    }

    static class CacheForScrollingOptionsIcon {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);

        private static RectF resizedFrame = new RectF();

        private static RectF settingsGearRect = new RectF();
        private static Path settingsGearPath = new Path();

        private static RectF borderRect = new RectF();
        private static Path borderPath = new Path();

        private static RectF doubleArrowRect = new RectF();
        private static Path doubleArrowPath = new Path();

        private CacheForScrollingOptionsIcon() {
        }

    }

    /**
     * Draws four 9x9 rounded squares in a 2x2 grid on a 24 grid, each with the same inner shadow.
     * The squares sit at 2..11 and 13..22 and do not overlap, so their drawing order does not
     * change the result.
     */
    public static void drawColorssIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean flag) {
        Paint localPaint = CacheForColorssIcon.paint;
        // Alpha 77 of 255 is about 30%, and 38 is about 15%.
        int tappedColor30 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        int tappedColor15 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 38);
        // Alpha 26 of 255 is about 10%, and 51 is 20%.
        int baseColor10 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 26);
        int baseColor20 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);

        // Abstracted Attributes
        int curve3Color = flag ? sk_baseIconColorTapped_Alpha_45 : sk_baseIconColor_Alpha_40;
        int curve1Color = flag ? sk_baseIconColorTapped : sk_baseIconColor;
        int curve2Color = flag ? tappedColor30 : baseColor20;
        int curve4Color = flag ? tappedColor15 : baseColor10;

        // Local Canvas
        canvas.save();

        // Resize to Target Frame
        RectF resizedFrameCopy7 = CacheForColorssIcon.resizedFrame;
        // The result is read from the shared resizedFrame.
        Android65UIRefresh.resizingBehaviorApply(resizing, CacheForColorssIcon.originalFrame, targetFrame, resizedFrameCopy7);
        canvas.translate(resizedFrameCopy7.left, resizedFrameCopy7.top);
        // Width and height scale separately. A non-square resized frame distorts the 24x24 design,
        // e.g. a 48x24 frame gives scale 2 by 1.
        canvas.scale(resizedFrameCopy7.width() / 24.0f, resizedFrameCopy7.height() / 24.0f);


        // curve3

        // curve3 Drawing
        RectF rectangle590Copy4Rect = CacheForColorssIcon.rectangle590Copy4Rect;
        rectangle590Copy4Rect.set(13.0f, 2.0f, 22.0f, 11.0f);
        Path rectangle590Copy4Path = CacheForColorssIcon.rectangle590Copy4Path;
        rectangle590Copy4Path.reset();
        rectangle590Copy4Path.addRoundRect(rectangle590Copy4Rect, 1.0f, 1.0f, Path.Direction.CW);


        // The paint is shared, so reset before each use. Otherwise the xfermode and blur set for
        // the previous shadow would carry into this fill.
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve3Color);
        canvas.drawPath(rectangle590Copy4Path, localPaint);

        // curve3 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy4Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        // The child layer is later merged back with DST_OUT, so everything drawn into it erases
        // the shadow-color fill below.
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        // The shift is undone by the restore below. It must come after saveLayer so it moves only
        // the cut-out, not the shadow fill.
        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy4Path, localPaint);

        // The first restore merges the cut-out layer (DST_OUT). The second merges the remaining
        // rim onto the canvas. Both are needed to balance saveLayerAlpha and saveLayer.
        canvas.restore();

        canvas.restore();


        // curve4

        // curve4 Drawing
        RectF rectangle590Copy6Rect = CacheForColorssIcon.rectangle590Copy6Rect;
        rectangle590Copy6Rect.set(13.0f, 13.0f, 22.0f, 22.0f);
        Path rectangle590Copy6Path = CacheForColorssIcon.rectangle590Copy6Path;
        rectangle590Copy6Path.reset();
        rectangle590Copy6Path.addRoundRect(rectangle590Copy6Rect, 1.0f, 1.0f, Path.Direction.CW);


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve4Color);
        canvas.drawPath(rectangle590Copy6Path, localPaint);

        // curve4 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy6Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy6Path, localPaint);

        canvas.restore();

        canvas.restore();


        // curve1

        // curve1 Drawing
        RectF rectangle590Copy5Rect = CacheForColorssIcon.rectangle590Copy5Rect;
        rectangle590Copy5Rect.set(2.0f, 2.0f, 11.0f, 11.0f);
        Path rectangle590Copy5Path = CacheForColorssIcon.rectangle590Copy5Path;
        rectangle590Copy5Path.reset();
        rectangle590Copy5Path.addRoundRect(rectangle590Copy5Rect, 1.0f, 1.0f, Path.Direction.CW);


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve1Color);
        canvas.drawPath(rectangle590Copy5Path, localPaint);

        // curve1 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy5Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy5Path, localPaint);

        canvas.restore();

        canvas.restore();


        // curve2

        // curve2 Drawing
        RectF rectangle590Copy7Rect = CacheForColorssIcon.rectangle590Copy7Rect;
        rectangle590Copy7Rect.set(2.0f, 13.0f, 11.0f, 22.0f);
        Path rectangle590Copy7Path = CacheForColorssIcon.rectangle590Copy7Path;
        rectangle590Copy7Path.reset();
        rectangle590Copy7Path.addRoundRect(rectangle590Copy7Rect, 1.0f, 1.0f, Path.Direction.CW);


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(curve2Color);
        canvas.drawPath(rectangle590Copy7Path, localPaint);

        // curve2 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(rectangle590Copy7Path, localPaint);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, localPaint, Canvas.ALL_SAVE_FLAG);

        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(localPaint);
        canvas.drawPath(rectangle590Copy7Path, localPaint);

        canvas.restore();

        canvas.restore();


        // Matches the save at the top and removes the frame translate and scale.
        canvas.restore();
    }

    public static void drawScrollingOptionsIcon(Canvas canvas, boolean flag) {
        // Uses the icon's own 24x24 frame with AspectFit as the target.
        Android65UIRefresh.drawScrollingOptionsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, flag);
    }

    /**
     * One color for all three parts. flag selects the tapped color.
     */
    public static void drawScrollingOptionsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean flag) {
        Paint localPaint = CacheForScrollingOptionsIcon.paint;
        int selectedColor = flag ? sk_baseIconColorTapped : sk_baseIconColor;
        int iconColor = selectedColor;

        // Local Canvas
        canvas.save();

        // Resize to Target Frame
        RectF resizedFrameSettingsGear = CacheForScrollingOptionsIcon.resizedFrame;
        Android65UIRefresh.resizingBehaviorApply(resizing, CacheForScrollingOptionsIcon.originalFrame, targetFrame, resizedFrameSettingsGear);
        canvas.translate(resizedFrameSettingsGear.left, resizedFrameSettingsGear.top);
        canvas.scale(resizedFrameSettingsGear.width() / 24.0f, resizedFrameSettingsGear.height() / 24.0f);


        // Settings Gear
        RectF settingsGearRect = CacheForScrollingOptionsIcon.settingsGearRect;
        settingsGearRect.set(13.0f, 14.0f, 22.0f, 23.0f);
        Path settingsGearPath = CacheForScrollingOptionsIcon.settingsGearPath;
        settingsGearPath.reset();
        // The outer gear outline runs clockwise on screen, and the hole below runs the other way.
        // With the default winding fill that leaves the center open. Reversing either contour
        // fills the hole.
        settingsGearPath.moveTo(18, 14);
        settingsGearPath.cubicTo(18, 14, 18, 14.4f, 18, 15.04f);
        settingsGearPath.cubicTo(18.45f, 15.1f, 18.87f, 15.25f, 19.24f, 15.46f);
        settingsGearPath.cubicTo(19.37f, 15.54f, 19.48f, 15.61f, 19.6f, 15.7f);
        settingsGearPath.cubicTo(20.04f, 15.25f, 20.33f, 14.96f, 20.33f, 14.96f);
        settingsGearPath.cubicTo(20.33f, 14.96f, 20.88f, 15.52f, 21.01f, 15.65f);
        settingsGearPath.cubicTo(21.03f, 15.67f, 20.75f, 15.96f, 20.3f, 16.4f);
        settingsGearPath.cubicTo(20.65f, 16.86f, 20.88f, 17.41f, 20.96f, 18);
        settingsGearPath.lineTo(22, 18);
        settingsGearPath.lineTo(22, 19);
        settingsGearPath.lineTo(20.96f, 19);
        settingsGearPath.cubicTo(20.88f, 19.59f, 20.65f, 20.14f, 20.3f, 20.6f);
        settingsGearPath.cubicTo(20.72f, 21.01f, 21.04f, 21.33f, 21.04f, 21.33f);
        settingsGearPath.lineTo(20.33f, 22.04f);
        settingsGearPath.cubicTo(20.33f, 22.04f, 20.01f, 21.72f, 19.6f, 21.3f);
        settingsGearPath.cubicTo(19.14f, 21.65f, 18.59f, 21.88f, 18, 21.96f);
        settingsGearPath.cubicTo(18, 22.6f, 18, 23, 18, 23);
        settingsGearPath.lineTo(17, 23);
        settingsGearPath.cubicTo(17, 23, 17, 22.6f, 17, 21.96f);
        settingsGearPath.cubicTo(16.41f, 21.88f, 15.86f, 21.65f, 15.4f, 21.3f);
        settingsGearPath.cubicTo(14.96f, 21.75f, 14.67f, 22.04f, 14.67f, 22.04f);
        settingsGearPath.lineTo(13.96f, 21.33f);
        settingsGearPath.cubicTo(13.96f, 21.33f, 14.25f, 21.04f, 14.7f, 20.6f);
        settingsGearPath.cubicTo(14.35f, 20.14f, 14.12f, 19.59f, 14.04f, 19);
        settingsGearPath.lineTo(13, 19);
        settingsGearPath.lineTo(13, 18);
        settingsGearPath.lineTo(14.04f, 18);
        settingsGearPath.cubicTo(14.12f, 17.41f, 14.35f, 16.86f, 14.7f, 16.4f);
        settingsGearPath.cubicTo(14.28f, 15.99f, 13.96f, 15.67f, 13.96f, 15.67f);
        settingsGearPath.lineTo(14.67f, 14.96f);
        settingsGearPath.cubicTo(14.67f, 14.96f, 14.99f, 15.28f, 15.4f, 15.7f);
        settingsGearPath.cubicTo(15.86f, 15.35f, 16.41f, 15.12f, 17, 15.04f);
        settingsGearPath.cubicTo(17, 14.4f, 17, 14, 17, 14);
        settingsGearPath.lineTo(18, 14);
        settingsGearPath.lineTo(18, 14);
        settingsGearPath.close();
        // Hole at center (17.5, 18.5) with radius 1.5.
        settingsGearPath.moveTo(17.5f, 17);
        settingsGearPath.cubicTo(16.67f, 17, 16, 17.67f, 16, 18.5f);
        settingsGearPath.cubicTo(16, 19.33f, 16.67f, 20, 17.5f, 20);
        settingsGearPath.cubicTo(18.33f, 20, 19, 19.33f, 19, 18.5f);
        settingsGearPath.cubicTo(19, 18.04f, 18.79f, 17.62f, 18.46f, 17.35f);
        settingsGearPath.cubicTo(18.2f, 17.13f, 17.86f, 17, 17.5f, 17);
        settingsGearPath.close();


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(iconColor);
        canvas.drawPath(settingsGearPath, localPaint);


        // Border
        RectF borderRect = CacheForScrollingOptionsIcon.borderRect;
        borderRect.set(2.0f, 2.0f, 19.0f, 22.0f);
        Path borderPath = CacheForScrollingOptionsIcon.borderPath;
        borderPath.reset();
        // The outline stops at y 13.21 on the right and curves away at the bottom near x 12.21 to
        // 13.26. This leaves space around the gear, whose box is 13..22 by 14..23.
        borderPath.moveTo(19, 3);
        borderPath.cubicTo(19, 3, 19, 9.14f, 19, 13.21f);
        borderPath.cubicTo(18.52f, 13.07f, 18.02f, 13, 17.5f, 13);
        borderPath.cubicTo(17.33f, 13, 17.16f, 13.01f, 17, 13.02f);
        borderPath.cubicTo(17, 9.77f, 17, 4.5f, 17, 4.5f);
        borderPath.cubicTo(17, 4.22f, 16.78f, 4, 16.5f, 4);
        borderPath.lineTo(13.3f, 4);
        borderPath.lineTo(11.4f, 2);
        borderPath.cubicTo(11.4f, 2, 14.31f, 2, 15.16f, 2);
        borderPath.cubicTo(16.84f, 2, 18, 2, 18, 2);
        borderPath.cubicTo(18.55f, 2, 19, 2.45f, 19, 3);
        borderPath.close();
        // The top edge breaks between x 5.7..7.5 and x 11.4..13.3, which is where the arrow's top
        // head meets it (x 5.75..13.25).
        borderPath.moveTo(5.7f, 4);
        borderPath.lineTo(4.5f, 4);
        borderPath.cubicTo(4.22f, 4, 4, 4.22f, 4, 4.5f);
        borderPath.lineTo(4, 19.5f);
        borderPath.cubicTo(4, 19.78f, 4.22f, 20, 4.5f, 20);
        borderPath.lineTo(12.21f, 20);
        borderPath.cubicTo(12.42f, 20.74f, 12.78f, 21.42f, 13.26f, 22);
        borderPath.lineTo(3, 22);
        borderPath.cubicTo(2.45f, 22, 2, 21.55f, 2, 21);
        borderPath.lineTo(2, 3);
        borderPath.cubicTo(2, 2.46f, 2.43f, 2.02f, 2.97f, 2);
        borderPath.cubicTo(2.97f, 2, 4.85f, 2, 7.5f, 2);
        borderPath.lineTo(5.7f, 4);
        borderPath.close();


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(iconColor);
        canvas.drawPath(borderPath, localPaint);


        // Double Arrow
        RectF doubleArrowRect = CacheForScrollingOptionsIcon.doubleArrowRect;
        doubleArrowRect.set(5.75f, 2.0f, 13.25f, 19.0f);
        Path doubleArrowPath = CacheForScrollingOptionsIcon.doubleArrowPath;
        doubleArrowPath.reset();
        // Single closed outline: up-arrow head at y 2..6, shaft x 8..11, down-arrow head at y
        // 15..19.
        doubleArrowPath.moveTo(9.5f, 2);
        doubleArrowPath.cubicTo(9.5f, 2, 13.25f, 6, 13.25f, 6);
        doubleArrowPath.lineTo(11, 6);
        doubleArrowPath.cubicTo(11, 8.09f, 11, 12.91f, 11, 15);
        doubleArrowPath.lineTo(13.25f, 15);
        doubleArrowPath.lineTo(9.5f, 19);
        doubleArrowPath.lineTo(5.75f, 15);
        doubleArrowPath.lineTo(8, 15);
        doubleArrowPath.cubicTo(8, 12.91f, 8, 8.09f, 8, 6);
        doubleArrowPath.lineTo(5.75f, 6);
        doubleArrowPath.lineTo(9.5f, 2);
        doubleArrowPath.close();


        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(iconColor);
        canvas.drawPath(doubleArrowPath, localPaint);


        canvas.restore();
    }

    public static void drawNotificationsIcon(Canvas canvas, boolean flag) {
        // Uses the icon's own 24x24 frame with AspectFit as the target.
        Android65UIRefresh.drawNotificationsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, flag);
    }

}
