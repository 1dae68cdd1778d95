package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Android65UIRefresh
{
    /**
     * Both colors default to 0, which is fully transparent, so the icons draw invisibly until
     * these are assigned.
     */
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;
    public static int sk_iconGradientAlpha_0 = Color.argb(0, 0, 0, 0);
    /**
     * An alpha of 18 out of 255 is about 0.07 opacity of black.
     */
    public static int sk_iconGradientAlpha_07 = Color.argb(18, 0, 0, 0);

    /**
     * These paint, path and rect objects are shared by every call and overwritten on each draw.
     * Calls must not overlap, for example from two threads, or one draw corrupts the other's
     * geometry.
     */
    static class CacheForNotesInSplitIcon
    {
        private static Paint paint = new Paint();

        private static final RectF originalFrame = new RectF(0, 0, 24, 24);
        private static final RectF resizedFrame = new RectF();

        private static final RectF bezierRect = new RectF();
        private static final Path bezierPath = new Path();

        private static final RectF bezier2Rect = new RectF();
        private static final Path bezier2Path = new Path();

        private CacheForNotesInSplitIcon() {}
    }

    static class CacheForResourceGuideInSplitIcon
    {
        private static Paint paint = new Paint();

        // Created lazily on first draw
        private static PaintCodeGradient sk_iconGradientReversed = null;

        private static final RectF originalFrame = new RectF(0, 0, 24, 24);
        private static final RectF resizedFrame = new RectF();

        private static final RectF bezierRect = new RectF();
        private static final Path bezierPath = new Path();

        private static final RectF group3 = new RectF();
        private static final Path clipPath = new Path();

        private static final RectF bezier3Rect = new RectF();
        private static final Path bezier3Path = new Path();
        private static final PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private static final RectF bezier5Rect = new RectF();
        private static final Path bezier5Path = new Path();

        private static final RectF bezier6Rect = new RectF();
        private static final Path bezier6Path = new Path();

        private CacheForResourceGuideInSplitIcon() {}
    }

    public enum ResizingBehavior
    {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * Draws the icon in a 24×24 design space mapped onto the given frame. The canvas matrix and
     * clip are the same on return as on entry.
     */
    public static void drawResourceGuideInSplitIcon(
            Canvas canvas, RectF frame, ResizingBehavior resizing, boolean isSelected)
    {
        final Paint paint = CacheForResourceGuideInSplitIcon.paint;

        // Gradient Declarations
        if (CacheForResourceGuideInSplitIcon.sk_iconGradientReversed == null)
        {
            CacheForResourceGuideInSplitIcon.sk_iconGradientReversed = new PaintCodeGradient(
                    new int[]{sk_iconGradientAlpha_0, sk_iconGradientAlpha_07}, new float[]{0f, 1f});
        }
        final PaintCodeGradient gradient = CacheForResourceGuideInSplitIcon.sk_iconGradientReversed;

        // The tapped color is used when selected, otherwise the base color, for every solid shape.
        final int color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // This is paired with the final restore, which undoes the translate and scale below so the
        // caller's canvas is left unchanged.
        canvas.save();

        // Resize to Target Frame
        final RectF resizedFrame = CacheForResourceGuideInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForResourceGuideInSplitIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Each design unit is scaled to the resized frame. For example, a 48×48 resized frame at
        // (10,10) moves the origin to (10,10) and makes one design unit 2 px.
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        //// Bezier Drawing
        final RectF bezierRect = CacheForResourceGuideInSplitIcon.bezierRect;
        bezierRect.set(2f, 4f, 7f, 21f);
        final Path bezierPath = CacheForResourceGuideInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(6f, 6f);
        bezierPath.lineTo(6f, 5f);
        bezierPath.lineTo(3f, 5f);
        bezierPath.lineTo(3f, 6f);
        bezierPath.lineTo(6f, 6f);
        bezierPath.close();
        bezierPath.moveTo(6f, 7f);
        bezierPath.lineTo(3f, 7f);
        bezierPath.lineTo(3f, 18f);
        bezierPath.lineTo(6f, 18f);
        bezierPath.lineTo(6f, 7f);
        bezierPath.close();
        bezierPath.moveTo(2f, 4f);
        bezierPath.lineTo(7f, 4f);
        bezierPath.lineTo(7f, 21f);
        bezierPath.lineTo(2f, 21f);
        bezierPath.lineTo(2f, 4f);
        bezierPath.close();
        bezierPath.moveTo(4f, 16f);
        bezierPath.lineTo(5f, 16f);
        bezierPath.lineTo(5f, 17f);
        bezierPath.lineTo(4f, 17f);
        bezierPath.lineTo(4f, 16f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Under even-odd, the two inner rectangles become holes in the 2..7 × 4..21 outline. The
        // small 4..5 × 16..17 square, which lies inside the lower hole, is filled again.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);

        //// Group 3
        final RectF group3 = CacheForResourceGuideInSplitIcon.group3;
        group3.set(3f, 7f, 6f, 18f);
        // This inner save confines the clip to the shading step. Without the matching restore, the
        // letter blocks and the divider drawn afterwards would be clipped to the 3..6 × 7..18
        // strip and vanish.
        canvas.save();

        //// Clip
        final Path clipPath = CacheForResourceGuideInSplitIcon.clipPath;
        clipPath.reset();
        clipPath.moveTo(3f, 7f);
        clipPath.lineTo(6f, 7f);
        clipPath.lineTo(6f, 18f);
        clipPath.lineTo(3f, 18f);
        clipPath.lineTo(3f, 7f);
        clipPath.close();
        clipPath.moveTo(4f, 16f);
        clipPath.lineTo(4f, 17f);
        clipPath.lineTo(5f, 17f);
        clipPath.lineTo(5f, 16f);
        clipPath.lineTo(4f, 16f);
        clipPath.close();
        // The square is traced in the opposite direction to the rectangle, so under the path's
        // default winding fill it is cut out of the clip. The gradient therefore never covers the
        // square already filled by the first shape.
        canvas.clipPath(clipPath);

        //// Bezier 3 Drawing
        final RectF bezier3Rect = CacheForResourceGuideInSplitIcon.bezier3Rect;
        // This region is exactly the strip that even-odd cut out of the first shape. The shade
        // fills the gap, while the 4..5 × 16..17 square stays solid in the base color.
        bezier3Rect.set(3f, 7f, 6f, 18f);
        final Path bezier3Path = CacheForResourceGuideInSplitIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(3f, 7f);
        bezier3Path.lineTo(6f, 7f);
        bezier3Path.lineTo(6f, 18f);
        bezier3Path.lineTo(3f, 18f);
        bezier3Path.lineTo(3f, 7f);
        bezier3Path.close();
        bezier3Path.moveTo(4f, 16f);
        bezier3Path.lineTo(4f, 17f);
        bezier3Path.lineTo(5f, 17f);
        bezier3Path.lineTo(5f, 16f);
        bezier3Path.lineTo(4f, 16f);
        bezier3Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier3Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        // The gradient runs vertically, from alpha 0 at y=7 to alpha 18 at y=16, in design units.
        paint.setShader(CacheForResourceGuideInSplitIcon.bezier3PathGradient.get(gradient, 4.5f, 7f, 4.5f, 16f));
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();

        //// Bezier 5 Drawing
        final RectF bezier5Rect = CacheForResourceGuideInSplitIcon.bezier5Rect;
        // Five rows spaced 4 units apart (y = 3, 7, 11, 15, 19). Each row is a 2×2 block at x
        // 12..14 plus a bar at x 15..22. The subpaths do not overlap, so the fill rule does not
        // change the result.
        bezier5Rect.set(12f, 3f, 22f, 21f);
        final Path bezier5Path = CacheForResourceGuideInSplitIcon.bezier5Path;
        bezier5Path.reset();
        bezier5Path.moveTo(12f, 19f);
        bezier5Path.lineTo(14f, 19f);
        bezier5Path.lineTo(14f, 21f);
        bezier5Path.lineTo(12f, 21f);
        bezier5Path.lineTo(12f, 19f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 15f);
        bezier5Path.lineTo(14f, 15f);
        bezier5Path.lineTo(14f, 17f);
        bezier5Path.lineTo(12f, 17f);
        bezier5Path.lineTo(12f, 15f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 11f);
        bezier5Path.lineTo(14f, 11f);
        bezier5Path.lineTo(14f, 13f);
        bezier5Path.lineTo(12f, 13f);
        bezier5Path.lineTo(12f, 11f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 7f);
        bezier5Path.lineTo(14f, 7f);
        bezier5Path.lineTo(14f, 9f);
        bezier5Path.lineTo(12f, 9f);
        bezier5Path.lineTo(12f, 7f);
        bezier5Path.close();
        bezier5Path.moveTo(12f, 3f);
        bezier5Path.lineTo(14f, 3f);
        bezier5Path.lineTo(14f, 5f);
        bezier5Path.lineTo(12f, 5f);
        bezier5Path.lineTo(12f, 3f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 19f);
        bezier5Path.lineTo(22f, 19f);
        bezier5Path.lineTo(22f, 21f);
        bezier5Path.lineTo(15f, 21f);
        bezier5Path.lineTo(15f, 19f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 15f);
        bezier5Path.lineTo(22f, 15f);
        bezier5Path.lineTo(22f, 17f);
        bezier5Path.lineTo(15f, 17f);
        bezier5Path.lineTo(15f, 15f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 11f);
        bezier5Path.lineTo(22f, 11f);
        bezier5Path.lineTo(22f, 13f);
        bezier5Path.lineTo(15f, 13f);
        bezier5Path.lineTo(15f, 11f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 7f);
        bezier5Path.lineTo(22f, 7f);
        bezier5Path.lineTo(22f, 9f);
        bezier5Path.lineTo(15f, 9f);
        bezier5Path.lineTo(15f, 7f);
        bezier5Path.close();
        bezier5Path.moveTo(15f, 3f);
        bezier5Path.lineTo(22f, 3f);
        bezier5Path.lineTo(22f, 5f);
        bezier5Path.lineTo(15f, 5f);
        bezier5Path.lineTo(15f, 3f);
        bezier5Path.close();

        // The reset also clears the gradient shader set for Bezier 3. Without it, this shape and
        // the next would be painted with the shade instead of the solid icon color.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier5Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier5Path, paint);

        //// Bezier 6 Drawing
        final RectF bezier6Rect = CacheForResourceGuideInSplitIcon.bezier6Rect;
        // A 1-unit bar at x 9..10 from y 2 to 22 widens to x 8..11 between y 9 and 15. Under
        // even-odd, the inner 9..10 × 10..14 rectangle is a hole. This is the same shape as Bezier
        // 2 in the notes icon, shifted 5 units right.
        bezier6Rect.set(8f, 2f, 11f, 22f);
        final Path bezier6Path = CacheForResourceGuideInSplitIcon.bezier6Path;
        bezier6Path.reset();
        bezier6Path.moveTo(10f, 9f);
        bezier6Path.lineTo(11f, 9f);
        bezier6Path.lineTo(11f, 15f);
        bezier6Path.lineTo(10f, 15f);
        bezier6Path.lineTo(10f, 22f);
        bezier6Path.lineTo(9f, 22f);
        bezier6Path.lineTo(9f, 15f);
        bezier6Path.lineTo(8f, 15f);
        bezier6Path.lineTo(8f, 9f);
        bezier6Path.lineTo(9f, 9f);
        bezier6Path.lineTo(9f, 2f);
        bezier6Path.lineTo(10f, 2f);
        bezier6Path.lineTo(10f, 9f);
        bezier6Path.close();
        bezier6Path.moveTo(9f, 10f);
        bezier6Path.lineTo(9f, 14f);
        bezier6Path.lineTo(10f, 14f);
        bezier6Path.lineTo(10f, 10f);
        bezier6Path.lineTo(9f, 10f);
        bezier6Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezier6Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier6Path, paint);

        canvas.restore();
    }

    public static void drawNotesInSplitIcon(Canvas canvas, boolean isSelected)
    {
        // The target is the same 24×24 size as the design frame.
        final RectF targetFrame = new RectF(0, 0, 24, 24);
        final ResizingBehavior resizing = ResizingBehavior.AspectFit;

        drawNotesInSplitIcon(canvas, targetFrame, resizing, isSelected);
    }

    public static void drawNotesInSplitIcon(
            Canvas canvas, RectF frame, ResizingBehavior resizing, boolean isSelected)
    {
        final Paint paint = CacheForNotesInSplitIcon.paint;

        final int color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // This is paired with the final restore so the translate and scale below do not leak to
        // the caller.
        canvas.save();

        // Resize to Target Frame
        final RectF resizedFrame = CacheForNotesInSplitIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForNotesInSplitIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

        //// Bezier Drawing
        final RectF bezierRect = CacheForNotesInSplitIcon.bezierRect;
        bezierRect.set(7f, 3f, 20f, 21f);
        
        final Path bezierPath = CacheForNotesInSplitIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(7f, 21f);
        bezierPath.lineTo(7f, 19f);
        bezierPath.lineTo(18f, 19f);
        bezierPath.lineTo(18f, 9f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.lineTo(14f, 5f);
        bezierPath.lineTo(7f, 5f);
        bezierPath.lineTo(7f, 3f);
        bezierPath.lineTo(20f, 3f);
        bezierPath.lineTo(20f, 21f);
        bezierPath.lineTo(7f, 21f);
        bezierPath.close();
        bezierPath.moveTo(14f, 3f);
        bezierPath.lineTo(20f, 9f);
        bezierPath.lineTo(14f, 9f);
        bezierPath.lineTo(14f, 3f);
        bezierPath.close();
        bezierPath.moveTo(8f, 18f);
        bezierPath.lineTo(8f, 17f);
        bezierPath.lineTo(9f, 17f);
        bezierPath.lineTo(9f, 18f);
        bezierPath.lineTo(8f, 18f);
        bezierPath.close();
        bezierPath.moveTo(8f, 9f);
        bezierPath.lineTo(8f, 8f);
        bezierPath.lineTo(9f, 8f);
        bezierPath.lineTo(9f, 9f);
        bezierPath.lineTo(8f, 9f);
        bezierPath.close();
        bezierPath.moveTo(10f, 8f);
        bezierPath.lineTo(12f, 8f);
        bezierPath.lineTo(12f, 9f);
        bezierPath.lineTo(10f, 9f);
        bezierPath.lineTo(10f, 8f);
        bezierPath.close();
        bezierPath.moveTo(10f, 17f);
        bezierPath.lineTo(11f, 17f);
        bezierPath.lineTo(11f, 18f);
        bezierPath.lineTo(10f, 18f);
        bezierPath.lineTo(10f, 17f);
        bezierPath.close();
        bezierPath.moveTo(8f, 15f);
        bezierPath.lineTo(8f, 14f);
        bezierPath.lineTo(10f, 14f);
        bezierPath.lineTo(10f, 15f);
        bezierPath.lineTo(8f, 15f);
        bezierPath.close();
        bezierPath.moveTo(11f, 14f);
        bezierPath.lineTo(16f, 14f);
        bezierPath.lineTo(16f, 15f);
        bezierPath.lineTo(11f, 15f);
        bezierPath.lineTo(11f, 14f);
        bezierPath.close();
        bezierPath.moveTo(13f, 11f);
        bezierPath.lineTo(16f, 11f);
        bezierPath.lineTo(16f, 12f);
        bezierPath.lineTo(13f, 12f);
        bezierPath.lineTo(13f, 11f);
        bezierPath.close();
        bezierPath.moveTo(8f, 12f);
        bezierPath.lineTo(8f, 11f);
        bezierPath.lineTo(12f, 11f);
        bezierPath.lineTo(12f, 12f);
        bezierPath.lineTo(8f, 12f);
        bezierPath.close();
        // The fill type only has to be set before drawPath. Even-odd makes each overlapping
        // subpath a hole in what it overlaps.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezierPath, paint);

        //// Bezier 2 Drawing
        final RectF bezier2Rect = CacheForNotesInSplitIcon.bezier2Rect;
        // A 1-unit bar at x 4..5 from y 2 to 22 widens to x 3..6 between y 9 and 15. The inner
        // 4..5 × 10..14 rectangle is a hole under even-odd.
        bezier2Rect.set(3f, 2f, 6f, 22f);
        final Path bezier2Path = CacheForNotesInSplitIcon.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(5f, 9f);
        bezier2Path.lineTo(6f, 9f);
        bezier2Path.lineTo(6f, 15f);
        bezier2Path.lineTo(5f, 15f);
        bezier2Path.lineTo(5f, 22f);
        bezier2Path.lineTo(4f, 22f);
        bezier2Path.lineTo(4f, 15f);
        bezier2Path.lineTo(3f, 15f);
        bezier2Path.lineTo(3f, 9f);
        bezier2Path.lineTo(4f, 9f);
        bezier2Path.lineTo(4f, 2f);
        bezier2Path.lineTo(5f, 2f);
        bezier2Path.lineTo(5f, 9f);
        bezier2Path.close();
        bezier2Path.moveTo(4f, 10f);
        bezier2Path.lineTo(4f, 14f);
        bezier2Path.lineTo(5f, 14f);
        bezier2Path.lineTo(5f, 10f);
        bezier2Path.lineTo(4f, 10f);
        bezier2Path.close();
        bezier2Path.setFillType(Path.FillType.EVEN_ODD);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }

    public static void drawAddNoteIcon(Canvas canvas, boolean isSelected)
    {
        final RectF frame = new RectF(0, 0, 24, 24);
        final ResizingBehavior resizing = ResizingBehavior.AspectFit;

        drawAddNoteIcon(canvas, frame, resizing, isSelected);
    }
}
