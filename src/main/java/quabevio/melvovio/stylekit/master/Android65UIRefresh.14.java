package quabevio.melvovio.stylekit.master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class Android65UIRefresh
    {
    //// General Declarations
    static class GlobalCache
        {
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache()
            {
            }
        }

    public enum ResizingBehavior
        {
        AspectFit, //The content is proportionally resized to fit into the target rectangle.
        AspectFill, //The content is proportionally resized to completely fill the target rectangle.
        Stretch, //The content is stretched to match the entire target rectangle.
        Center, //The content is centered in the target rectangle, but it is NOT resized.
        }

    //// Drawing Methods

    static public void drawSavedPassagesIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing_savedPassagesIcon)
        {
        Paint p = CacheForSavedPassagesIcon.paint;

        //// pageSavedPassagesIcon Drawing
        canvas.save();
        RectF resizedFrame = CacheForSavedPassagesIcon.resizedFrame;
        // The translate and scale below read resizedFrame right after this call, so it must hold
        // the frame for this draw.
        resizingBehaviorApply(resizing_savedPassagesIcon, CacheForSavedPassagesIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // The path is written in a 24x24 design space. A 48x48 resized frame gives a scale of 2,
        // and a 12x12 frame gives 0.5.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        RectF bezierRect = CacheForSavedPassagesIcon.bezierRect; bezierRect.set(2f, 2f, 22f, 22f);
        Path bezierPath = CacheForSavedPassagesIcon.bezierPath; bezierPath.reset();
        bezierPath.moveTo(11f, 10f);
        bezierPath.lineTo(11f, 18f);
        bezierPath.lineTo(10f, 18f);
        bezierPath.lineTo(10f, 10f);
        bezierPath.lineTo(7f, 10f);
        bezierPath.lineTo(7f, 9f);
        bezierPath.lineTo(10f, 9f);
        bezierPath.lineTo(10f, 6f);
        bezierPath.lineTo(11f, 6f);
        bezierPath.lineTo(11f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.lineTo(14f, 10f);
        bezierPath.lineTo(11f, 10f);
        bezierPath.close();
        bezierPath.moveTo(19f, 8f);
        bezierPath.lineTo(19f, 12f);
        bezierPath.lineTo(20.5f, 12f);
        bezierPath.cubicTo(20.77f, 12f, 21f, 11.78f, 21f, 11.5f);
        bezierPath.lineTo(21f, 8.5f);
        bezierPath.cubicTo(21f, 8.22f, 20.77f, 8f, 20.5f, 8f);
        bezierPath.lineTo(19f, 8f);
        bezierPath.close();
        bezierPath.moveTo(19f, 3f);
        bezierPath.lineTo(19f, 7f);
        bezierPath.lineTo(21.5f, 7f);
        bezierPath.cubicTo(21.78f, 7f, 22f, 6.78f, 22f, 6.5f);
        bezierPath.lineTo(22f, 3.5f);
        bezierPath.cubicTo(22f, 3.22f, 21.78f, 3f, 21.5f, 3f);
        bezierPath.lineTo(19f, 3f);
        bezierPath.close();
        bezierPath.moveTo(19f, 13f);
        bezierPath.lineTo(19f, 17f);
        bezierPath.lineTo(19.5f, 17f);
        bezierPath.cubicTo(19.78f, 17f, 20f, 16.78f, 20f, 16.5f);
        bezierPath.lineTo(20f, 13.5f);
        bezierPath.cubicTo(20f, 13.22f, 19.78f, 13f, 19.5f, 13f);
        bezierPath.lineTo(19f, 13f);
        bezierPath.close();
        // The outer page edge and the inner rectangle that starts at (5,4) are one contour traced
        // in opposite directions. Under the default winding fill the inside stays hollow, and the
        // plus sign above shows inside it. Reversing either part fills the page solid.
        bezierPath.moveTo(18f, 3f);
        bezierPath.lineTo(18f, 21f);
        bezierPath.cubicTo(18f, 21.55f, 17.55f, 22f, 17f, 22f);
        bezierPath.lineTo(3f, 22f);
        bezierPath.cubicTo(2.45f, 22f, 2f, 21.55f, 2f, 21f);
        bezierPath.lineTo(2f, 3f);
        bezierPath.cubicTo(2f, 2.45f, 2.45f, 2f, 3f, 2f);
        bezierPath.lineTo(5f, 4f);
        bezierPath.lineTo(5f, 20f);
        bezierPath.lineTo(15.24f, 20f);
        bezierPath.cubicTo(15.46f, 20f, 15.57f, 20f, 15.68f, 19.96f);
        bezierPath.cubicTo(15.81f, 19.92f, 15.92f, 19.81f, 15.96f, 19.68f);
        bezierPath.cubicTo(16f, 19.57f, 16f, 19.46f, 16f, 19.24f);
        bezierPath.lineTo(16f, 4.7f);
        bezierPath.cubicTo(16f, 4.7f, 16.02f, 4.37f, 15.91f, 4.21f);
        bezierPath.cubicTo(15.8f, 4.05f, 15.5f, 4.04f, 15.5f, 4.04f);
        bezierPath.lineTo(5f, 4f);
        bezierPath.lineTo(3f, 2f);
        bezierPath.lineTo(17f, 2f);
        bezierPath.cubicTo(17.55f, 2f, 18f, 2.45f, 18f, 3f);
        bezierPath.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setStyle(Paint.Style.FILL);
        p.setColor(sk_baseIconColor);
        canvas.drawPath(bezierPath, p);

        canvas.restore();
        }

    static public void drawButtonRelatedVerse(Canvas canvas, Context context)
        {
        // By default the button is drawn at its 57x35 design size with aspect-fit resizing.
        drawButtonRelatedVerse(canvas, context, new RectF(0f, 0f, 57f, 35f), ResizingBehavior.AspectFit);
        }

    static public void drawButtonRelatedVerse(Canvas canvas,
                                              Context context,
                                              RectF targetFrame,
                                              ResizingBehavior resizing)
        {
        Paint p = CacheForButtonRelatedVerse.paint;

        //// Color Declarations
        int btnRelatedVerseFillColor = Color.argb(255, 115, 141, 84);
        int black = Color.argb(255, 0, 0, 0);
        // Each shadow object is cached and refilled on every call, so the values are read right
        // away and not kept.
        PaintCodeShadow sk_buttonShadow2Shadow = CacheForButtonRelatedVerse.sk_buttonShadow2.get(PaintCodeColor.colorByChangingAlpha(black, (int)(Color.alpha(black) * 0.12f * 255)), 0f, 0f, 2f);
        PaintCodeShadow sk_buttonShadowShadow = CacheForButtonRelatedVerse.sk_buttonShadow.get(PaintCodeColor.colorByChangingAlpha(black, (int)(Color.alpha(black) * 0.39f * 255)), 1f, 2f, 4f);

        //// pageButton Drawing
        canvas.save();
        RectF resizedFrame = CacheForButtonRelatedVerse.resizedFrame;
        resizingBehaviorApply(resizing, CacheForButtonRelatedVerse.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Scaling by frame size over the 57x35 design size maps path coordinates onto the target.
        // A 114x70 resized frame gives a scale of 2 on both axes.
        canvas.scale(resizedFrame.width() / 57f, resizedFrame.height() / 35f);

        RectF bezier3Rect = CacheForButtonRelatedVerse.bezier3Rect; bezier3Rect.set(0f, 0f, 54f, 32f);
        Path bezier3Path = CacheForButtonRelatedVerse.bezier3Path; bezier3Path.reset();
        bezier3Path.moveTo(2f, 0f);
        bezier3Path.cubicTo(0.9f, 0f, 0f, 0.89f, 0f, 2f);
        bezier3Path.lineTo(0f, 30f);
        bezier3Path.cubicTo(0f, 31.1f, 0.89f, 32f, 2f, 32f);
        bezier3Path.lineTo(52f, 32f);
        bezier3Path.cubicTo(53.1f, 32f, 54f, 31.11f, 54f, 30f);
        bezier3Path.lineTo(54f, 2f);
        bezier3Path.cubicTo(54f, 0.9f, 53.11f, 0f, 52f, 0f);
        bezier3Path.lineTo(2f, 0f);
        bezier3Path.close();
        // The paint is shared between calls and may still carry the DST_OUT mode or blur from the
        // previous draw, so it must be reset before each use.
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        //// Shadow Drawing
        {
            // An isolated full-opacity layer keeps the SRC_IN step below from reaching anything
            // already on the canvas.
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            canvas.translate(sk_buttonShadowShadow.dx, sk_buttonShadowShadow.dy);

            Paint shadowPaint = CacheForButtonRelatedVerse.shadowPaint;

            // Copying p after its reset gives the shadow anti-aliasing with no mode or blur left
            // over from an earlier call; the blur is added only to this copy.
            shadowPaint.set(p);
            sk_buttonShadowShadow.setBlurOfPaint(shadowPaint);
            canvas.drawPath(bezier3Path, shadowPaint);
            //// Cleanup
            shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
            // The SRC_IN layer keeps only the pixels the blurred path just covered and paints them
            // with the shadow color, so the blur sets the shape and the shadow sets the color. The
            // two restores below must close this layer first and then the outer one, or the shadow
            // spreads over everything drawn before it.
            canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(sk_buttonShadowShadow.color);

            canvas.restore();
            canvas.restore();
        }


        //// Bezier 3 Drawing
        p.setStyle(Paint.Style.FILL);
        p.setColor(btnRelatedVerseFillColor);
        canvas.drawPath(bezier3Path, p);

        // Inner shadow: this layer is filled with the shadow color inside the button shape, and
        // then an offset, blurred copy of the same shape is cut out of it. What stays is a band
        // along the inside edge.
        canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

        //// Shadow path drawing
            {
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setColor(sk_buttonShadow2Shadow.color);
            canvas.drawPath(bezier3Path, p);
            }

        //// Inner shadow cut-out
            {
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setXfermode(GlobalCache.blendModeDestinationOut);
            // This layer takes the DST_OUT mode from p when it is opened, so whatever is drawn
            // into it removes pixels from the colored layer beneath when it is restored.
            canvas.saveLayer(null, p, Canvas.ALL_SAVE_FLAG);
            canvas.translate(sk_buttonShadow2Shadow.dx, sk_buttonShadow2Shadow.dy);

            // p is reset again so the white path draws normally inside the cut-out layer; the
            // removal comes from that layer's mode, not from this paint.
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);

            p.setColor(Color.WHITE);
            sk_buttonShadow2Shadow.setBlurOfPaint(p);
            canvas.drawPath(bezier3Path, p);

            canvas.restore();
            }

        //// Cleanup
        canvas.restore();

        canvas.restore();
        }

    static public void drawSearchHistoryIcon(Canvas canvas, boolean isTapped)
        {
        // By default the icon is drawn at its 24x24 design size with aspect-fit resizing.
        drawSearchHistoryIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit,
        isTapped);
        }

    static public void drawSearchHistoryIcon(Canvas canvas,
                                             RectF targetFrame,
                                             ResizingBehavior resizing_savedPassagesIcon,
                                             boolean isTapped)
        {
        Paint p = CacheForSearchHistoryIcon.paint;

        // The tapped color replaces the base color for the whole icon; nothing else changes with
        // the tapped state.
        int colorToUse = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();
        RectF resizedFrame = CacheForSearchHistoryIcon.resizedFrame;
        resizingBehaviorApply(resizing_savedPassagesIcon, CacheForSearchHistoryIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        RectF bezierRect = CacheForSearchHistoryIcon.bezierRect; bezierRect.set(2f, 2f, 22f, 22f);
        Path bezierPath = CacheForSearchHistoryIcon.bezierPath; bezierPath.reset();
        bezierPath.moveTo(12f, 22f);
        bezierPath.cubicTo(17.52f, 22f, 22f, 17.52f, 22f, 12f);
        bezierPath.cubicTo(22f, 6.48f, 17.52f, 2f, 12f, 2f);
        bezierPath.cubicTo(6.48f, 2f, 2f, 6.48f, 2f, 12f);
        bezierPath.cubicTo(2f, 17.52f, 6.48f, 22f, 12f, 22f);
        bezierPath.lineTo(12f, 22f);
        bezierPath.close();
        bezierPath.moveTo(12.18f, 20.5f);
        bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.18f);
        bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.18f, 3.5f);
        bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.18f);
        bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.18f, 20.5f);
        bezierPath.lineTo(12.18f, 20.5f);
        bezierPath.close();
        bezierPath.moveTo(12.16f, 19.5f);
        bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
        bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
        bezierPath.cubicTo(7.86f, 4.5f, 4.5f, 7.86f, 4.5f, 12.16f);
        bezierPath.cubicTo(4.5f, 16.14f, 7.86f, 19.5f, 12.16f, 19.5f);
        bezierPath.lineTo(12.16f, 19.5f);
        bezierPath.close();
        bezierPath.moveTo(12f, 12.42f);
        bezierPath.lineTo(12f, 7f);
        bezierPath.cubicTo(12f, 6.22f, 13f, 6.22f, 13f, 7f);
        bezierPath.lineTo(13f, 13.42f);
        bezierPath.lineTo(7f, 13.42f);
        bezierPath.lineTo(7f, 12.42f);
        bezierPath.lineTo(12f, 12.42f);
        bezierPath.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Under even-odd a point is filled when an odd number of the contours above enclose it, so
        // the nested circles alternate between filled and hollow no matter which way they are
        // traced.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        p.setStyle(Paint.Style.FILL);
        p.setColor(colorToUse);
        canvas.drawPath(bezierPath, p);

        canvas.restore();
        }

    static public void drawBookSearchRangeIcon(Canvas canvas, boolean isTapped)
        {
        drawBookSearchRangeIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, isTapped);
        }

    static public void drawBookSearchRangeIcon(Canvas canvas,
                                               RectF targetFrame,
                                               ResizingBehavior resizing_savedPassagesIcon,
                                               boolean isTapped)
        {
        Paint p = CacheForBookSearchRangeIcon.paint;
        //// Color Declarations
        int colorToDrawWith = isTapped ? sk_baseIconColorTapped : sk_baseIconColor;


        //// Icon Drawing
        canvas.save();
        RectF resizedFrame = CacheForBookSearchRangeIcon.resizedFrame;
        resizingBehaviorApply(resizing_savedPassagesIcon, CacheForBookSearchRangeIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        RectF bezier5Rect = CacheForBookSearchRangeIcon.bezier5Rect; bezier5Rect.set(3f, 2f, 20f, 22f);
        Path bezier5Path = CacheForBookSearchRangeIcon.bezier5Path; bezier5Path.reset();
        // This inner page outline runs opposite to the outer contour that follows, so the default
        // winding fill leaves it hollow.
        bezier5Path.moveTo(17f, 4f);
        bezier5Path.lineTo(7f, 4f);
        bezier5Path.cubicTo(7f, 4f, 7f, 6.43f, 7f, 9.4f);
        bezier5Path.cubicTo(6.31f, 9.8f, 5.8f, 10.46f, 5.59f, 11.25f);
        bezier5Path.cubicTo(5.53f, 11.49f, 5.5f, 11.74f, 5.5f, 12f);
        bezier5Path.cubicTo(5.5f, 13.11f, 6.1f, 14.08f, 7f, 14.6f);
        bezier5Path.cubicTo(7f, 15.47f, 7f, 16.3f, 7f, 17.03f);
        bezier5Path.cubicTo(7f, 18.79f, 7f, 20f, 7f, 20f);
        bezier5Path.lineTo(17f, 20f);
        bezier5Path.cubicTo(17.55f, 20f, 18f, 19.55f, 18f, 19f);
        bezier5Path.lineTo(18f, 5f);
        bezier5Path.cubicTo(18f, 4.45f, 17.55f, 4f, 17f, 4f);
        bezier5Path.close();
        bezier5Path.moveTo(20f, 4f);
        bezier5Path.lineTo(20f, 20f);
        bezier5Path.cubicTo(20f, 21.1f, 19.1f, 22f, 18f, 22f);
        bezier5Path.lineTo(3f, 22f);
        bezier5Path.cubicTo(3f, 22f, 3f, 19.96f, 3f, 17.18f);
        bezier5Path.cubicTo(3f, 12.85f, 3f, 6.73f, 3f, 3.76f);
        bezier5Path.cubicTo(3f, 2.67f, 3f, 2f, 3f, 2f);
        bezier5Path.lineTo(18f, 2f);
        bezier5Path.cubicTo(19.1f, 2f, 20f, 2.9f, 20f, 4f);
        bezier5Path.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setStyle(Paint.Style.FILL);
        p.setColor(colorToDrawWith);
        canvas.drawPath(bezier5Path, p);

        RectF bezier4Rect = CacheForBookSearchRangeIcon.bezier4Rect; bezier4Rect.set(6.5f, 10f, 17f, 14f);
        Path bezier4Path = CacheForBookSearchRangeIcon.bezier4Path; bezier4Path.reset();
        // The two small circles below run opposite to this outline, so they stay as holes in the
        // filled shape.
        bezier4Path.moveTo(17f, 12f);
        bezier4Path.cubicTo(17f, 13.1f, 16.1f, 14f, 15f, 14f);
        bezier4Path.cubicTo(14.26f, 14f, 13.61f, 13.6f, 13.27f, 13f);
        bezier4Path.cubicTo(13.27f, 13f, 11.6f, 13f, 10.23f, 13f);
        bezier4Path.cubicTo(9.89f, 13.6f, 9.24f, 14f, 8.5f, 14f);
        bezier4Path.cubicTo(7.4f, 14f, 6.5f, 13.1f, 6.5f, 12f);
        bezier4Path.cubicTo(6.5f, 11.86f, 6.51f, 11.72f, 6.54f, 11.59f);
        bezier4Path.cubicTo(6.61f, 11.28f, 6.74f, 10.99f, 6.94f, 10.75f);
        bezier4Path.cubicTo(7.3f, 10.29f, 7.87f, 10f, 8.5f, 10f);
        bezier4Path.cubicTo(9.24f, 10f, 9.89f, 10.4f, 10.23f, 11f);
        bezier4Path.lineTo(13.27f, 11f);
        bezier4Path.cubicTo(13.61f, 10.4f, 14.26f, 10f, 15f, 10f);
        bezier4Path.cubicTo(16.1f, 10f, 17f, 10.9f, 17f, 12f);
        bezier4Path.close();
        bezier4Path.moveTo(15f, 11f);
        bezier4Path.cubicTo(14.51f, 11f, 14.1f, 11.35f, 14.02f, 11.82f);
        bezier4Path.cubicTo(14.01f, 11.88f, 14f, 11.94f, 14f, 12f);
        bezier4Path.cubicTo(14f, 12.55f, 14.45f, 13f, 15f, 13f);
        bezier4Path.cubicTo(15.55f, 13f, 16f, 12.55f, 16f, 12f);
        bezier4Path.cubicTo(16f, 11.45f, 15.55f, 11f, 15f, 11f);
        bezier4Path.close();
        bezier4Path.moveTo(8.5f, 11f);
        bezier4Path.cubicTo(8.02f, 11f, 7.62f, 11.34f, 7.52f, 11.79f);
        bezier4Path.cubicTo(7.51f, 11.86f, 7.5f, 11.93f, 7.5f, 12f);
        bezier4Path.cubicTo(7.5f, 12.55f, 7.95f, 13f, 8.5f, 13f);
        bezier4Path.cubicTo(9.05f, 13f, 9.5f, 12.55f, 9.5f, 12f);
        bezier4Path.cubicTo(9.5f, 11.45f, 9.05f, 11f, 8.5f, 11f);
        bezier4Path.close();
        p.reset();
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        p.setStyle(Paint.Style.FILL);
        p.setColor(colorToDrawWith);
        canvas.drawPath(bezier4Path, p);

        canvas.restore();
        }

    static public void drawSavedSearchRangeIcon(Canvas canvas, boolean isTapped)
        {
        // By default the icon is drawn at its 24x24 design size with aspect-fit resizing.
        drawSavedSearchRangeIcon(canvas, new RectF(0f, 0f, 24f, 24f), ResizingBehavior.AspectFit, isTapped);
        }

    /**
     * Every drawing method reuses these static Paint, Path and RectF objects instead of
     * allocating. Calls on more than one thread at once would overwrite each other's path and
     * frame.
     */
    static class CacheForSavedPassagesIcon
        {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForSavedPassagesIcon()
            {
            }
        }

    /**
     * The frame is 57x35 while the button path only covers 54x32. The extra room holds the drop
     * shadow, which is offset by (1,2) and blurred by 4.
     */
    static class CacheForButtonRelatedVerse
        {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static PaintCodeShadow sk_buttonShadow2 = new PaintCodeShadow();
        private static PaintCodeShadow sk_buttonShadow = new PaintCodeShadow();
        private static RectF originalFrame = new RectF(0f, 0f, 57f, 35f);

        private static RectF resizedFrame = new RectF();

        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForButtonRelatedVerse()
            {
            }
        }

    /**
     * These start at 0, which is fully transparent, so every icon that uses them draws nothing
     * until a color is assigned.
     */
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;

    static class CacheForSearchHistoryIcon
        {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForSearchHistoryIcon()
            {
            }
        }

    static class CacheForBookSearchRangeIcon
        {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0f, 0f, 24f, 24f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier5Rect = new RectF();
        private static Path bezier5Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();

        private CacheForBookSearchRangeIcon()
            {
            }
        }

    }
