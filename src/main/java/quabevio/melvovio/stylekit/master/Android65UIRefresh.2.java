package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

// Drawing helpers for stylekit icons: cached drawing objects, the split-view and search
// icon draw methods, and the shared ResizingBehavior enum.
@SuppressWarnings("UnusedDeclaration")
public class Android65UIRefresh {
    //// Cache

    public static int sk_baseIconColor;
    /**
     * Both base colours are 0, fully transparent, until assigned, so until then the solid parts of
     * every icon draw nothing.
     */
    public static int sk_baseIconColorTapped;
    public static int sk_iconGradientAlpha_0 = Color.argb(0, 0, 0, 0);
    /**
     * An alpha of 18 out of 255 is about 7% opacity (18 / 255 ≈ 0.071).
     */
    public static int sk_iconGradientAlpha_07 = Color.argb(18, 0, 0, 0);

    /**
     * Built once at class initialisation, after the two alpha fields above have their values.
     * Reassigning those fields later leaves this gradient unchanged. It runs from the 7% colour at
     * stop 0 to fully transparent at stop 1.
     */
    public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(
        new int[] { sk_iconGradientAlpha_07, sk_iconGradientAlpha_0 }, new float[] { 0f, 1f });

    /**
     * Every call of drawFavoriteInSplitIcon resets and reuses these static objects, so two calls
     * must not run at the same time on different threads.
     */
    static class CacheForFavoriteInSplitIcon
    {
        private CacheForFavoriteInSplitIcon() {} // don't instantiate this
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
    }

    static class CacheForLibraryInSplitIcon
    {
        private CacheForLibraryInSplitIcon() {} // don't instantiate this

        private static Paint paint = new Paint();
        /**
         * Built on the first drawLibraryInSplitIcon call from the alpha colours as they are then,
         * and kept after that. Later changes to the alpha fields do not reach it.
         */
        private static PaintCodeGradient sk_iconGradientReversed = null;
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier6Rect = new RectF();
        private static Path bezier6Path = new Path();
        private static PaintCodeLinearGradient bezier6PathGradient = new PaintCodeLinearGradient();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();
    }

    static class CacheForSearchIcon
    {
        private CacheForSearchIcon() {} // don't instantiate this

        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();
    }

    //// Drawing Methods

    public static void drawFavoriteInSplitIcon(Canvas canvas, boolean tapped)
    {
        // Allocates a new 24x24 frame at the origin on each call, matching the design frame, and
        // fits it with AspectFit.
        drawFavoriteInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws a bar glyph beside an open ring with a star. tapped picks sk_baseIconColorTapped over
     * sk_baseIconColor for both shapes.
     */
    public static void drawFavoriteInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
    {
        //// cache objects
        Paint localPaint = CacheForFavoriteInSplitIcon.paint;

        //// Color Declarations
        int baseIcon = ((tapped == true) ? sk_baseIconColorTapped : sk_baseIconColor);

        //// Resize to Target Frame
        canvas.save();
        // The translate and scale below are undone by canvas.restore() at the end, so the caller's
        // canvas matrix is left as it was.
        RectF resizedFrameRect = CacheForFavoriteInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForFavoriteInSplitIcon.originalFrame, targetFrame, resizedFrameRect);
        canvas.translate(resizedFrameRect.left, resizedFrameRect.top);
        // The paths use a 24x24 design space, and this maps it onto the resized frame. For
        // example, a frame 36 units wide gives a horizontal scale of 36 / 24 = 1.5.
        canvas.scale(resizedFrameRect.width() / 24.0f, resizedFrameRect.height() / 24.0f);

        //// BezierPath Drawing
        RectF bezierRect = CacheForFavoriteInSplitIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 3.0f + 3.0f, 2.0f + 20.0f);
        Path bezierPath = CacheForFavoriteInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.0f, 9.0f);
        bezierPath.lineTo(6.0f, 9.0f);
        bezierPath.lineTo(6.0f, 15.0f);
        bezierPath.lineTo(5.0f, 15.0f);
        bezierPath.lineTo(5.0f, 22.0f);
        bezierPath.lineTo(4.0f, 22.0f);
        bezierPath.lineTo(4.0f, 15.0f);
        bezierPath.lineTo(3.0f, 15.0f);
        bezierPath.lineTo(3.0f, 9.0f);
        bezierPath.lineTo(4.0f, 9.0f);
        bezierPath.lineTo(4.0f, 2.0f);
        bezierPath.lineTo(5.0f, 2.0f);
        bezierPath.lineTo(5.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(4.0f, 10.0f);
        bezierPath.lineTo(4.0f, 14.0f);
        bezierPath.lineTo(5.0f, 14.0f);
        bezierPath.lineTo(5.0f, 10.0f);
        bezierPath.lineTo(4.0f, 10.0f);
        bezierPath.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // EVEN_ODD turns the second subpath (4..5 by 10..14) into a slot cut through the bar.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezierPath, localPaint);

        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForFavoriteInSplitIcon.bezier2Rect;
        bezier2Rect.set(7.0f, 3.0f, 7.0f + 14.0f, 3.0f + 18.0f);
        Path bezier2Path = CacheForFavoriteInSplitIcon.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(7.0f, 19.48f);
        bezier2Path.lineTo(7.0f, 17.59f);
        bezier2Path.cubicTo(8.33f, 18.78f, 10.08f, 19.5f, 12.0f, 19.5f);
        bezier2Path.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.0f);
        bezier2Path.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.0f, 4.5f);
        bezier2Path.cubicTo(10.08f, 4.5f, 8.33f, 5.22f, 7.0f, 6.41f);
        bezier2Path.lineTo(7.0f, 4.52f);
        bezier2Path.cubicTo(8.43f, 3.56f, 10.15f, 3.0f, 12.0f, 3.0f);
        bezier2Path.cubicTo(16.97f, 3.0f, 21.0f, 7.03f, 21.0f, 12.0f);
        bezier2Path.cubicTo(21.0f, 16.97f, 16.97f, 21.0f, 12.0f, 21.0f);
        bezier2Path.cubicTo(10.15f, 21.0f, 8.43f, 20.44f, 7.0f, 19.48f);
        bezier2Path.close();
        // The star is a separate subpath that does not overlap the ring, so it stays filled. Its
        // left tips stop at x 7, the same edge where the ring is cut off, which leaves x 3..6 to
        // the bar.
        bezier2Path.moveTo(7.0f, 11.18f);
        bezier2Path.lineTo(7.0f, 10.06f);
        bezier2Path.lineTo(10.0f, 9.62f);
        bezier2Path.lineTo(11.78f, 6.0f);
        bezier2Path.lineTo(13.57f, 9.62f);
        bezier2Path.lineTo(17.57f, 10.2f);
        bezier2Path.lineTo(14.67f, 13.02f);
        bezier2Path.lineTo(15.36f, 17.0f);
        bezier2Path.lineTo(11.78f, 15.12f);
        bezier2Path.lineTo(8.21f, 17.0f);
        bezier2Path.lineTo(8.89f, 13.02f);
        bezier2Path.lineTo(7.0f, 11.18f);
        bezier2Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier2Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezier2Path, localPaint);

        //// Restore Canvas
        canvas.restore();
    }

    public static void drawLibraryInSplitIcon(Canvas canvas, boolean tapped)
    {
        // Allocates a new 24x24 frame at the origin on each call and fits it with AspectFit.
        drawLibraryInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Draws the bar and two book shapes in the base colour, then tint overlays that do not change
     * with tapped.
     */
    public static void drawLibraryInSplitIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
    {
        //// cache objects
        Paint localPaint = CacheForLibraryInSplitIcon.paint;
        if (CacheForLibraryInSplitIcon.sk_iconGradientReversed == null)
        {
            CacheForLibraryInSplitIcon.sk_iconGradientReversed = new PaintCodeGradient(
                    new int[] { sk_iconGradientAlpha_0, sk_iconGradientAlpha_07 }, new float[] { 0f, 1f });
        }
        // Same stops as sk_iconGradient with the colours swapped: transparent at stop 0, 7% at
        // stop 1.
        PaintCodeGradient gradient = CacheForLibraryInSplitIcon.sk_iconGradientReversed; // uses reversed gradient

        //// Color Declarations
        int baseIcon = ((tapped == true) ? sk_baseIconColorTapped : sk_baseIconColor);

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrameRect = CacheForLibraryInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForLibraryInSplitIcon.originalFrame, targetFrame, resizedFrameRect);
        canvas.translate(resizedFrameRect.left, resizedFrameRect.top);
        canvas.scale(resizedFrameRect.width() / 24.0f, resizedFrameRect.height() / 24.0f);

        //// BezierPath Drawing
        RectF bezierRect = CacheForLibraryInSplitIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 3.0f + 18.0f, 2.0f + 20.0f);
        Path bezierPath = CacheForLibraryInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.0f, 9.0f);
        bezierPath.lineTo(6.0f, 9.0f);
        bezierPath.lineTo(6.0f, 15.0f);
        bezierPath.lineTo(5.0f, 15.0f);
        bezierPath.lineTo(5.0f, 22.0f);
        bezierPath.lineTo(4.0f, 22.0f);
        bezierPath.lineTo(4.0f, 15.0f);
        bezierPath.lineTo(3.0f, 15.0f);
        bezierPath.lineTo(3.0f, 9.0f);
        bezierPath.lineTo(4.0f, 9.0f);
        bezierPath.lineTo(4.0f, 2.0f);
        bezierPath.lineTo(5.0f, 2.0f);
        bezierPath.lineTo(5.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(13.0f, 6.0f);
        bezierPath.lineTo(8.0f, 6.0f);
        bezierPath.lineTo(8.0f, 16.0f);
        bezierPath.lineTo(13.0f, 16.0f);
        bezierPath.lineTo(13.0f, 6.0f);
        bezierPath.close();
        bezierPath.moveTo(13.0f, 5.0f);
        bezierPath.lineTo(13.0f, 4.0f);
        bezierPath.lineTo(8.0f, 4.0f);
        bezierPath.lineTo(8.0f, 5.0f);
        bezierPath.lineTo(13.0f, 5.0f);
        bezierPath.close();
        bezierPath.moveTo(13.0f, 17.0f);
        bezierPath.lineTo(8.0f, 17.0f);
        bezierPath.lineTo(8.0f, 18.0f);
        bezierPath.lineTo(13.0f, 18.0f);
        bezierPath.lineTo(13.0f, 17.0f);
        bezierPath.close();
        bezierPath.moveTo(11.0f, 9.0f);
        bezierPath.lineTo(12.0f, 9.0f);
        bezierPath.lineTo(12.0f, 10.0f);
        bezierPath.lineTo(11.0f, 10.0f);
        bezierPath.lineTo(11.0f, 13.0f);
        bezierPath.lineTo(10.0f, 13.0f);
        bezierPath.lineTo(10.0f, 10.0f);
        bezierPath.lineTo(9.0f, 10.0f);
        bezierPath.lineTo(9.0f, 9.0f);
        bezierPath.lineTo(10.0f, 9.0f);
        bezierPath.lineTo(10.0f, 8.0f);
        bezierPath.lineTo(11.0f, 8.0f);
        bezierPath.lineTo(11.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(20.0f, 8.0f);
        bezierPath.lineTo(20.0f, 7.0f);
        bezierPath.lineTo(16.0f, 7.0f);
        bezierPath.lineTo(16.0f, 8.0f);
        bezierPath.lineTo(20.0f, 8.0f);
        bezierPath.close();
        bezierPath.moveTo(20.0f, 9.0f);
        bezierPath.lineTo(16.0f, 9.0f);
        bezierPath.lineTo(16.0f, 18.0f);
        bezierPath.lineTo(20.0f, 18.0f);
        bezierPath.lineTo(20.0f, 9.0f);
        bezierPath.close();
        bezierPath.moveTo(15.0f, 6.0f);
        bezierPath.lineTo(21.0f, 6.0f);
        bezierPath.lineTo(21.0f, 21.0f);
        bezierPath.lineTo(15.0f, 21.0f);
        bezierPath.lineTo(15.0f, 6.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 3.0f);
        bezierPath.lineTo(14.0f, 3.0f);
        bezierPath.lineTo(14.0f, 21.0f);
        bezierPath.lineTo(7.0f, 21.0f);
        bezierPath.lineTo(7.0f, 3.0f);
        bezierPath.close();
        bezierPath.moveTo(17.0f, 16.0f);
        bezierPath.lineTo(19.0f, 16.0f);
        bezierPath.lineTo(19.0f, 17.0f);
        bezierPath.lineTo(17.0f, 17.0f);
        bezierPath.lineTo(17.0f, 16.0f);
        bezierPath.close();
        bezierPath.moveTo(4.0f, 10.0f);
        bezierPath.lineTo(4.0f, 14.0f);
        bezierPath.lineTo(5.0f, 14.0f);
        bezierPath.lineTo(5.0f, 10.0f);
        bezierPath.lineTo(4.0f, 10.0f);
        bezierPath.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // With EVEN_ODD each nested subpath flips the fill. The book outlines at 7..14 and 15..21
        // are filled and their window rectangles become holes. The cross and the 17..19 mark
        // inside the windows are filled again. The rectangle at 4..5 by 10..14 cuts a slot in the
        // bar.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezierPath, localPaint);

        //// Bezier 6 Drawing
        RectF bezier6Rect = CacheForLibraryInSplitIcon.bezier6Rect;
        bezier6Rect.set(8.0f, 6.0f, 8.0f + 5.0f, 6.0f + 10.0f);
        Path bezier6Path = CacheForLibraryInSplitIcon.bezier6Path;
        bezier6Path.reset();
        bezier6Path.moveTo(11.0f, 9.0f);
        bezier6Path.lineTo(11.0f, 8.0f);
        bezier6Path.lineTo(10.0f, 8.0f);
        bezier6Path.lineTo(10.0f, 9.0f);
        bezier6Path.lineTo(9.0f, 9.0f);
        bezier6Path.lineTo(9.0f, 10.0f);
        bezier6Path.lineTo(10.0f, 10.0f);
        bezier6Path.lineTo(10.0f, 13.0f);
        bezier6Path.lineTo(11.0f, 13.0f);
        bezier6Path.lineTo(11.0f, 10.0f);
        bezier6Path.lineTo(12.0f, 10.0f);
        bezier6Path.lineTo(12.0f, 9.0f);
        bezier6Path.lineTo(11.0f, 9.0f);
        bezier6Path.close();
        bezier6Path.moveTo(8.0f, 6.0f);
        bezier6Path.lineTo(13.0f, 6.0f);
        bezier6Path.lineTo(13.0f, 16.0f);
        bezier6Path.lineTo(8.0f, 16.0f);
        bezier6Path.lineTo(8.0f, 6.0f);
        bezier6Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier6Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        // Overlay on the left window. It uses the same rectangle with the cross as a hole and is
        // shaded along x 10.5 from y 6.38 to 15.88 with the reversed gradient.
        localPaint.setShader(CacheForLibraryInSplitIcon.bezier6PathGradient.get(gradient, 10.5f, 6.38f, 10.5f, 15.88f));
        canvas.drawPath(bezier6Path, localPaint);

        //// Rectangle Drawing
        RectF rectangleRect = CacheForLibraryInSplitIcon.rectangleRect;
        rectangleRect.set(8.0f, 17.0f, 8.0f + 5.0f, 17.0f + 1.0f);
        Path rectanglePath = CacheForLibraryInSplitIcon.rectanglePath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);
        // The reset clears the shader set for Bezier 6. Setting only a colour would not be enough,
        // because a shader takes over from the paint's colour.
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        localPaint.setStyle(Paint.Style.FILL);
        // A flat fill with the 7% colour, not baseIcon, so the strip at 8..13 by 17..18 keeps the
        // same tint whether tapped or not.
        localPaint.setColor(sk_iconGradientAlpha_07);
        canvas.drawPath(rectanglePath, localPaint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForLibraryInSplitIcon.bezier3Rect;
        bezier3Rect.set(16.0f, 9.0f, 16.0f + 4.0f, 9.0f + 9.0f);
        Path bezier3Path = CacheForLibraryInSplitIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(16.0f, 9.0f);
        bezier3Path.lineTo(20.0f, 9.0f);
        bezier3Path.lineTo(20.0f, 18.0f);
        bezier3Path.lineTo(16.0f, 18.0f);
        bezier3Path.lineTo(16.0f, 9.0f);
        bezier3Path.close();
        bezier3Path.moveTo(17.0f, 16.0f);
        bezier3Path.lineTo(17.0f, 17.0f);
        bezier3Path.lineTo(19.0f, 17.0f);
        bezier3Path.lineTo(19.0f, 16.0f);
        bezier3Path.lineTo(17.0f, 16.0f);
        bezier3Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        // Shades the right window minus the 17..19 mark, from y 9 to 16.36 rather than over the
        // window's full 9..18 height.
        localPaint.setShader(CacheForLibraryInSplitIcon.bezier3PathGradient.get(gradient, 18.0f, 9.0f, 18.0f, 16.36f));
        canvas.drawPath(bezier3Path, localPaint);

        //// Restore Canvas
        canvas.restore();
    }

    /**
     * Only the lens and handle follow the tapped colour. The inner shading is the same either way.
     */
    public static void drawSearchIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
    {
        //// cache objects
        Paint localPaint = CacheForSearchIcon.paint;

        //// Color Declarations
        int baseIcon = ((tapped == true) ? sk_baseIconColorTapped : sk_baseIconColor);

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrameRect = CacheForSearchIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForSearchIcon.originalFrame, targetFrame, resizedFrameRect);
        canvas.translate(resizedFrameRect.left, resizedFrameRect.top);
        canvas.scale(resizedFrameRect.width() / 24.0f, resizedFrameRect.height() / 24.0f);

        //// BezierPath Drawing
        RectF bezierRect = CacheForSearchIcon.bezierRect;
        bezierRect.set(3.0f, 4.0f, 3.0f + 17.98f, 4.0f + 17.98f);
        Path bezierPath = CacheForSearchIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(15.57f, 15.24f);
        bezierPath.lineTo(20.68f, 20.43f);
        bezierPath.cubicTo(21.08f, 20.83f, 21.07f, 21.46f, 20.68f, 21.86f);
        bezierPath.lineTo(20.86f, 21.68f);
        bezierPath.cubicTo(20.47f, 22.08f, 19.84f, 22.08f, 19.46f, 21.69f);
        bezierPath.lineTo(14.34f, 16.49f);
        bezierPath.cubicTo(13.15f, 17.44f, 11.64f, 18.0f, 10.0f, 18.0f);
        bezierPath.cubicTo(6.13f, 18.0f, 3.0f, 14.87f, 3.0f, 11.0f);
        bezierPath.cubicTo(3.0f, 7.13f, 6.13f, 4.0f, 10.0f, 4.0f);
        bezierPath.cubicTo(13.87f, 4.0f, 17.0f, 7.13f, 17.0f, 11.0f);
        bezierPath.cubicTo(17.0f, 12.6f, 16.47f, 14.07f, 15.57f, 15.24f);
        bezierPath.close();
        bezierPath.moveTo(10.0f, 5.5f);
        bezierPath.cubicTo(6.96f, 5.5f, 4.5f, 7.96f, 4.5f, 11.0f);
        bezierPath.cubicTo(4.5f, 14.04f, 6.96f, 16.5f, 10.0f, 16.5f);
        bezierPath.cubicTo(13.04f, 16.5f, 15.5f, 14.04f, 15.5f, 11.0f);
        bezierPath.cubicTo(15.5f, 7.96f, 13.04f, 5.5f, 10.0f, 5.5f);
        bezierPath.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The outer lens has radius 7 around (10, 11) and the inner one radius 5.5, which leaves a
        // ring 1.5 units thick. The handle belongs to the same outer subpath.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        localPaint.setColor(baseIcon);
        canvas.drawPath(bezierPath, localPaint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForSearchIcon.bezier3Rect;
        bezier3Rect.set(4.5f, 5.5f, 4.5f + 11.0f, 5.5f + 11.0f);
        Path bezier3Path = CacheForSearchIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(15.48f, 11.53f);
        bezier3Path.cubicTo(15.49f, 11.35f, 15.5f, 11.18f, 15.5f, 11.0f);
        bezier3Path.cubicTo(15.5f, 7.96f, 13.04f, 5.5f, 10.0f, 5.5f);
        bezier3Path.cubicTo(6.96f, 5.5f, 4.5f, 7.96f, 4.5f, 11.0f);
        bezier3Path.cubicTo(4.5f, 14.04f, 6.96f, 16.5f, 10.0f, 16.5f);
        bezier3Path.cubicTo(10.18f, 16.5f, 10.35f, 16.49f, 10.53f, 16.48f);
        bezier3Path.cubicTo(8.26f, 16.24f, 6.5f, 14.32f, 6.5f, 12.0f);
        bezier3Path.cubicTo(6.5f, 9.51f, 8.51f, 7.5f, 11.0f, 7.5f);
        bezier3Path.cubicTo(13.32f, 7.5f, 15.24f, 9.26f, 15.48f, 11.53f);
        bezier3Path.close();
        localPaint.reset();
        localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        localPaint.setStyle(Paint.Style.FILL);
        // Shades the crescent inside the lens with the non-reversed gradient, from 7% black at y
        // 5.5 to transparent at y 11, the lens centre.
        localPaint.setShader(CacheForSearchIcon.bezier3PathGradient.get(sk_iconGradient, 10.0f, 5.5f, 10.0f, 11.0f));
        canvas.drawPath(bezier3Path, localPaint);

        //// Restore Canvas
        canvas.restore();
    }

    public static void drawHistoryIcon(Canvas canvas, boolean tapped)
    {
        // Allocates a new 24x24 frame at the origin on each call and fits it with AspectFit.
        drawHistoryIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Passed to resizingBehaviorApply to choose how the 24x24 design frame is placed in the target
     * frame. The two-argument overloads always pass AspectFit.
     */
    public enum ResizingBehavior
    {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }
}
