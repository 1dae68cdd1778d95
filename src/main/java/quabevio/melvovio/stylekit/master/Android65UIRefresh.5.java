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
     * These ints default to 0, which as an ARGB color is fully transparent, so icons using them
     * draw nothing visible until a value is assigned.
     */
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;
    public static int sk_actionColor2;
    /**
     * Computed once, when the class initializes, from whatever sk_actionColor2 holds at that
     * moment; assigning sk_actionColor2 later does not recompute this value.
     */
    public static int sk_actionDarkColor = PaintCodeColor.colorByApplyingShadow(sk_actionColor2, 0.2f);
    public static int sk_glyphAccentColor = Color.argb(255, 246, 245, 240);
    public static PaintCodeShadow sk_resourceIconInnerShadow = new PaintCodeShadow(-1, 0.0f, -1.0f, 0.5f);
    public static PaintCodeShadow sk_resourceIconDropShadow = new PaintCodeShadow(-16777216, 0.0f, -1.0f, 2.0f);
    public static PaintCodeShadow sk_baseIconShadow = new PaintCodeShadow(-16777216, 0.0f, -0.5f, 1.0f);

    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * One shared instance of each blend mode serves every shadow drawn in this class.
     */
    static class GlobalCache {
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache() {
        }
    }

    /**
     * Each draw method refills one set of shared static Paint, Path and RectF objects to avoid
     * allocating per frame. Two draws of the same icon must therefore not run at the same time on
     * different threads.
     */
    static class CacheForAddNoteIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForAddNoteIcon() {
        }
    }

    /**
     * Path coordinates are in a 24x24 design box. resizingBehaviorApply fills resizedFrame from
     * the target frame, and the translate plus scale map design units onto it. For a 48x48 resized
     * frame the scale is 2, so the point (21, 22) lands 42 and 44 units from the frame's top-left.
     */
    public static void drawAddNoteIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSmpAndTapped) {
        Paint paint = CacheForAddNoteIcon.paint;
        // The tapped color is used only when isSmpAndTapped is true.
        int baseColor = isSmpAndTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        // Every save here is matched by the restore at the end, so the translate and scale do not
        // leak to later drawing on the caller's canvas.
        canvas.save();
        RectF resizedFrame = CacheForAddNoteIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForAddNoteIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);
        RectF bezierRect = CacheForAddNoteIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 21.0f, 22.0f);
        Path bezierPath = CacheForAddNoteIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(19.0f, 12.0f);
        bezierPath.lineTo(19.0f, 8.0f);
        bezierPath.lineTo(21.0f, 8.0f);
        bezierPath.lineTo(21.0f, 2.0f);
        bezierPath.lineTo(15.0f, 2.0f);
        bezierPath.lineTo(15.0f, 4.0f);
        bezierPath.lineTo(5.0f, 4.0f);
        bezierPath.lineTo(5.0f, 20.0f);
        bezierPath.lineTo(11.0f, 20.0f);
        bezierPath.lineTo(11.0f, 22.0f);
        bezierPath.lineTo(21.0f, 22.0f);
        bezierPath.lineTo(21.0f, 12.0f);
        bezierPath.lineTo(19.0f, 12.0f);
        bezierPath.close();
        bezierPath.moveTo(21.0f, 2.0f);
        bezierPath.lineTo(21.0f, 22.0f);
        bezierPath.lineTo(3.0f, 22.0f);
        bezierPath.lineTo(3.0f, 2.0f);
        bezierPath.lineTo(21.0f, 2.0f);
        bezierPath.close();
        bezierPath.moveTo(17.0f, 17.0f);
        bezierPath.lineTo(17.0f, 15.0f);
        bezierPath.lineTo(16.0f, 15.0f);
        bezierPath.lineTo(16.0f, 17.0f);
        bezierPath.lineTo(14.0f, 17.0f);
        bezierPath.lineTo(14.0f, 18.0f);
        bezierPath.lineTo(16.0f, 18.0f);
        bezierPath.lineTo(16.0f, 20.0f);
        bezierPath.lineTo(17.0f, 20.0f);
        bezierPath.lineTo(17.0f, 18.0f);
        bezierPath.lineTo(19.0f, 18.0f);
        bezierPath.lineTo(19.0f, 17.0f);
        bezierPath.lineTo(17.0f, 17.0f);
        bezierPath.close();
        bezierPath.moveTo(21.0f, 8.0f);
        bezierPath.lineTo(15.0f, 8.0f);
        bezierPath.lineTo(15.0f, 2.0f);
        bezierPath.lineTo(21.0f, 8.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 16.0f);
        bezierPath.lineTo(9.0f, 16.0f);
        bezierPath.lineTo(9.0f, 17.0f);
        bezierPath.lineTo(7.0f, 17.0f);
        bezierPath.lineTo(7.0f, 16.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 7.0f);
        bezierPath.lineTo(10.0f, 7.0f);
        bezierPath.lineTo(10.0f, 8.0f);
        bezierPath.lineTo(7.0f, 8.0f);
        bezierPath.lineTo(7.0f, 7.0f);
        bezierPath.close();
        bezierPath.moveTo(11.0f, 7.0f);
        bezierPath.lineTo(13.0f, 7.0f);
        bezierPath.lineTo(13.0f, 8.0f);
        bezierPath.lineTo(11.0f, 8.0f);
        bezierPath.lineTo(11.0f, 7.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 13.0f);
        bezierPath.lineTo(11.0f, 13.0f);
        bezierPath.lineTo(11.0f, 14.0f);
        bezierPath.lineTo(7.0f, 14.0f);
        bezierPath.lineTo(7.0f, 13.0f);
        bezierPath.close();
        bezierPath.moveTo(14.0f, 10.0f);
        bezierPath.lineTo(17.0f, 10.0f);
        bezierPath.lineTo(17.0f, 11.0f);
        bezierPath.lineTo(14.0f, 11.0f);
        bezierPath.lineTo(14.0f, 10.0f);
        bezierPath.close();
        bezierPath.moveTo(7.0f, 10.0f);
        bezierPath.lineTo(13.0f, 10.0f);
        bezierPath.lineTo(13.0f, 11.0f);
        bezierPath.lineTo(7.0f, 11.0f);
        bezierPath.lineTo(7.0f, 10.0f);
        bezierPath.close();
        bezierPath.moveTo(12.0f, 15.0f);
        bezierPath.cubicTo(12.0f, 13.89f, 12.9f, 13.0f, 14.0f, 13.0f);
        bezierPath.lineTo(21.0f, 13.0f);
        bezierPath.lineTo(21.0f, 22.0f);
        bezierPath.lineTo(12.0f, 22.0f);
        bezierPath.lineTo(12.0f, 15.0f);
        bezierPath.close();
        paint.reset();
        // 1 is Paint.ANTI_ALIAS_FLAG.
        paint.setFlags(1);
        // With EVEN_ODD each overlapping subpath flips filled and empty, which is how the holes
        // are cut. Adding, removing or moving a subpath changes the fill wherever it overlaps the
        // others; subpath order does not matter.
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
    }

    static class CacheForFavoritesIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForFavoritesIcon() {
        }
    }

    /**
     * Draws at the icon's natural 24x24 size at the canvas origin.
     */
    public static void drawFavoritesIcon(Canvas canvas, boolean isSmpAndTapped) {
        drawFavoritesIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, isSmpAndTapped);
    }

    public static void drawFavoritesIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSmpAndTapped) {
        Paint paint = CacheForFavoritesIcon.paint;
        int baseColor = isSmpAndTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        canvas.save();
        RectF resizedFrame = CacheForFavoritesIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForFavoritesIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);
        RectF bezierRect = CacheForFavoritesIcon.bezierRect;
        bezierRect.set(2.0f, 2.0f, 22.0f, 22.0f);
        Path bezierPath = CacheForFavoritesIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(12.0f, 22.0f);
        bezierPath.cubicTo(6.48f, 22.0f, 2.0f, 17.52f, 2.0f, 12.0f);
        bezierPath.cubicTo(2.0f, 6.48f, 6.48f, 2.0f, 12.0f, 2.0f);
        bezierPath.cubicTo(17.52f, 2.0f, 22.0f, 6.48f, 22.0f, 12.0f);
        bezierPath.cubicTo(22.0f, 17.52f, 17.52f, 22.0f, 12.0f, 22.0f);
        bezierPath.close();
        // An outer circle of radius 10 and an inner one of radius 8.5 leave a ring 1.5 units wide
        // under even-odd. The star lies inside both, so it is filled again.
        bezierPath.moveTo(12.0f, 20.5f);
        bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.0f);
        bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.0f, 3.5f);
        bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.0f);
        bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.0f, 20.5f);
        bezierPath.close();
        bezierPath.moveTo(12.08f, 15.63f);
        bezierPath.lineTo(8.51f, 17.61f);
        bezierPath.lineTo(9.19f, 13.41f);
        bezierPath.lineTo(6.3f, 10.44f);
        bezierPath.lineTo(10.29f, 9.82f);
        bezierPath.lineTo(12.08f, 6.0f);
        bezierPath.lineTo(13.87f, 9.82f);
        bezierPath.lineTo(17.86f, 10.44f);
        bezierPath.lineTo(14.97f, 13.41f);
        bezierPath.lineTo(15.65f, 17.61f);
        bezierPath.lineTo(12.08f, 15.63f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(1);
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
    }

    static class CacheForRecommendedIcon {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForRecommendedIcon() {
        }
    }

    /**
     * Draws at the icon's natural 24x24 size at the canvas origin.
     */
    public static void drawRecommendedIcon(Canvas canvas, boolean isSmpAndTapped) {
        drawRecommendedIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, isSmpAndTapped);
    }

    public static void drawRecommendedIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isSmpAndTapped) {
        Paint paint = CacheForRecommendedIcon.paint;
        int baseColor = isSmpAndTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        canvas.save();
        RectF resizedFrame = CacheForRecommendedIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForRecommendedIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);
        RectF rectangleRect = CacheForRecommendedIcon.rectangleRect;
        rectangleRect.set(0.0f, 0.0f, 24.0f, 24.0f);
        RectF bezierRect = CacheForRecommendedIcon.bezierRect;
        bezierRect.set(2.0f, 2.0f, 23.0f, 22.0f);
        Path bezierPath = CacheForRecommendedIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(7.0f, 20.0f);
        bezierPath.lineTo(2.0f, 20.0f);
        bezierPath.lineTo(2.0f, 2.0f);
        bezierPath.lineTo(16.0f, 2.0f);
        bezierPath.lineTo(16.0f, 8.87f);
        bezierPath.cubicTo(15.61f, 9.25f, 15.12f, 9.63f, 14.67f, 9.93f);
        bezierPath.cubicTo(14.44f, 10.08f, 14.22f, 10.25f, 14.0f, 10.42f);
        bezierPath.lineTo(14.0f, 4.0f);
        bezierPath.lineTo(5.0f, 4.0f);
        bezierPath.lineTo(5.0f, 18.0f);
        bezierPath.lineTo(6.0f, 18.0f);
        bezierPath.lineTo(6.0f, 20.0f);
        bezierPath.lineTo(7.0f, 20.0f);
        bezierPath.lineTo(7.0f, 13.0f);
        bezierPath.lineTo(9.0f, 13.0f);
        bezierPath.lineTo(9.0f, 22.0f);
        bezierPath.lineTo(7.0f, 22.0f);
        bezierPath.lineTo(7.0f, 20.0f);
        bezierPath.close();
        bezierPath.moveTo(9.0f, 21.0f);
        bezierPath.lineTo(9.0f, 13.0f);
        bezierPath.lineTo(11.0f, 13.0f);
        bezierPath.lineTo(11.0f, 21.0f);
        bezierPath.lineTo(9.0f, 21.0f);
        bezierPath.close();
        bezierPath.moveTo(9.0f, 19.5f);
        bezierPath.cubicTo(9.0f, 19.77f, 9.22f, 20.0f, 9.5f, 20.0f);
        bezierPath.cubicTo(9.77f, 20.0f, 10.0f, 19.78f, 10.0f, 19.5f);
        bezierPath.cubicTo(10.0f, 19.23f, 9.78f, 19.0f, 9.5f, 19.0f);
        bezierPath.cubicTo(9.23f, 19.0f, 9.0f, 19.22f, 9.0f, 19.5f);
        bezierPath.close();
        bezierPath.moveTo(12.0f, 13.59f);
        bezierPath.cubicTo(12.0f, 13.59f, 12.33f, 12.8f, 12.92f, 12.36f);
        bezierPath.cubicTo(13.51f, 11.92f, 13.86f, 11.74f, 14.65f, 11.25f);
        bezierPath.cubicTo(15.68f, 10.61f, 17.04f, 9.32f, 17.46f, 8.41f);
        bezierPath.cubicTo(17.5f, 8.1f, 17.52f, 6.88f, 17.5f, 6.02f);
        bezierPath.cubicTo(18.22f, 5.89f, 19.1f, 6.35f, 19.5f, 7.08f);
        bezierPath.cubicTo(19.87f, 7.61f, 19.87f, 8.24f, 19.71f, 9.23f);
        bezierPath.cubicTo(19.55f, 9.54f, 19.35f, 10.12f, 19.33f, 10.22f);
        bezierPath.cubicTo(19.28f, 10.51f, 19.32f, 10.91f, 19.33f, 11.13f);
        bezierPath.cubicTo(19.35f, 11.61f, 19.86f, 12.03f, 20.36f, 12.03f);
        bezierPath.lineTo(22.71f, 12.03f);
        bezierPath.cubicTo(23.06f, 12.59f, 23.06f, 13.43f, 22.87f, 13.57f);
        bezierPath.cubicTo(22.5f, 13.82f, 22.37f, 14.3f, 22.57f, 14.7f);
        bezierPath.cubicTo(22.94f, 15.44f, 22.73f, 15.9f, 21.89f, 16.4f);
        bezierPath.cubicTo(21.45f, 16.66f, 21.31f, 17.22f, 21.59f, 17.65f);
        bezierPath.cubicTo(21.9f, 18.14f, 21.55f, 18.88f, 21.14f, 19.28f);
        bezierPath.cubicTo(20.78f, 19.63f, 20.62f, 19.81f, 20.73f, 20.4f);
        bezierPath.cubicTo(20.84f, 20.98f, 20.14f, 22.0f, 19.87f, 22.0f);
        bezierPath.cubicTo(13.48f, 22.0f, 13.34f, 21.97f, 12.62f, 21.64f);
        bezierPath.cubicTo(12.54f, 21.6f, 12.26f, 21.46f, 12.0f, 21.32f);
        bezierPath.lineTo(12.0f, 13.59f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(1);
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
    }

    static class CacheForEyeIcon {
        private static Paint paint = new Paint();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF ovalRect = new RectF();
        private static Path ovalPath = new Path();

        private CacheForEyeIcon() {
        }
    }

    /**
     * Like drawDownloadResource, this takes no target frame and draws in raw design units. A
     * 1-unit stroke is centered on the path, so the outline reaches 0.5 past its bounds, for
     * example x 2.31..21.66.
     */
    public static void drawEyeIcon(Canvas canvas) {
        Paint paint = CacheForEyeIcon.paint;
        RectF bezierRect = CacheForEyeIcon.bezierRect;
        bezierRect.set(2.81f, 8.41f, 21.16f, 17.54f);
        Path bezierPath = CacheForEyeIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(2.81f, 12.97f);
        bezierPath.cubicTo(3.92f, 11.84f, 7.65f, 8.41f, 11.98f, 8.41f);
        bezierPath.cubicTo(16.31f, 8.41f, 20.04f, 11.84f, 21.16f, 12.97f);
        bezierPath.cubicTo(20.04f, 14.11f, 16.31f, 17.54f, 11.98f, 17.54f);
        bezierPath.cubicTo(7.64f, 17.54f, 3.92f, 14.11f, 2.81f, 12.97f);
        bezierPath.close();
        paint.reset();
        paint.setFlags(1);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sk_baseIconColor);
        canvas.drawPath(bezierPath, paint);
        canvas.restore();
        RectF ovalRect = CacheForEyeIcon.ovalRect;
        ovalRect.set(9.2f, 10.2f, 14.8f, 15.7f);
        Path ovalPath = CacheForEyeIcon.ovalPath;
        ovalPath.reset();
        ovalPath.addOval(ovalRect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(1);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sk_baseIconColor);
        canvas.drawPath(ovalPath, paint);
        canvas.restore();
    }

    static class CacheForDownloadResource {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint();
        private static RectF oval134Rect = new RectF();
        private static Path oval134Path = new Path();
        private static RectF downloadInstallRect = new RectF();
        private static Path downloadInstallPath = new Path();

        private CacheForDownloadResource() {
        }
    }

    /**
     * Draws in raw 24-unit design coordinates with no frame or scaling, so the caller must set the
     * canvas transform. The circle is centered at (10.5, 10.5) with radius 8.5, and the arrow
     * spans x 6..15, centered on the same 10.5.
     */
    public static void drawDownloadResource(Canvas canvas) {
        Paint paint = CacheForDownloadResource.paint;
        RectF oval134Rect = CacheForDownloadResource.oval134Rect;
        oval134Rect.set(2.0f, 2.0f, 19.0f, 19.0f);
        Path oval134Path = CacheForDownloadResource.oval134Path;
        oval134Path.reset();
        oval134Path.addOval(oval134Rect, Path.Direction.CW);
        paint.reset();
        paint.setFlags(1);
        // Drop shadow. The shape is drawn offset and blurred into its own layer. The nested SRC_IN
        // layer then floods the shadow color only where that blurred shape has alpha. It runs
        // before the fill so the fill covers the unblurred part. 31 is Canvas.ALL_SAVE_FLAG.
        canvas.saveLayerAlpha(null, 255, 31);
        canvas.translate(sk_resourceIconDropShadow.dx, sk_resourceIconDropShadow.dy);
        Paint dropShadowPaint = CacheForDownloadResource.shadowPaint;
        // set() copies every field of paint, including anything left by the first shadow, so the
        // second shadow starts from the freshly reset paint rather than the earlier blur and
        // xfermode.
        dropShadowPaint.set(paint);
        sk_resourceIconDropShadow.setBlurOfPaint(dropShadowPaint);
        canvas.drawPath(oval134Path, dropShadowPaint);
        dropShadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
        canvas.saveLayer(null, dropShadowPaint, 31);
        canvas.drawColor(sk_resourceIconDropShadow.color);
        canvas.restore();
        // This restore composites the shadow layer and also undoes the translate above; without it
        // the fill below would be drawn at the shadow offset.
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sk_actionColor2);
        canvas.drawPath(oval134Path, paint);
        // Inner shadow. The shape is filled with the shadow color, then an offset, blurred copy is
        // erased from it through the DST_OUT layer. What survives is a strip along the shape's
        // edge that stays inside the shape, because the layer only ever held the shape.
        canvas.saveLayerAlpha(null, 255, 31);
        paint.reset();
        paint.setFlags(1);
        paint.setColor(sk_resourceIconInnerShadow.color);
        canvas.drawPath(oval134Path, paint);
        paint.reset();
        paint.setFlags(1);
        paint.setXfermode(GlobalCache.blendModeDestinationOut);
        canvas.saveLayer(null, paint, 31);
        canvas.translate(sk_resourceIconInnerShadow.dx, sk_resourceIconInnerShadow.dy);
        paint.reset();
        paint.setFlags(1);
        // Under DST_OUT only the source alpha matters, so the color of this paint does not affect
        // the result.
        paint.setColor(-1);
        sk_resourceIconInnerShadow.setBlurOfPaint(paint);
        canvas.drawPath(oval134Path, paint);
        // The first restore composites the erasing layer; the second composites the inner-shadow
        // layer onto the already filled circle.
        canvas.restore();
        canvas.restore();
        paint.reset();
        paint.setFlags(1);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeMiter(10.0f);
        // The outline is drawn after both shadows so it sits on top of them.
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(sk_actionDarkColor);
        canvas.drawPath(oval134Path, paint);
        canvas.restore();
        RectF downloadInstallRect = CacheForDownloadResource.downloadInstallRect;
        downloadInstallRect.set(6.0f, 6.0f, 15.0f, 15.0f);
        Path downloadInstallPath = CacheForDownloadResource.downloadInstallPath;
        downloadInstallPath.reset();
        downloadInstallPath.moveTo(6.0f, 10.0f);
        downloadInstallPath.lineTo(9.0f, 10.0f);
        downloadInstallPath.lineTo(9.0f, 6.0f);
        downloadInstallPath.lineTo(12.0f, 6.0f);
        downloadInstallPath.lineTo(12.0f, 10.0f);
        downloadInstallPath.lineTo(15.0f, 10.0f);
        downloadInstallPath.lineTo(10.69f, 15.0f);
        downloadInstallPath.lineTo(6.0f, 10.0f);
        downloadInstallPath.close();
        paint.reset();
        paint.setFlags(1);
        downloadInstallPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.saveLayerAlpha(null, 255, 31);
        canvas.translate(sk_baseIconShadow.dx, sk_baseIconShadow.dy);
        // This is the same shadowPaint object used for the circle's shadow; it is overwritten
        // here, not duplicated.
        Paint dropShadowPaint2 = CacheForDownloadResource.shadowPaint;
        dropShadowPaint2.set(paint);
        sk_baseIconShadow.setBlurOfPaint(dropShadowPaint2);
        canvas.drawPath(downloadInstallPath, dropShadowPaint2);
        dropShadowPaint2.setXfermode(GlobalCache.blendModeSourceIn);
        canvas.saveLayer(null, dropShadowPaint2, 31);
        canvas.drawColor(sk_baseIconShadow.color);
        canvas.restore();
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sk_glyphAccentColor);
        canvas.drawPath(downloadInstallPath, paint);
    }

}
