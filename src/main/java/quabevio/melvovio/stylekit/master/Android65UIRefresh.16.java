package quabevio.melvovio.stylekit.master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class Android65UIRefresh {
    /**
     * Passed to resizingBehaviorApply to fit each icon's fixed design frame into the caller's
     * target frame.
     */
    public enum ResizingBehavior {
        AspectFit,
        AspectFill,
        Stretch,
        Center,
    }

    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;

    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(sk_iconShadowColor, 0.0f, -0.5f, 0.5f);

    public static void drawLgDailyReadingIcon(Canvas canvas, Context context, String dateString, boolean isButtonTapped) {
        // The default frame equals the 70x70 design frame, so the scale is 1. The date string
        // becomes the label text.
        drawLgDailyReadingIcon(canvas, context, new RectF(0f, 0f, 70f, 70f), ResizingBehavior.AspectFit, dateString, isButtonTapped);
    }

    //// Cache

    static class GlobalCache {
        /**
         * Shared, immutable blend modes. DST_OUT is what cuts the inner shadow out of the
         * silhouette.
         */
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache() {}
    }

    /**
     * Objects shared by every call to drawLgDailyReadingIcon. Each call resets or overwrites them
     * before use, so no state carries over between calls.
     */
    static class CacheForLgDailyReadingIcon {
        private static Paint paint = new Paint();
        /**
         * The design space of the icon; all path and label coordinates below are in these 70x70
         * units.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 70f, 70f);
        private static RectF resizedFrame = new RectF();
        private static RectF labelRect = new RectF();
        private static TextPaint labelTextPaint = new TextPaint();
        private static PaintCodeStaticLayout labelStaticLayout = new PaintCodeStaticLayout();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForLgDailyReadingIcon() {}
    }

    public static void drawLgDailyReadingIcon(
            Canvas canvas,
            Context context,
            RectF targetFrame,
            ResizingBehavior resizing,
            String labelText,
            boolean isButtonTapped
    ) {
        Paint paint = CacheForLgDailyReadingIcon.paint;
        RectF resizedFrame = CacheForLgDailyReadingIcon.resizedFrame;
        RectF originalFrame = CacheForLgDailyReadingIcon.originalFrame;
        RectF labelRect = CacheForLgDailyReadingIcon.labelRect;
        TextPaint labelTextPaint = CacheForLgDailyReadingIcon.labelTextPaint;

        // Both colours are plain static ints and are 0, fully transparent, until assigned. Until
        // then nothing visible is drawn.
        int baseIconColor = isButtonTapped ? sk_baseIconColorTapped : sk_baseIconColor;
        // Paired with the final restore, which undoes the translate and scale so the caller's
        // canvas is left unchanged.
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrameResult = resizedFrame;
        // The frame is mapped into the target, then translate and scale let the fixed 70-unit
        // coordinates draw at any size. For example, a 140x140 target with AspectFit scales by 140
        // / 70 = 2.
        resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrameResult);
        canvas.translate(resizedFrameResult.left, resizedFrameResult.top);
        canvas.scale(resizedFrameResult.width() / originalFrame.width(), resizedFrameResult.height() / originalFrame.height());

        //// Label drawn
        labelRect.set(6, 22, 64, 57);
        // The text paint is shared across calls, so prior colour, typeface and size are cleared
        // first.
        labelTextPaint.reset();
        labelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setColor(baseIconColor);
        // The font file must be present in the app's assets for this call to succeed.
        labelTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/SourceSansPro-Bold.ttf"));
        labelTextPaint.setTextSize(37f);

        // The width is truncated to int, giving 58 for 6..64. Text wraps within that width,
        // centred.
        StaticLayout labelStaticLayout = CacheForLgDailyReadingIcon.labelStaticLayout.get((int)labelRect.width(), Layout.Alignment.ALIGN_CENTER, labelText, labelTextPaint);
        canvas.save();
        canvas.clipRect(labelRect);
        // Centres the layout vertically in the 35-unit-tall label area. For example, a layout 25
        // high is drawn from y = 22 + (35 - 25) / 2 = 27. Anything taller overflows, and the clip
        // above trims it to the rect.
        canvas.translate(labelRect.left, labelRect.top + (labelRect.height() - labelStaticLayout.getHeight()) / 2f);
        labelStaticLayout.draw(canvas);
        canvas.restore();

        //// bezier 3 Drawing
        RectF bezier3Rect = CacheForLgDailyReadingIcon.bezier3Rect;
        bezier3Rect.set(2, 1, 68, 68);
        Path bezier3Path = CacheForLgDailyReadingIcon.bezier3Path;
        // The path is rebuilt on every call. Without the reset, subpaths from earlier calls would
        // accumulate.
        bezier3Path.reset();
        bezier3Path.moveTo(60, 4);
        bezier3Path.lineTo(66.37f, 4);
        bezier3Path.cubicTo(67.26f, 4f, 68, 4.9f, 68, 5.77f);
        bezier3Path.lineTo(68, 66.42f);
        bezier3Path.cubicTo(68, 67.28f, 67.27f, 68f, 66.37f, 68f);
        bezier3Path.lineTo(3.63f, 68f);
        bezier3Path.cubicTo(2.74f, 68f, 2f, 67.29f, 2f, 66.42f);
        bezier3Path.lineTo(2f, 5.77f);
        bezier3Path.cubicTo(2f, 4.91f, 2.73f, 4f, 3.63f, 4f);
        bezier3Path.lineTo(10f, 4);
        bezier3Path.lineTo(10f, 7.5f);
        bezier3Path.cubicTo(10, 9.28f, 10.63f, 10f, 12.5f, 10f);
        bezier3Path.lineTo(18.5f, 10f);
        bezier3Path.cubicTo(20.34f, 10f, 21f, 9.31f, 21f, 7.5f);
        bezier3Path.lineTo(21, 4f);
        bezier3Path.lineTo(49, 4);
        bezier3Path.lineTo(49, 7.5f);
        bezier3Path.cubicTo(49, 9.28f, 49.63f, 10f, 51.5f, 10f);
        bezier3Path.lineTo(57.5f, 10f);
        bezier3Path.cubicTo(59.34f, 10f, 60, 9.31f, 60, 7.5f);
        bezier3Path.lineTo(60, 4);
        bezier3Path.close();
        // This window and the bar below wind counter-clockwise on screen, opposite to the outer
        // outline. Under the default non-zero fill they become holes. Reversing their point order
        // would fill them solid and hide the label.
        bezier3Path.moveTo(6, 19);
        bezier3Path.lineTo(6, 61);
        bezier3Path.lineTo(64, 61);
        bezier3Path.lineTo(64, 19);
        bezier3Path.lineTo(6, 19);
        bezier3Path.close();
        bezier3Path.moveTo(6, 14);
        bezier3Path.lineTo(6, 17);
        bezier3Path.lineTo(64, 17);
        bezier3Path.lineTo(64, 14);
        bezier3Path.lineTo(6, 14);
        bezier3Path.close();
        // The two rings wind the same way as the outline and sit inside its notches, so they fill
        // on their own. The notch spans x 10 to 21 and y down to 10; the ring spans x 12 to 19 and
        // y down to 8. That leaves a 2-unit gap on each side and below.
        bezier3Path.moveTo(15.5f, 1);
        bezier3Path.cubicTo(17.34f, 1f, 19f, 2.43f, 19f, 4.19f);
        bezier3Path.lineTo(19f, 6.5f);
        bezier3Path.cubicTo(19f, 7.43f, 18.42f, 8f, 17.5f, 8f);
        bezier3Path.lineTo(13.57f, 8f);
        bezier3Path.cubicTo(12.61f, 8f, 12f, 7.39f, 12f, 6.5f);
        bezier3Path.lineTo(12, 4.19f);
        bezier3Path.cubicTo(12f, 2.42f, 13.68f, 1f, 15.5f, 1f);
        bezier3Path.close();
        bezier3Path.moveTo(54.5f, 1);
        bezier3Path.cubicTo(56.34f, 1f, 58f, 2.43f, 58f, 4.19f);
        bezier3Path.lineTo(58f, 6.5f);
        bezier3Path.cubicTo(58f, 7.43f, 57.42f, 8f, 56.5f, 8f);
        bezier3Path.lineTo(52.57f, 8f);
        bezier3Path.cubicTo(51.61f, 8f, 51f, 7.39f, 51f, 6.5f);
        bezier3Path.lineTo(51, 4.19f);
        bezier3Path.cubicTo(51f, 2.42f, 52.68f, 1f, 54.5f, 1f);
        bezier3Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseIconColor);
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();
    }

    public static void drawDailyReadingPlaceholderImageTiny(Canvas canvas, boolean isButtonTapped) {
        // The default frame equals the 58x58 design frame of this icon, so the scale is 1.
        drawDailyReadingPlaceholderImageTiny(canvas, new RectF(0f, 0f, 58f, 58f), ResizingBehavior.AspectFit, isButtonTapped);
    }

    public static void drawDailyReadingPlaceholderImageTiny(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean isButtonTapped) {
        Paint paint = CacheForDailyReadingPlaceholderImageTiny.paint;
        RectF resizedFrame = CacheForDailyReadingPlaceholderImageTiny.resizedFrame;
        RectF originalFrame = CacheForDailyReadingPlaceholderImageTiny.originalFrame;
        int baseIconColor = isButtonTapped ? sk_baseIconColorTapped : sk_baseIconColor;

        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrameResult = resizedFrame;
        resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrameResult);
        canvas.translate(resizedFrameResult.left, resizedFrameResult.top);
        canvas.scale(resizedFrameResult.width() / originalFrame.width(), resizedFrameResult.height() / originalFrame.height());

        //// bezier 3 Drawing
        RectF bezier3Rect = CacheForDailyReadingPlaceholderImageTiny.bezier3Rect;
        bezier3Rect.set(2, 2, 56, 56);
        Path bezier3Path = CacheForDailyReadingPlaceholderImageTiny.bezier3Path;
        // Cleared for the same reason as above: the cached path would otherwise keep the previous
        // call's subpaths.
        bezier3Path.reset();
        bezier3Path.moveTo(29.87f, 8.11f);
        bezier3Path.cubicTo(29.6f, 8.19f, 29.3f, 8.23f, 29f, 8.23f);
        bezier3Path.cubicTo(28.7f, 8.23f, 28.4f, 8.19f, 28.13f, 8.11f);
        bezier3Path.cubicTo(25.74f, 9.9f, 20.98f, 13.47f, 17.44f, 16.12f);
        bezier3Path.cubicTo(17.25f, 16.27f, 17.06f, 16.4f, 16.88f, 16.54f);
        bezier3Path.cubicTo(16.93f, 16.54f, 17.19f, 16.54f, 17.44f, 16.54f);
        bezier3Path.cubicTo(22.41f, 16.54f, 41.12f, 16.54f, 41.12f, 16.54f);
        bezier3Path.cubicTo(37.53f, 13.85f, 32.39f, 9.99f, 29.87f, 8.11f);
        bezier3Path.close();
        bezier3Path.moveTo(20.12f, 22.77f);
        bezier3Path.cubicTo(20.12f, 22.77f, 19.68f, 22.77f, 19.68f, 22.77f);
        bezier3Path.cubicTo(18.84f, 22.99f, 17.64f, 23.3f, 16.47f, 23.61f);
        bezier3Path.cubicTo(16.36f, 23.32f, 16.23f, 23.04f, 16.08f, 22.77f);
        bezier3Path.lineTo(20.12f, 22.77f);
        bezier3Path.lineTo(20.12f, 22.77f);
        bezier3Path.close();
        bezier3Path.moveTo(48.98f, 22.77f);
        bezier3Path.cubicTo(49.2f, 22.77f, 49.32f, 22.77f, 49.42f, 22.8f);
        bezier3Path.cubicTo(49.58f, 22.86f, 49.68f, 22.96f, 49.73f, 23.1f);
        bezier3Path.cubicTo(49.77f, 23.22f, 49.77f, 23.33f, 49.77f, 23.56f);
        bezier3Path.lineTo(49.77f, 48.98f);
        bezier3Path.cubicTo(49.77f, 49.2f, 49.77f, 49.32f, 49.74f, 49.42f);
        bezier3Path.cubicTo(49.68f, 49.58f, 49.58f, 49.68f, 49.44f, 49.73f);
        bezier3Path.cubicTo(49.32f, 49.77f, 49.2f, 49.77f, 48.98f, 49.77f);
        bezier3Path.lineTo(9.02f, 49.77f);
        bezier3Path.cubicTo(8.8f, 49.77f, 8.68f, 49.77f, 8.58f, 49.74f);
        bezier3Path.cubicTo(8.42f, 49.68f, 8.32f, 49.58f, 8.27f, 49.44f);
        bezier3Path.cubicTo(8.23f, 49.32f, 8.23f, 49.2f, 8.23f, 48.98f);
        bezier3Path.cubicTo(8.23f, 48.98f, 8.23f, 42.18f, 8.23f, 35.62f);
        bezier3Path.cubicTo(8.23f, 35.12f, 8.23f, 34.62f, 8.23f, 34.12f);
        bezier3Path.cubicTo(8.23f, 33.03f, 8.23f, 31.97f, 8.23f, 30.95f);
        bezier3Path.cubicTo(8.46f, 31.09f, 8.71f, 31.22f, 8.96f, 31.32f);
        bezier3Path.cubicTo(8.73f, 32.22f, 8.48f, 33.18f, 8.23f, 34.12f);
        bezier3Path.cubicTo(8.23f, 34.61f, 8.23f, 35.11f, 8.23f, 35.62f);
        bezier3Path.lineTo(9.7f, 31.58f);
        bezier3Path.cubicTo(10.06f, 31.67f, 10.42f, 31.73f, 10.79f, 31.75f);
        bezier3Path.cubicTo(10.95f, 34.04f, 11.1f, 36.44f, 11.1f, 36.44f);
        bezier3Path.cubicTo(11.1f, 36.44f, 11.26f, 34.04f, 11.42f, 31.75f);
        bezier3Path.cubicTo(11.79f, 31.73f, 12.15f, 31.67f, 12.51f, 31.58f);
        bezier3Path.cubicTo(13.74f, 34.97f, 15.35f, 39.38f, 15.35f, 39.38f);
        bezier3Path.cubicTo(15.35f, 39.38f, 14.16f, 34.83f, 13.25f, 31.32f);
        bezier3Path.cubicTo(13.59f, 31.18f, 13.92f, 31f, 14.23f, 30.79f);
        bezier3Path.cubicTo(15.64f, 32.55f, 17.12f, 34.4f, 17.12f, 34.4f);
        bezier3Path.cubicTo(17.12f, 34.4f, 15.9f, 32.36f, 14.73f, 30.41f);
        bezier3Path.cubicTo(15.02f, 30.17f, 15.28f, 29.9f, 15.51f, 29.61f);
        bezier3Path.cubicTo(18.43f, 31.6f, 22.22f, 34.18f, 22.22f, 34.18f);
        bezier3Path.cubicTo(22.22f, 34.18f, 18.69f, 31.22f, 15.97f, 28.95f);
        bezier3Path.cubicTo(16.17f, 28.63f, 16.33f, 28.28f, 16.47f, 27.92f);
        bezier3Path.cubicTo(18.61f, 28.48f, 20.84f, 29.06f, 20.84f, 29.06f);
        bezier3Path.cubicTo(20.84f, 29.06f, 18.7f, 28.16f, 16.66f, 27.31f);
        bezier3Path.cubicTo(16.75f, 26.94f, 16.81f, 26.56f, 16.84f, 26.17f);
        bezier3Path.cubicTo(20.32f, 25.99f, 24.85f, 25.76f, 24.85f, 25.76f);
        bezier3Path.cubicTo(24.85f, 25.76f, 20.32f, 25.53f, 16.84f, 25.36f);
        bezier3Path.cubicTo(16.81f, 24.97f, 16.75f, 24.59f, 16.66f, 24.22f);
        bezier3Path.cubicTo(17.67f, 23.8f, 18.69f, 23.37f, 19.75f, 22.93f);
        bezier3Path.cubicTo(23.53f, 22.91f, 48.98f, 22.77f, 48.98f, 22.77f);
        bezier3Path.close();
        bezier3Path.moveTo(33.16f, 31.08f);
        bezier3Path.cubicTo(33.15f, 31.08f, 37.31f, 35.23f, 37.31f, 35.23f);
        bezier3Path.lineTo(33.15f, 34.19f);
        bezier3Path.lineTo(29f, 37.31f);
        bezier3Path.cubicTo(29f, 37.31f, 32.56f, 31.97f, 33.09f, 31.17f);
        bezier3Path.lineTo(33.16f, 31.08f);
        bezier3Path.close();
        bezier3Path.moveTo(33.15f, 29f);
        bezier3Path.cubicTo(33.15f, 29f, 32.76f, 29.49f, 32.14f, 30.26f);
        bezier3Path.cubicTo(29.93f, 33.03f, 24.85f, 39.38f, 24.85f, 39.38f);
        bezier3Path.lineTo(20.69f, 35.23f);
        bezier3Path.lineTo(10.31f, 47.69f);
        bezier3Path.lineTo(47.69f, 47.69f);
        bezier3Path.lineTo(45.62f, 39.38f);
        bezier3Path.lineTo(39.38f, 35.23f);
        bezier3Path.lineTo(33.15f, 29f);
        bezier3Path.close();
        bezier3Path.moveTo(20.69f, 37.31f);
        bezier3Path.cubicTo(20.69f, 37.31f, 24.85f, 41.46f, 24.85f, 41.46f);
        bezier3Path.lineTo(20.69f, 39.38f);
        bezier3Path.lineTo(16.54f, 43.54f);
        bezier3Path.lineTo(20.69f, 37.31f);
        bezier3Path.close();
        bezier3Path.moveTo(50.26f, 20.69f);
        bezier3Path.lineTo(7.74f, 20.69f);
        bezier3Path.cubicTo(7.28f, 20.69f, 7.06f, 20.69f, 6.81f, 20.77f);
        bezier3Path.cubicTo(6.54f, 20.87f, 6.33f, 21.08f, 6.23f, 21.35f);
        bezier3Path.cubicTo(6.15f, 21.59f, 6.15f, 21.82f, 6.15f, 22.28f);
        bezier3Path.lineTo(6.15f, 50.26f);
        bezier3Path.cubicTo(6.15f, 50.72f, 6.15f, 50.94f, 6.23f, 51.19f);
        bezier3Path.cubicTo(6.33f, 51.46f, 6.54f, 51.67f, 6.81f, 51.77f);
        bezier3Path.cubicTo(7.06f, 51.85f, 7.28f, 51.85f, 7.74f, 51.85f);
        bezier3Path.lineTo(50.26f, 51.85f);
        bezier3Path.cubicTo(50.72f, 51.85f, 50.94f, 51.85f, 51.19f, 51.77f);
        bezier3Path.cubicTo(51.46f, 51.67f, 51.67f, 51.46f, 51.77f, 51.19f);
        bezier3Path.cubicTo(51.85f, 50.94f, 51.85f, 50.72f, 51.85f, 50.26f);
        bezier3Path.lineTo(51.85f, 22.28f);
        bezier3Path.cubicTo(51.85f, 21.82f, 51.85f, 21.59f, 51.77f, 21.35f);
        bezier3Path.cubicTo(51.67f, 21.08f, 51.46f, 20.87f, 51.19f, 20.77f);
        bezier3Path.cubicTo(50.94f, 20.69f, 50.72f, 20.69f, 50.26f, 20.69f);
        bezier3Path.close();
        bezier3Path.moveTo(32.12f, 5.12f);
        bezier3Path.cubicTo(32.12f, 5.74f, 31.93f, 6.33f, 31.61f, 6.81f);
        bezier3Path.cubicTo(34.92f, 9.3f, 41.5f, 14.23f, 44.58f, 16.54f);
        bezier3Path.lineTo(53.92f, 16.54f);
        bezier3Path.cubicTo(55.06f, 16.54f, 56f, 17.47f, 56f, 18.62f);
        bezier3Path.lineTo(56f, 53.92f);
        bezier3Path.cubicTo(56f, 55.06f, 55.07f, 56f, 53.92f, 56f);
        bezier3Path.lineTo(4.08f, 56f);
        bezier3Path.cubicTo(2.94f, 56f, 2f, 55.07f, 2f, 53.92f);
        bezier3Path.lineTo(2f, 18.62f);
        bezier3Path.cubicTo(2f, 17.48f, 2.93f, 16.54f, 4.08f, 16.54f);
        bezier3Path.lineTo(13.42f, 16.54f);
        bezier3Path.cubicTo(14.11f, 16.03f, 14.96f, 15.38f, 15.92f, 14.67f);
        bezier3Path.cubicTo(19.26f, 12.16f, 23.82f, 8.74f, 26.39f, 6.81f);
        bezier3Path.cubicTo(26.27f, 6.64f, 26.18f, 6.45f, 26.1f, 6.25f);
        bezier3Path.cubicTo(25.96f, 5.9f, 25.88f, 5.52f, 25.88f, 5.12f);
        bezier3Path.cubicTo(25.88f, 3.39f, 27.28f, 2f, 29f, 2f);
        bezier3Path.cubicTo(30.72f, 2f, 32.12f, 3.39f, 32.12f, 5.12f);
        bezier3Path.close();
        // This paint later gets DST_OUT and a blur in this method. The resets before each use keep
        // those settings from leaking into the next fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(baseIconColor);
        canvas.drawPath(bezier3Path, paint);

        // inner shadow
        {
            // Inner shadow: the silhouette is painted in the shadow colour on its own layer, then
            // a blurred copy moved by the shadow offset is cut out of it. Only the rim the moved
            // copy leaves uncovered survives, and it is composited over the filled icon.
            canvas.saveLayerAlpha(null, 255, 31);

            // draw silhouette
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(bezier3Path, paint);

            // clipping from silhouette in shape
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(GlobalCache.blendModeDestinationOut);
            // This layer is composited back with DST_OUT at its restore. Wherever the layer has
            // alpha, the silhouette on the outer layer is erased.
            canvas.saveLayer(null, paint, 31);
            {
                // This offset lives inside the inner layer and is undone by the matching restore.
                // The silhouette and the outer layer are not shifted.
                canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

                // draw shadow
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // Opaque white. DST_OUT uses only the source alpha, so the colour itself has no
                // effect.
                paint.setColor(-1);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(bezier3Path, paint);
            }
            // The inner restore must come first: it applies the cut-out. The outer restore then
            // blends the remaining rim onto the canvas.
            canvas.restore();

            canvas.restore();
        }

        canvas.restore();
    }

    public static void drawDailyReadingPlaceholderImageSmall(Canvas canvas, boolean isButtonTapped) {
        // Draws into a 180x120 frame with AspectFit.
        drawDailyReadingPlaceholderImageSmall(canvas, new RectF(0f, 0f, 180f, 120f), ResizingBehavior.AspectFit, isButtonTapped);
    }

    //// Cache

    static class CacheForDailyReadingPlaceholderImageTiny {
        private static Paint paint = new Paint();
        /**
         * Design space of the tiny placeholder. The path coordinates below span 2..56 inside it.
         */
        private static RectF originalFrame = new RectF(0f, 0f, 58f, 58f);
        private static RectF resizedFrame = new RectF();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();

        private CacheForDailyReadingPlaceholderImageTiny() {}
    }
}
