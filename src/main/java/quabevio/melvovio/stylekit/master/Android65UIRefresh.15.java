package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

// This file shows part 15 of 22 of the class Android65UIRefresh. This part holds drawing code for
// several icons (saved search range, search settings, and a large calendar), their cached paints
// and geometry, the resizing behavior enum, and a shared blend-mode cache. It uses these members
// declared in other parts:
//   public static int sk_iconShadowColor
//   public static void resizingBehaviorApply(ResizingBehavior behavior, RectF originalFrame, RectF targetFrame, RectF resizedFrame)
public class Android65UIRefresh
{
    //// Colors

    public static int sk_baseIconColor;
    /**
     * Used instead of sk_baseIconColor when an icon's selected or today flag is true.
     */
    public static int sk_baseIconColorTapped;

    //// Shadows

    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(Android65UIRefresh.sk_iconShadowColor, 0f, -0.5f, 0.5f);

    //// Cache

    static class CacheForSavedSearchRangeIcon
    {
        /**
         * Per-icon scratch objects, allocated once and reused on every draw so drawing does not
         * allocate. Each method resets the Paint and Path before use, so nothing from a previous
         * call carries over.
         */
        private static Paint paint = new Paint();

        /**
         * Design size of this icon. The draw method divides by 24f, so both must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier7Rect = new RectF();
        private static Path bezier7Path = new Path();

        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForSavedSearchRangeIcon() {}
    }

    static class CacheForSearchSettingsIcon
    {
        private static Paint paint = new Paint();

        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();

        private static RectF settingsGearIconRect = new RectF();
        private static Path settingsGearIconPath = new Path();

        private CacheForSearchSettingsIcon() {}
    }

    static class CacheForLgCalendar
    {
        private static Paint paint = new Paint();

        /**
         * Design size of this icon. drawLgCalendar divides by 70f, so both must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 70, 70);
        private static RectF resizedFrame = new RectF();

        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();

        private CacheForLgCalendar() {}
    }

    /**
     * Transfer modes shared by all icons, built once when the class first loads.
     */
    static class GlobalCache
    {
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache() {}
    }

    //// Drawing Methods

    public static void drawSavedSearchRangeIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean todaySelected)
    {
        /// General Declarations
        Paint paint = CacheForSavedSearchRangeIcon.paint;

        /// Color Declarations
        int calIcon = todaySelected ? sk_baseIconColorTapped : sk_baseIconColor;

        /// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForSavedSearchRangeIcon.resizedFrame;
        // Fills the cached resizedFrame in place. Its contents are only valid until the next call
        // to this method.
        resizingBehaviorApply(resizing, CacheForSavedSearchRangeIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The divisor must equal the 24-unit design size in originalFrame. Example: a 48 by 48
        // resizedFrame gives a scale of 2, so path x 21 lands 42 pixels right of
        // resizedFrame.left.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        /// Subframes
        RectF bezier7Rect = CacheForSavedSearchRangeIcon.bezier7Rect;
        bezier7Rect.set(4f, 2f, 21f, 22f);

        /// Bezier 7 Drawing
        Path bezier7Path = CacheForSavedSearchRangeIcon.bezier7Path;
        bezier7Path.reset();
        bezier7Path.moveTo(21f, 4f);
        bezier7Path.lineTo(21f, 20f);
        bezier7Path.cubicTo(21f, 21.1f, 20.1f, 22f, 19f, 22f);
        bezier7Path.lineTo(4f, 22f);
        bezier7Path.cubicTo(4f, 22f, 4f, 19.96f, 4f, 17.18f);
        bezier7Path.cubicTo(4f, 12.73f, 4f, 6.38f, 4f, 3.51f);
        bezier7Path.cubicTo(4f, 2.57f, 4f, 2f, 4f, 2f);
        bezier7Path.lineTo(7f, 2f);
        bezier7Path.lineTo(7f, 13f);
        bezier7Path.lineTo(8f, 12f);
        bezier7Path.cubicTo(8f, 13.45f, 8f, 15.86f, 8f, 17.03f);
        bezier7Path.cubicTo(8f, 18.79f, 8f, 20f, 8f, 20f);
        bezier7Path.lineTo(18f, 20f);
        bezier7Path.cubicTo(18.55f, 20f, 19f, 19.55f, 19f, 19f);
        bezier7Path.lineTo(19f, 5f);
        bezier7Path.cubicTo(19f, 4.45f, 18.55f, 4f, 18f, 4f);
        bezier7Path.lineTo(13f, 4f);
        bezier7Path.cubicTo(13f, 2.81f, 13f, 2f, 13f, 2f);
        bezier7Path.lineTo(19f, 2f);
        bezier7Path.cubicTo(20.1f, 2f, 21f, 2.9f, 21f, 4f);
        bezier7Path.close();

        // Each shape resets the Paint, so the fill settings of one shape never depend on the one
        // before.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(calIcon);

        canvas.drawPath(bezier7Path, paint);

        /// Rectangle Drawing
        RectF rectangleRect = CacheForSavedSearchRangeIcon.rectangleRect;
        rectangleRect.set(8f, 2f, 12f, 11f);
        Path rectanglePath = CacheForSavedSearchRangeIcon.rectanglePath;
        rectanglePath.reset();
        rectanglePath.moveTo(8f, 11f);
        rectanglePath.lineTo(10f, 9.2f);
        rectanglePath.lineTo(12f, 11f);
        rectanglePath.lineTo(12f, 2f);
        rectanglePath.lineTo(8f, 2f);
        rectanglePath.lineTo(8f, 11f);
        rectanglePath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(calIcon);

        canvas.drawPath(rectanglePath, paint);

        // Pairs with the save above, so the translate and scale never leak into the caller's
        // canvas.
        canvas.restore();
    }

    public static void drawSearchSettingsIcon(Canvas canvas, boolean selected)
    {
        // Uses a frame equal to the 24 by 24 design frame, so the caller gets the icon at its own
        // size.
        drawSearchSettingsIcon(canvas, new RectF(0,0,24,24), ResizingBehavior.AspectFit, selected);
    }

    public static void drawSearchSettingsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean selected)
    {
        /// General Declarations
        Paint paint = CacheForSearchSettingsIcon.paint;

        /// Color Declarations
        int searchIconFillColor = selected ? sk_baseIconColorTapped : sk_baseIconColor;

        /// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForSearchSettingsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForSearchSettingsIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Same 24-unit design size as CacheForSearchSettingsIcon.originalFrame.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        /// Subframes
        RectF settingsGearIconRect = CacheForSearchSettingsIcon.settingsGearIconRect;
        settingsGearIconRect.set(2f, 2f, 22f, 22f);

        /// Settings gear Icon Drawing
        Path settingsGearIconPath = CacheForSearchSettingsIcon.settingsGearIconPath;
        settingsGearIconPath.reset();
        settingsGearIconPath.moveTo(13.9f, 4.62f);
        settingsGearIconPath.lineTo(13.9f, 2.95f);
        settingsGearIconPath.cubicTo(13.9f, 2.43f, 13.48f, 2f, 12.95f, 2f);
        settingsGearIconPath.lineTo(11.05f, 2f);
        settingsGearIconPath.cubicTo(10.52f, 2f, 10.1f, 2.43f, 10.1f, 2.95f);
        settingsGearIconPath.lineTo(10.1f, 4.62f);
        settingsGearIconPath.cubicTo(9.4f, 4.8f, 8.74f, 5.08f, 8.13f, 5.44f);
        settingsGearIconPath.lineTo(6.95f, 4.25f);
        settingsGearIconPath.cubicTo(6.58f, 3.88f, 5.97f, 3.88f, 5.6f, 4.25f);
        settingsGearIconPath.lineTo(4.25f, 5.6f);
        settingsGearIconPath.cubicTo(3.88f, 5.98f, 3.88f, 6.58f, 4.25f, 6.95f);
        settingsGearIconPath.lineTo(5.44f, 8.13f);
        settingsGearIconPath.cubicTo(5.08f, 8.74f, 4.8f, 9.4f, 4.62f, 10.1f);
        settingsGearIconPath.lineTo(2.95f, 10.1f);
        settingsGearIconPath.cubicTo(2.43f, 10.1f, 2f, 10.52f, 2f, 11.05f);
        settingsGearIconPath.lineTo(2f, 12.95f);
        settingsGearIconPath.cubicTo(2f, 13.48f, 2.43f, 13.9f, 2.95f, 13.9f);
        settingsGearIconPath.lineTo(4.62f, 13.9f);
        settingsGearIconPath.cubicTo(4.8f, 14.6f, 5.08f, 15.26f, 5.44f, 15.87f);
        settingsGearIconPath.lineTo(4.25f, 17.05f);
        settingsGearIconPath.cubicTo(3.88f, 17.42f, 3.88f, 18.03f, 4.25f, 18.4f);
        settingsGearIconPath.lineTo(5.6f, 19.75f);
        settingsGearIconPath.cubicTo(5.98f, 20.12f, 6.58f, 20.12f, 6.95f, 19.75f);
        settingsGearIconPath.lineTo(8.13f, 18.56f);
        settingsGearIconPath.cubicTo(8.74f, 18.92f, 9.4f, 19.2f, 10.1f, 19.38f);
        settingsGearIconPath.lineTo(10.1f, 21.05f);
        settingsGearIconPath.cubicTo(10.1f, 21.57f, 10.52f, 22f, 11.05f, 22f);
        settingsGearIconPath.lineTo(12.95f, 22f);
        settingsGearIconPath.cubicTo(13.48f, 22f, 13.9f, 21.57f, 13.9f, 21.05f);
        settingsGearIconPath.lineTo(13.9f, 19.38f);
        settingsGearIconPath.cubicTo(14.6f, 19.2f, 15.26f, 18.92f, 15.87f, 18.56f);
        settingsGearIconPath.lineTo(17.05f, 19.75f);
        settingsGearIconPath.cubicTo(17.42f, 20.12f, 18.03f, 20.12f, 18.4f, 19.75f);
        settingsGearIconPath.lineTo(19.75f, 18.4f);
        settingsGearIconPath.cubicTo(20.12f, 18.02f, 20.12f, 17.42f, 19.75f, 17.05f);
        settingsGearIconPath.lineTo(18.56f, 15.87f);
        settingsGearIconPath.cubicTo(18.92f, 15.26f, 19.2f, 14.6f, 19.38f, 13.9f);
        settingsGearIconPath.lineTo(21.05f, 13.9f);
        settingsGearIconPath.cubicTo(21.57f, 13.9f, 22f, 13.48f, 22f, 12.95f);
        settingsGearIconPath.lineTo(22f, 11.05f);
        settingsGearIconPath.cubicTo(22f, 10.52f, 21.57f, 10.1f, 21.05f, 10.1f);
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
        settingsGearIconPath.moveTo(12f, 16.76f);
        settingsGearIconPath.cubicTo(14.63f, 16.76f, 16.76f, 14.63f, 16.76f, 12f);
        settingsGearIconPath.cubicTo(16.76f, 9.37f, 14.63f, 7.24f, 12f, 7.24f);
        settingsGearIconPath.cubicTo(9.37f, 7.24f, 7.24f, 9.37f, 7.24f, 12f);
        settingsGearIconPath.cubicTo(7.24f, 14.63f, 9.37f, 16.76f, 12f, 16.76f);
        settingsGearIconPath.close();

        // This Paint is shared across calls, and the inset shadow below leaves it with an xfermode
        // and a blur. The reset clears both before the base fill is drawn.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // EVEN_ODD makes the inner circle subpath cut a hole through the gear rather than fill
        // over it. The setting lives on the Path, not the Paint, so it is unaffected by
        // paint.reset().
        settingsGearIconPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(searchIconFillColor);

        canvas.drawPath(settingsGearIconPath, paint);

        /// Shadow Inset
        /// Inset for Settings gear Icon Drawing
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(sk_iconInnerShadow.color);
        canvas.drawPath(settingsGearIconPath, paint);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
        // The translate comes after the DST_OUT layer is opened, so the restore at the next step
        // undoes it. Moving it before saveLayer would shift everything drawn after it. It works in
        // icon units: dy of -0.5 at a scale of 2 lifts the erasing copy by one pixel.
        canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        sk_iconInnerShadow.setBlurOfPaint(paint);

        canvas.drawPath(settingsGearIconPath, paint);
        // Composites the DST_OUT layer into the shadow layer, erasing the offset gear.
        canvas.restore();

        // Composites what is left of the shadow layer onto the canvas.
        canvas.restore();
        // Balances the canvas.save() before the resize. That is three saves and three restores, so
        // the caller's matrix and layer stack come back unchanged.
        canvas.restore();
    }

    public static void drawLgCalendar(Canvas canvas, boolean selected)
    {
        // Uses a frame equal to the 70 by 70 design frame of the calendar.
        drawLgCalendar(canvas, new RectF(0,0,70,70), ResizingBehavior.AspectFit, selected);
    }

    public static void drawLgCalendar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean selected)
    {
        /// General Declarations
        Paint paint = CacheForLgCalendar.paint;

        /// Color Declarations
        int selectedDateRangeFillColor = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        int unselectedDateRangeFillColor = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);
        int selectedRangeColor1 = selected ? selectedDateRangeFillColor : unselectedDateRangeFillColor;
        int selectedRangeColor2 = selected ? sk_baseIconColorTapped : sk_baseIconColor;

        /// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForLgCalendar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForLgCalendar.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The divisor must equal the 70-unit width and height of CacheForLgCalendar.originalFrame.
        // Otherwise the icon would not fill resizedFrame. Example: a 140-wide resizedFrame gives a
        // scale of 2.
        canvas.scale(resizedFrame.width() / 70f, resizedFrame.height() / 70f);

        /// Subframes
        RectF bezier2Rect = CacheForLgCalendar.bezier2Rect;
        bezier2Rect.set(2f, 1f, 68f, 68f);

        /// Bezier 2 Drawing
        Path bezier2Path = CacheForLgCalendar.bezier2Path;
        // This path keeps the default winding fill. Each hole is traced in the opposite direction
        // to the shape around it: the four cells, the grid area at 6..64 x 19..61, and the strip
        // at y 14..17. Reversing a hole's direction would fill it solid.
        bezier2Path.reset();
        bezier2Path.moveTo(51f, 19f);
        bezier2Path.cubicTo(51f, 19f, 51f, 23.29f, 51f, 28f);
        bezier2Path.lineTo(64f, 28f);
        bezier2Path.lineTo(64f, 30f);
        bezier2Path.lineTo(51f, 30f);
        bezier2Path.cubicTo(51f, 32.75f, 51f, 35.85f, 51f, 39f);
        bezier2Path.lineTo(64f, 39f);
        bezier2Path.lineTo(64f, 41f);
        bezier2Path.lineTo(51f, 41f);
        bezier2Path.cubicTo(51f, 44.11f, 51f, 47.21f, 51f, 50f);
        bezier2Path.lineTo(64f, 50f);
        bezier2Path.lineTo(64f, 52f);
        bezier2Path.lineTo(51f, 52f);
        bezier2Path.cubicTo(51f, 57.24f, 51f, 61f, 51f, 61f);
        bezier2Path.lineTo(49f, 61f);
        bezier2Path.cubicTo(49f, 61f, 49f, 57.24f, 49f, 52f);
        bezier2Path.lineTo(36f, 52f);
        bezier2Path.cubicTo(36f, 57.24f, 36f, 61f, 36f, 61f);
        bezier2Path.lineTo(34f, 61f);
        bezier2Path.cubicTo(34f, 61f, 34f, 57.24f, 34f, 52f);
        bezier2Path.lineTo(21f, 52f);
        bezier2Path.cubicTo(21f, 57.24f, 21f, 61f, 21f, 61f);
        bezier2Path.lineTo(19f, 61f);
        bezier2Path.cubicTo(19f, 61f, 19f, 57.24f, 19f, 52f);
        bezier2Path.lineTo(6f, 52f);
        bezier2Path.lineTo(6f, 50f);
        bezier2Path.lineTo(19f, 50f);
        bezier2Path.cubicTo(19f, 47.21f, 19f, 44.11f, 19f, 41f);
        bezier2Path.lineTo(6f, 41f);
        bezier2Path.lineTo(6f, 39f);
        bezier2Path.lineTo(19f, 39f);
        bezier2Path.cubicTo(19f, 35.85f, 19f, 32.75f, 19f, 30f);
        bezier2Path.lineTo(6f, 30f);
        bezier2Path.lineTo(6f, 28f);
        bezier2Path.lineTo(19f, 28f);
        bezier2Path.cubicTo(19f, 23.29f, 19f, 19f, 19f, 19f);
        bezier2Path.lineTo(21f, 19f);
        bezier2Path.cubicTo(21f, 19f, 21f, 23.29f, 21f, 28f);
        bezier2Path.lineTo(34f, 28f);
        bezier2Path.cubicTo(34f, 23.29f, 34f, 19f, 34f, 19f);
        bezier2Path.lineTo(36f, 19f);
        bezier2Path.cubicTo(36f, 19f, 36f, 23.29f, 36f, 28f);
        bezier2Path.lineTo(49f, 28f);
        bezier2Path.cubicTo(49f, 23.29f, 49f, 19f, 49f, 19f);
        bezier2Path.lineTo(51f, 19f);
        bezier2Path.lineTo(51f, 19f);
        bezier2Path.close();
        bezier2Path.moveTo(49f, 30f);
        bezier2Path.lineTo(36f, 30f);
        bezier2Path.cubicTo(36f, 32.75f, 36f, 35.85f, 36f, 39f);
        bezier2Path.lineTo(49f, 39f);
        bezier2Path.cubicTo(49f, 35.85f, 49f, 32.75f, 49f, 30f);
        bezier2Path.close();
        bezier2Path.moveTo(34f, 30f);
        bezier2Path.lineTo(21f, 30f);
        bezier2Path.cubicTo(21f, 32.75f, 21f, 35.85f, 21f, 39f);
        bezier2Path.lineTo(34f, 39f);
        bezier2Path.cubicTo(34f, 35.85f, 34f, 32.75f, 34f, 30f);
        bezier2Path.close();
        bezier2Path.moveTo(49f, 41f);
        bezier2Path.lineTo(36f, 41f);
        bezier2Path.cubicTo(36f, 44.11f, 36f, 47.21f, 36f, 50f);
        bezier2Path.lineTo(49f, 50f);
        bezier2Path.cubicTo(49f, 47.21f, 49f, 44.11f, 49f, 41f);
        bezier2Path.close();
        bezier2Path.moveTo(34f, 41f);
        bezier2Path.lineTo(21f, 41f);
        bezier2Path.cubicTo(21f, 44.11f, 21f, 47.21f, 21f, 50f);
        bezier2Path.lineTo(34f, 50f);
        bezier2Path.cubicTo(34f, 47.21f, 34f, 44.11f, 34f, 41f);
        bezier2Path.close();
        bezier2Path.moveTo(60f, 4f);
        bezier2Path.lineTo(66.37f, 4f);
        bezier2Path.cubicTo(67.26f, 4f, 68f, 4.9f, 68f, 5.77f);
        bezier2Path.lineTo(68f, 66.42f);
        bezier2Path.cubicTo(68f, 67.28f, 67.27f, 68f, 66.37f, 68f);
        bezier2Path.lineTo(3.63f, 68f);
        bezier2Path.cubicTo(2.74f, 68f, 2f, 67.29f, 2f, 66.42f);
        bezier2Path.lineTo(2f, 5.77f);
        bezier2Path.cubicTo(2f, 4.91f, 2.73f, 4f, 3.63f, 4f);
        bezier2Path.lineTo(10f, 4f);
        bezier2Path.lineTo(10f, 7.5f);
        bezier2Path.cubicTo(10f, 9.28f, 10.63f, 10f, 12.5f, 10f);
        bezier2Path.lineTo(18.5f, 10f);
        bezier2Path.cubicTo(20.34f, 10f, 21f, 9.31f, 21f, 7.5f);
        bezier2Path.lineTo(21f, 4f);
        bezier2Path.lineTo(49f, 4f);
        bezier2Path.lineTo(49f, 7.5f);
        bezier2Path.cubicTo(49f, 9.28f, 49.63f, 10f, 51.5f, 10f);
        bezier2Path.lineTo(57.5f, 10f);
        bezier2Path.cubicTo(59.34f, 10f, 60f, 9.31f, 60f, 7.5f);
        bezier2Path.lineTo(60f, 4f);
        bezier2Path.close();
        bezier2Path.moveTo(6f, 19f);
        bezier2Path.lineTo(6f, 61f);
        bezier2Path.lineTo(64f, 61f);
        bezier2Path.lineTo(64f, 19f);
        bezier2Path.lineTo(6f, 19f);
        bezier2Path.close();
        bezier2Path.moveTo(6f, 14f);
        bezier2Path.lineTo(6f, 17f);
        bezier2Path.lineTo(64f, 17f);
        bezier2Path.lineTo(64f, 14f);
        bezier2Path.lineTo(6f, 14f);
        bezier2Path.close();
        bezier2Path.moveTo(15.5f, 1f);
        bezier2Path.cubicTo(17.34f, 1f, 19f, 2.43f, 19f, 4.19f);
        bezier2Path.lineTo(19f, 6.5f);
        bezier2Path.cubicTo(19f, 7.43f, 18.42f, 8f, 17.5f, 8f);
        bezier2Path.lineTo(13.57f, 8f);
        bezier2Path.cubicTo(12.61f, 8f, 12f, 7.39f, 12f, 6.5f);
        bezier2Path.lineTo(12f, 4.19f);
        bezier2Path.cubicTo(12f, 2.42f, 13.68f, 1f, 15.5f, 1f);
        bezier2Path.close();
        bezier2Path.moveTo(54.5f, 1f);
        bezier2Path.cubicTo(56.34f, 1f, 58f, 2.43f, 58f, 4.19f);
        bezier2Path.lineTo(58f, 6.5f);
        bezier2Path.cubicTo(58f, 7.43f, 57.42f, 8f, 56.5f, 8f);
        bezier2Path.lineTo(52.57f, 8f);
        bezier2Path.cubicTo(51.61f, 8f, 51f, 7.39f, 51f, 6.5f);
        bezier2Path.lineTo(51f, 4.19f);
        bezier2Path.cubicTo(51f, 2.42f, 52.68f, 1f, 54.5f, 1f);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedRangeColor2);

        canvas.drawPath(bezier2Path, paint);

        /// Rectangle Drawing
        RectF rectangleRect = CacheForLgCalendar.rectangleRect;
        // This is the top-left grid cell, bounded by the frame at x 6 and y 19 and by the grid
        // lines starting at x 19 and y 28. It is drawn after the outline so its fill sits on top.
        rectangleRect.set(6f, 19f, 19f, 28f);
        Path rectanglePath = CacheForLgCalendar.rectanglePath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // A partly transparent tint for the selected date range, not an opaque fill.
        paint.setColor(selectedRangeColor1);

        canvas.drawPath(rectanglePath, paint);

        canvas.restore();
    }


    /**
     * Tells resizingBehaviorApply how to map an icon's design frame into the caller's target
     * frame.
     */
    public enum ResizingBehavior
    {
        AspectFit,    /// The content is proportionally resized to fit into the target rectangle.
        AspectFill,    /// The content is proportionally resized to completely fill the target rectangle.
        Stretch,    /// The content is stretched to match the entire target rectangle.
        Center,    /// The content is centered in the target rectangle, but it is NOT resized.
    }

}
