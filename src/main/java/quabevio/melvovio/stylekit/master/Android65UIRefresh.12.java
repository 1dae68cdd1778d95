package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Shared icon colors read on every draw call. Being int fields, they start at 0 (fully
 * transparent) until assigned, so set them before the first draw.
 */
public class Android65UIRefresh {
    //region Colors
    public static int sk_baseIconColor;
    /**
     * Used in place of sk_baseIconColor whenever a draw method gets isSelected true.
     */
    public static int sk_baseIconColorTapped;
    //endregion

    //region Resizing Behavior

    public enum ResizingBehavior {
        AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
        AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
        Stretch, //!< The content is stretched to match the entire target rectangle.
        Center, //!< The content is centered in the target rectangle, but it is NOT resized.
    }
    //endregion

    //region UI Controls

    static class CacheForHelpIcon {
        private static Paint paint = new Paint();
        /**
         * The 24x24 design space that every path coordinate below is written in. The scale step
         * divides by 24 to match, so both must change together.
         */
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static RectF bezier7Rect = new RectF();
        private static Path bezier7Path = new Path();

        private CacheForHelpIcon() {
        }
    }

    /**
     * Scratch objects for drawHighlightsIcon, under the same sharing rule as CacheForHelpIcon.
     */
    static class CacheForHighlightsIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF highlighterPen2Rect = new RectF();
        private static Path highlighterPen2Path = new Path();
        private static RectF bezier4Rect = new RectF();
        private static Path bezier4Path = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForHighlightsIcon() {
        }
    }

    /**
     * Draws the highlights icon: a pen, a translucent mark under its tip and a page outline,
     * fitted into targetFrame. Drawing order matters because later paths paint over earlier ones.
     */
    public static void drawHighlightsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSelected) {
        Paint paint = CacheForHighlightsIcon.paint;

        // Only used when isSelected is true. The unselected branch starts from the other base
        // color and passes 51 instead of 77.
        int _bezier4Color = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 77);
        int bezier4Color = isSelected ? _bezier4Color : PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);

        int highlighterPenColor = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // Paired with the restore at the end, so the translate and scale below never leak into the
        // caller's canvas matrix.
        canvas.save();
        // Resize to Target Frame
        RectF resizedFrame = CacheForHighlightsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForHighlightsIcon.originalFrame, targetFrame, resizedFrame);
        // Maps design units onto resizedFrame. For example, if resizedFrame comes out as
        // (10,10)-(58,58), this translates by (10,10) and scales by 48/24 = 2 on both axes.
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);
        // Highlighter Pen 2
        RectF highlighterPen2Rect = CacheForHighlightsIcon.highlighterPen2Rect;
        highlighterPen2Rect.set(7.5f, 1.5f, 7.5f + 11.15f, 1.5f + 17.38f);

        Path highlighterPen2Path = CacheForHighlightsIcon.highlighterPen2Path;
        highlighterPen2Path.reset();
        highlighterPen2Path.moveTo(8.22f, 16.43f);
        highlighterPen2Path.lineTo(8.76f, 13.7f);
        highlighterPen2Path.lineTo(11.88f, 15.5f);
        highlighterPen2Path.lineTo(9.78f, 17.33f);
        highlighterPen2Path.lineTo(8.22f, 16.43f);
        highlighterPen2Path.lineTo(8.22f, 16.43f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(16.17f, 2.07f);
        highlighterPen2Path.lineTo(16.5f, 1.5f);
        highlighterPen2Path.lineTo(18.57f, 2.7f);
        highlighterPen2Path.lineTo(18.25f, 3.27f);
        highlighterPen2Path.lineTo(18.48f, 3.4f);
        highlighterPen2Path.cubicTo(18.64f, 3.49f, 18.69f, 3.7f, 18.6f, 3.85f);
        highlighterPen2Path.lineTo(12.2f, 14.93f);
        highlighterPen2Path.lineTo(9.09f, 13.13f);
        highlighterPen2Path.lineTo(15.49f, 2.05f);
        highlighterPen2Path.cubicTo(15.58f, 1.89f, 15.78f, 1.85f, 15.94f, 1.93f);
        highlighterPen2Path.lineTo(16.17f, 2.07f);
        highlighterPen2Path.lineTo(16.17f, 2.07f);
        highlighterPen2Path.close();
        // This slot lies wholly inside the pen body traced above. With the even-odd fill set
        // below, it is left unpainted as a cut-out.
        highlighterPen2Path.moveTo(15.69f, 2.89f);
        highlighterPen2Path.lineTo(10.08f, 12.61f);
        highlighterPen2Path.cubicTo(10.0f, 12.75f, 10.05f, 12.93f, 10.19f, 13.02f);
        highlighterPen2Path.cubicTo(10.33f, 13.1f, 10.52f, 13.05f, 10.6f, 12.91f);
        highlighterPen2Path.lineTo(16.21f, 3.19f);
        highlighterPen2Path.cubicTo(16.29f, 3.05f, 16.24f, 2.87f, 16.1f, 2.79f);
        highlighterPen2Path.cubicTo(15.96f, 2.71f, 15.77f, 2.75f, 15.69f, 2.89f);
        highlighterPen2Path.close();
        highlighterPen2Path.moveTo(8.16f, 17.14f);
        highlighterPen2Path.lineTo(9.2f, 17.74f);
        highlighterPen2Path.lineTo(8.54f, 18.88f);
        highlighterPen2Path.lineTo(7.5f, 18.28f);
        highlighterPen2Path.lineTo(8.16f, 17.14f);
        highlighterPen2Path.close();

        // The Paint is shared and reused for every path, so it is reset each time. Otherwise
        // style, flags and color from the previous path would carry over.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Path.reset does not clear the fill type, so this setting persists on the cached path.
        // The other paths keep the default winding fill.
        highlighterPen2Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlighterPenColor);
        canvas.drawPath(highlighterPen2Path, paint);
        // Bezier 4
        RectF bezier4Rect = CacheForHighlightsIcon.bezier4Rect;
        // Drawn after the pen so the translucent mark sits on top of the pen tip.
        bezier4Rect.set(9f, 14f, 9f + 10f, 14f + 5f);

        Path bezier4Path = CacheForHighlightsIcon.bezier4Path;
        bezier4Path.reset();
        bezier4Path.moveTo(9f, 19f);
        bezier4Path.lineTo(19f, 18f);
        bezier4Path.lineTo(19f, 14f);
        bezier4Path.lineTo(10f, 18f);
        bezier4Path.lineTo(9f, 19f);
        bezier4Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezier4Color);
        canvas.drawPath(bezier4Path, paint);
        // Bezier 3
        RectF bezier3Rect = CacheForHighlightsIcon.bezier3Rect;
        bezier3Rect.set(4f, 2f, 4f + 17f, 2f + 20f);

        Path bezier3Path = CacheForHighlightsIcon.bezier3Path;
        bezier3Path.reset();
        // Page outline with an inner border inset by 2 units. The top edge skips the stretch from
        // x 14.62 to 18.98, where the pen crosses the border, so outline and pen do not overlap.
        bezier3Path.moveTo(18.98f, 2f);
        bezier3Path.cubicTo(19.02f, 2f, 19.68f, 2f, 19.68f, 2f);
        bezier3Path.cubicTo(19.71f, 2f, 20f, 2f, 20f, 2f);
        bezier3Path.cubicTo(20.55f, 2f, 21f, 2.45f, 21f, 3f);
        bezier3Path.lineTo(21f, 21f);
        bezier3Path.cubicTo(21f, 21.55f, 20.55f, 22f, 20f, 22f);
        bezier3Path.lineTo(5f, 22f);
        bezier3Path.cubicTo(4.45f, 22f, 4f, 21.55f, 4f, 21f);
        bezier3Path.cubicTo(4f, 21f, 4f, 7.81f, 4f, 4.01f);
        bezier3Path.cubicTo(4f, 3.37f, 4f, 3f, 4f, 3f);
        bezier3Path.cubicTo(4f, 2.84f, 4.04f, 2.68f, 4.11f, 2.55f);
        bezier3Path.cubicTo(4.27f, 2.22f, 4.61f, 2f, 5f, 2f);
        bezier3Path.lineTo(14.62f, 2f);
        bezier3Path.cubicTo(14.52f, 2.19f, 14.4f, 2.38f, 14.29f, 2.59f);
        bezier3Path.cubicTo(14.02f, 3.04f, 13.74f, 3.53f, 13.47f, 4f);
        bezier3Path.cubicTo(11.38f, 4f, 6.5f, 4f, 6.5f, 4f);
        bezier3Path.cubicTo(6.22f, 4f, 6f, 4.22f, 6f, 4.5f);
        bezier3Path.cubicTo(6f, 4.5f, 6f, 5.08f, 6f, 6.02f);
        bezier3Path.cubicTo(6f, 9.82f, 6f, 19.5f, 6f, 19.5f);
        bezier3Path.cubicTo(6f, 19.78f, 6.22f, 20f, 6.5f, 20f);
        bezier3Path.lineTo(18.5f, 20f);
        bezier3Path.cubicTo(18.78f, 20f, 19f, 19.78f, 19f, 19.5f);
        bezier3Path.cubicTo(19f, 19.5f, 19f, 19.34f, 19f, 19.05f);
        bezier3Path.cubicTo(19f, 16.69f, 19f, 5.89f, 19f, 4.62f);
        bezier3Path.cubicTo(19.36f, 3.99f, 19.62f, 3.55f, 19.62f, 3.55f);
        bezier3Path.cubicTo(19.75f, 3.31f, 19.67f, 3.01f, 19.43f, 2.87f);
        bezier3Path.cubicTo(19.43f, 2.87f, 19.37f, 2.83f, 19.26f, 2.77f);
        bezier3Path.cubicTo(19.37f, 2.6f, 19.45f, 2.44f, 19.53f, 2.32f);
        bezier3Path.cubicTo(19.35f, 2.22f, 19.15f, 2.1f, 18.98f, 2f);
        bezier3Path.lineTo(18.98f, 2f);
        bezier3Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(highlighterPenColor);
        canvas.drawPath(bezier3Path, paint);

        // Must run even when a caller has its own save/restore, because the translate and scale
        // were applied after this method's own save.
        canvas.restore();
    }

    /**
     * Draws at the 24x24 design size. Each call allocates a new RectF for the frame, unlike the
     * cached objects.
     */
    public static void drawHelpIcon(final Canvas canvas, final boolean isSelected) {
        drawHelpIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, isSelected);
    }

    /**
     * Draws the help icon from three filled paths, all in the same color, chosen by isSelected.
     * Nothing extends past 2..22 in the 24-unit grid, which leaves a 2-unit margin on every side.
     */
    public static void drawHelpIcon(final Canvas canvas, RectF targetFrame, ResizingBehavior resizing, final boolean isSelected) {
        Paint paint = CacheForHelpIcon.paint;

        PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 51);

        int bezierColor = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;
        int bezier2Color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;
        int bezier7Color = isSelected ? sk_baseIconColorTapped : sk_baseIconColor;

        // Balanced by the restore at the end of the method, for the same reason as in
        // drawHighlightsIcon.
        canvas.save();
        // Resize to Target Frame
        RectF resizedFrame = CacheForHelpIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForHelpIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // At the default 24x24 frame this scale is 1, so one design unit equals one canvas unit.
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);
        // Bezier
        RectF bezierRect = CacheForHelpIcon.bezierRect;
        bezierRect.set(3.51f, 3.51f, 3.51f + 16.98f, 3.51f + 16.98f);

        Path bezierPath = CacheForHelpIcon.bezierPath;
        bezierPath.reset();
        // Four wedges at the corners, each bounded by the 3.51 to 20.49 range. Their inner edges
        // curve around a circle centered at (12,12).
        bezierPath.moveTo(20.49f, 9f);
        bezierPath.lineTo(17.2f, 9f);
        bezierPath.cubicTo(16.67f, 8.09f, 15.91f, 7.33f, 15f, 6.8f);
        bezierPath.cubicTo(15f, 5.75f, 15f, 4.28f, 15f, 3.51f);
        bezierPath.cubicTo(17.56f, 4.42f, 19.58f, 6.44f, 20.49f, 9f);
        bezierPath.close();
        bezierPath.moveTo(9f, 6.8f);
        bezierPath.cubicTo(8.09f, 7.33f, 7.33f, 8.09f, 6.8f, 9f);
        bezierPath.lineTo(3.51f, 9f);
        bezierPath.cubicTo(4.06f, 7.45f, 5.02f, 6.09f, 6.26f, 5.07f);
        bezierPath.cubicTo(6.59f, 4.8f, 6.93f, 4.55f, 7.29f, 4.33f);
        bezierPath.cubicTo(7.46f, 4.22f, 7.64f, 4.12f, 7.82f, 4.03f);
        bezierPath.cubicTo(8.14f, 3.86f, 8.47f, 3.71f, 8.8f, 3.58f);
        bezierPath.lineTo(9f, 3.51f);
        bezierPath.cubicTo(9f, 4.28f, 9f, 5.75f, 9f, 6.8f);
        bezierPath.close();
        bezierPath.moveTo(9f, 17.2f);
        bezierPath.cubicTo(9f, 17.74f, 9f, 19.29f, 9f, 20.49f);
        bezierPath.cubicTo(6.44f, 19.58f, 4.42f, 17.56f, 3.51f, 15f);
        bezierPath.lineTo(6.8f, 15f);
        bezierPath.cubicTo(7.33f, 15.91f, 8.09f, 16.67f, 9f, 17.2f);
        bezierPath.close();
        bezierPath.moveTo(20.49f, 15f);
        bezierPath.cubicTo(19.58f, 17.56f, 17.56f, 19.58f, 15f, 20.49f);
        bezierPath.cubicTo(15f, 19.29f, 15f, 17.74f, 15f, 17.2f);
        bezierPath.cubicTo(15.91f, 16.67f, 16.67f, 15.91f, 17.2f, 15f);
        bezierPath.lineTo(20.49f, 15f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezierColor);
        canvas.drawPath(bezierPath, paint);
        // Bezier 2
        RectF bezier2Rect = CacheForHelpIcon.bezier2Rect;
        bezier2Rect.set(2.5f, 2.5f, 2.5f + 19f, 2.5f + 19f);

        Path bezier2Path = CacheForHelpIcon.bezier2Path;
        bezier2Path.reset();
        // Four rounded-corner pieces of radius 3.5 on a 2.5 to 21.5 square, one per corner. They
        // are open where the tabs of the next path sit.
        bezier2Path.moveTo(6.73f, 3.5f);
        bezier2Path.lineTo(6f, 3.5f);
        bezier2Path.cubicTo(4.62f, 3.5f, 3.5f, 4.62f, 3.5f, 6f);
        bezier2Path.cubicTo(3.5f, 6f, 3.5f, 6.27f, 3.5f, 6.73f);
        bezier2Path.cubicTo(3.09f, 7.4f, 2.75f, 8.11f, 2.5f, 8.87f);
        bezier2Path.cubicTo(2.5f, 7.22f, 2.5f, 6f, 2.5f, 6f);
        bezier2Path.cubicTo(2.5f, 4.07f, 4.07f, 2.5f, 6f, 2.5f);
        bezier2Path.lineTo(8.87f, 2.5f);
        bezier2Path.cubicTo(8.11f, 2.75f, 7.4f, 3.09f, 6.73f, 3.5f);
        bezier2Path.close();
        bezier2Path.moveTo(21.5f, 6f);
        bezier2Path.cubicTo(21.5f, 6f, 21.5f, 7.22f, 21.5f, 8.87f);
        bezier2Path.cubicTo(21.25f, 8.11f, 20.91f, 7.4f, 20.5f, 6.73f);
        bezier2Path.cubicTo(20.5f, 6.27f, 20.5f, 6f, 20.5f, 6f);
        bezier2Path.cubicTo(20.5f, 4.62f, 19.38f, 3.5f, 18f, 3.5f);
        bezier2Path.lineTo(17.27f, 3.5f);
        bezier2Path.cubicTo(16.6f, 3.09f, 15.89f, 2.75f, 15.13f, 2.5f);
        bezier2Path.lineTo(18f, 2.5f);
        bezier2Path.cubicTo(19.93f, 2.5f, 21.5f, 4.07f, 21.5f, 6f);
        bezier2Path.close();
        bezier2Path.moveTo(21.5f, 17.97f);
        bezier2Path.cubicTo(21.5f, 19.93f, 19.93f, 21.5f, 18f, 21.5f);
        bezier2Path.lineTo(15.13f, 21.5f);
        bezier2Path.cubicTo(15.89f, 21.25f, 16.6f, 20.91f, 17.27f, 20.5f);
        bezier2Path.lineTo(18f, 20.5f);
        bezier2Path.cubicTo(19.38f, 20.5f, 20.5f, 19.38f, 20.5f, 18f);
        bezier2Path.cubicTo(20.5f, 18f, 20.5f, 17.73f, 20.5f, 17.27f);
        bezier2Path.cubicTo(20.91f, 16.6f, 21.25f, 15.89f, 21.5f, 15.13f);
        bezier2Path.cubicTo(21.5f, 16.79f, 21.5f, 18f, 21.5f, 18f);
        bezier2Path.lineTo(21.5f, 17.97f);
        bezier2Path.close();
        bezier2Path.moveTo(3.5f, 17.27f);
        bezier2Path.cubicTo(3.5f, 17.73f, 3.5f, 18f, 3.5f, 18f);
        bezier2Path.cubicTo(3.5f, 19.38f, 4.62f, 20.5f, 6f, 20.5f);
        bezier2Path.lineTo(6.73f, 20.5f);
        bezier2Path.cubicTo(7.4f, 20.91f, 8.11f, 21.25f, 8.87f, 21.5f);
        bezier2Path.lineTo(6f, 21.5f);
        bezier2Path.cubicTo(4.07f, 21.5f, 2.5f, 19.93f, 2.5f, 18f);
        bezier2Path.cubicTo(2.5f, 18f, 2.5f, 17.81f, 2.5f, 17.48f);
        bezier2Path.cubicTo(2.5f, 16.97f, 2.5f, 16.13f, 2.5f, 15.13f);
        bezier2Path.cubicTo(2.75f, 15.89f, 3.09f, 16.6f, 3.5f, 17.27f);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezier2Color);
        canvas.drawPath(bezier2Path, paint);
        // Bezier 7
        RectF bezier7Rect = CacheForHelpIcon.bezier7Rect;
        bezier7Rect.set(2f, 2f, 2f + 20f, 2f + 20f);

        Path bezier7Path = CacheForHelpIcon.bezier7Path;
        bezier7Path.reset();
        // Four tabs at the middle of each side, top, left, right and bottom in that order. Their
        // inner ends are concave toward the center at (12,12).
        bezier7Path.moveTo(13f, 2f);
        bezier7Path.cubicTo(13f, 2f, 13f, 2.54f, 13f, 3.06f);
        bezier7Path.cubicTo(13.34f, 3.09f, 13.67f, 3.15f, 14f, 3.22f);
        bezier7Path.cubicTo(14f, 3.81f, 14f, 5.43f, 14f, 6.34f);
        bezier7Path.cubicTo(13.37f, 6.12f, 12.7f, 6f, 12f, 6f);
        bezier7Path.cubicTo(11.3f, 6f, 10.63f, 6.12f, 10f, 6.34f);
        bezier7Path.cubicTo(10f, 5.43f, 10f, 3.81f, 10f, 3.22f);
        bezier7Path.cubicTo(10.33f, 3.15f, 10.66f, 3.09f, 11f, 3.05f);
        bezier7Path.cubicTo(11f, 2.54f, 11f, 2f, 11f, 2f);
        bezier7Path.lineTo(13f, 2f);
        bezier7Path.lineTo(13f, 2f);
        bezier7Path.close();
        bezier7Path.moveTo(2f, 11f);
        bezier7Path.cubicTo(2f, 11f, 2.54f, 11f, 3.06f, 11f);
        bezier7Path.cubicTo(3.09f, 10.66f, 3.15f, 10.33f, 3.22f, 10f);
        bezier7Path.cubicTo(3.81f, 10f, 5.43f, 10f, 6.34f, 10f);
        bezier7Path.cubicTo(6.12f, 10.63f, 6f, 11.3f, 6f, 12f);
        bezier7Path.cubicTo(6f, 12.7f, 6.12f, 13.37f, 6.34f, 14f);
        bezier7Path.cubicTo(5.43f, 14f, 3.81f, 14f, 3.22f, 14f);
        bezier7Path.cubicTo(3.15f, 13.67f, 3.09f, 13.34f, 3.05f, 13f);
        bezier7Path.cubicTo(2.54f, 13f, 2f, 13f, 2f, 13f);
        bezier7Path.lineTo(2f, 11f);
        bezier7Path.lineTo(2f, 11f);
        bezier7Path.close();
        bezier7Path.moveTo(22f, 13f);
        bezier7Path.cubicTo(22f, 13f, 21.46f, 13f, 20.94f, 13f);
        bezier7Path.cubicTo(20.91f, 13.34f, 20.85f, 13.67f, 20.78f, 14f);
        bezier7Path.cubicTo(20.19f, 14f, 18.57f, 14f, 17.66f, 14f);
        bezier7Path.cubicTo(17.88f, 13.37f, 18f, 12.7f, 18f, 12f);
        bezier7Path.cubicTo(18f, 11.3f, 17.88f, 10.63f, 17.66f, 10f);
        bezier7Path.cubicTo(18.57f, 10f, 20.19f, 10f, 20.78f, 10f);
        bezier7Path.cubicTo(20.85f, 10.33f, 20.91f, 10.66f, 20.95f, 11f);
        bezier7Path.cubicTo(21.46f, 11f, 22f, 11f, 22f, 11f);
        bezier7Path.lineTo(22f, 13f);
        bezier7Path.lineTo(22f, 13f);
        bezier7Path.close();
        bezier7Path.moveTo(11f, 22f);
        bezier7Path.cubicTo(11f, 22f, 11f, 21.46f, 11f, 20.94f);
        bezier7Path.cubicTo(10.66f, 20.91f, 10.33f, 20.85f, 10f, 20.78f);
        bezier7Path.cubicTo(10f, 20.19f, 10f, 18.57f, 10f, 17.66f);
        bezier7Path.cubicTo(10.63f, 17.88f, 11.3f, 18f, 12f, 18f);
        bezier7Path.cubicTo(12.7f, 18f, 13.37f, 17.88f, 14f, 17.66f);
        bezier7Path.cubicTo(14f, 18.57f, 14f, 20.19f, 14f, 20.78f);
        bezier7Path.cubicTo(13.67f, 20.85f, 13.34f, 20.91f, 13f, 20.95f);
        bezier7Path.cubicTo(13f, 21.46f, 13f, 22f, 13f, 22f);
        bezier7Path.lineTo(11f, 22f);
        bezier7Path.lineTo(11f, 22f);
        bezier7Path.close();

        // The Paint is reset again so that nothing from the corner pieces carries over to the
        // tabs.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bezier7Color);
        canvas.drawPath(bezier7Path, paint);

        canvas.restore();
    }

    /**
     * Uses the same defaults as the two-argument drawHelpIcon: a new 24x24 frame each call and
     * AspectFit.
     */
    public static void drawAboutBiblePlus(final Canvas canvas, final boolean isSelected) {
        drawAboutBiblePlus(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, isSelected);
    }
    //endregion

}
