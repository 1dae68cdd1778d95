package quabevio.melvovio.stylekit.master;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class Android65UIRefresh
{
    /**
     * Plain int fields start at 0, which is a fully transparent color, so these three must be
     * assigned before any icon is drawn or the icon fills are invisible.
     */
    public static int sk_baseIconColor;
    public static int sk_baseIconColorTapped;
    public static int sk_baseIconColorActive;
    /**
     * Built once when the class loads. The int values are copied into the new array, so
     * reassigning the alpha fields later does not change this gradient.
     */
    public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(new int[]{Android65UIRefresh.sk_iconGradientAlpha_07,
            Android65UIRefresh.sk_iconGradientAlpha_0}, new float[]{0.0F, 1.0F});
    /**
     * Also built once at class load. The shadow color is passed by value, so changing
     * sk_iconShadowColor afterwards has no effect here.
     */
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(Android65UIRefresh.sk_iconShadowColor, 0.0F,
            -0.5F, 0.5F);

    //region Cache

    static class CacheForSearchIconTabBar
    {
        /**
         * Paint, rects and paths are static and shared by every call, so no per-draw allocation is
         * needed. Each path is reset before it is rebuilt. Two draws of the same icon must not
         * overlap, for example from two threads, or they overwrite each other's path and paint.
         */
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier3Rect = new RectF();
        private static Path bezier3Path = new Path();
        private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

        private CacheForSearchIconTabBar()
        {
        }
    }

    static class CacheForUpdatesIconTabBar
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForUpdatesIconTabBar()
        {
        }
    }

    static class CacheForDownloadsIconTabBar
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF rectangleRect = new RectF();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForDownloadsIconTabBar()
        {
        }
    }

    static class CacheForMoreIcon
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame = new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForMoreIcon()
        {
        }
    }

    /**
     * Passed to resizingBehaviorApply to choose how the 24x24 design frame is mapped onto the
     * target frame.
     */
    public enum ResizingBehavior
    {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    static class GlobalCache
    {
        /**
         * Only the DST_OUT mode is used by the inner shadows below.
         */
        static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        private GlobalCache()
        {
        }
    }

    /**
     * Draws a magnifier ring with a gradient highlight crescent inside the lens. The active flag
     * picks sk_baseIconColorActive for the ring.
     */
    public static void drawSearchIconTabBar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForSearchIconTabBar.paint;
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;

        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForSearchIconTabBar.resizedFrame;
        // Fills resizedFrame, which the translate and scale below then read.
        resizingBehaviorApply(resizing, CacheForSearchIconTabBar.originalFrame, targetFrame, resizedFrame);
        // Translate runs before scale so the offset is in target pixels and is not scaled again.
        // For a 48x48 resized frame the scale is 48 / 24 = 2, so one design unit becomes 2 pixels.
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Group 2
        {
            //// Bezier Drawing
            RectF bezierRect = CacheForSearchIconTabBar.bezierRect;
            bezierRect.set(3F, 4F, 20.98F, 21.98F);
            Path bezierPath = CacheForSearchIconTabBar.bezierPath;
            bezierPath.reset();
            bezierPath.moveTo(15.57F, 15.24F);
            bezierPath.lineTo(20.68F, 20.43F);
            bezierPath.cubicTo(21.08F, 20.83F, 21.07F, 21.46F, 20.68F, 21.86F);
            bezierPath.lineTo(20.86F, 21.68F);
            bezierPath.cubicTo(20.47F, 22.08F, 19.84F, 22.08F, 19.46F, 21.69F);
            bezierPath.lineTo(14.34F, 16.49F);
            bezierPath.cubicTo(13.15F, 17.44F, 11.64F, 18F, 10F, 18F);
            bezierPath.cubicTo(6.13F, 18F, 3F, 14.87F, 3F, 11F);
            bezierPath.cubicTo(3F, 7.13F, 6.13F, 4F, 10F, 4F);
            bezierPath.cubicTo(13.87F, 4F, 17F, 7.13F, 17F, 11F);
            bezierPath.cubicTo(17F, 12.6F, 16.47F, 14.07F, 15.57F, 15.24F);
            bezierPath.close();
            bezierPath.moveTo(10F, 5.5F);
            bezierPath.cubicTo(6.96F, 5.5F, 4.5F, 7.96F, 4.5F, 11F);
            bezierPath.cubicTo(4.5F, 14.04F, 6.96F, 16.5F, 10F, 16.5F);
            bezierPath.cubicTo(13.04F, 16.5F, 15.5F, 14.04F, 15.5F, 11F);
            bezierPath.cubicTo(15.5F, 7.96F, 13.04F, 5.5F, 10F, 5.5F);
            bezierPath.close();
            // The shared paint is reset before every shape. Without this, the gradient shader set
            // for Bezier 3 would carry over into the next call's ring fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Outer circle radius 7 and inner circle radius 5.5, both centered at (10, 11).
            // Even-odd leaves the inner disk empty, giving a ring 1.5 units thick.
            bezierPath.setFillType(Path.FillType.EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);
            canvas.drawPath(bezierPath, paint);

            //// Bezier 3 Drawing
            RectF bezier3Rect = CacheForSearchIconTabBar.bezier3Rect;
            bezier3Rect.set(4.5F, 5.5F, 15.5F, 16.5F);
            Path bezier3Path = CacheForSearchIconTabBar.bezier3Path;
            bezier3Path.reset();
            // Crescent inside the lens, between the inner circle and a smaller circle of radius
            // 4.5 centered at (11, 12).
            bezier3Path.moveTo(15.48F, 11.53F);
            bezier3Path.cubicTo(15.49F, 11.35F, 15.5F, 11.18F, 15.5F, 11F);
            bezier3Path.cubicTo(15.5F, 7.96F, 13.04F, 5.5F, 10F, 5.5F);
            bezier3Path.cubicTo(6.96F, 5.5F, 4.5F, 7.96F, 4.5F, 11F);
            bezier3Path.cubicTo(4.5F, 14.04F, 6.96F, 16.5F, 10F, 16.5F);
            bezier3Path.cubicTo(10.18F, 16.5F, 10.35F, 16.49F, 10.53F, 16.48F);
            bezier3Path.cubicTo(8.26F, 16.24F, 6.5F, 14.32F, 6.5F, 12F);
            bezier3Path.cubicTo(6.5F, 9.51F, 8.51F, 7.5F, 11F, 7.5F);
            bezier3Path.cubicTo(13.32F, 7.5F, 15.24F, 9.26F, 15.48F, 11.53F);
            bezier3Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            bezier3Path.setFillType(Path.FillType.EVEN_ODD);
            paint.setStyle(Paint.Style.FILL);
            // Vertical gradient with x fixed at 10. The first stop sits at y 5.5, the top of the
            // inner circle, and the last at y 11, its center.
            paint.setShader(CacheForSearchIconTabBar.bezier3PathGradient.get(sk_iconGradient, 10F, 5.5F, 10F, 11F));
            canvas.drawPath(bezier3Path, paint);
        }

        //// Cleanup
        canvas.restore();
    }

    public static void drawUpdatesIconTabBar(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        // Convenience overload that draws at the origin at design size, which gives a scale of 1.
        // It allocates a new RectF on every call.
        drawUpdatesIconTabBar(canvas, frame, ResizingBehavior.AspectFit, active);
    }

    public static void drawUpdatesIconTabBar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForUpdatesIconTabBar.paint;
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;


        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForUpdatesIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForUpdatesIconTabBar.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Group
        {
            //// Rectangle Drawing
            RectF rectangleRect = CacheForUpdatesIconTabBar.rectangleRect;
            rectangleRect.set(0, 0, 24, 24);


            //// Bezier Drawing
            RectF bezierRect = CacheForUpdatesIconTabBar.bezierRect;
            bezierRect.set(2F, 6F, 22F, 18F);
            Path bezierPath = CacheForUpdatesIconTabBar.bezierPath;
            bezierPath.reset();
            // Cloud outline. It detours up through an arrow, with its tip at (12, 11) and a shaft
            // from x 11 to 13, so the arrow shows as a gap cut into the cloud.
            bezierPath.moveTo(19.6F, 11.21F);
            bezierPath.cubicTo(19.6F, 11.29F, 19.6F, 11.38F, 19.58F, 11.45F);
            bezierPath.cubicTo(21.02F, 11.98F, 22F, 13.17F, 22F, 14.6F);
            bezierPath.cubicTo(22F, 16.46F, 20.25F, 18F, 18.06F, 18F);
            bezierPath.lineTo(13F, 18F);
            bezierPath.cubicTo(13F, 17.09F, 13F, 16F, 13F, 15F);
            bezierPath.lineTo(16F, 15F);
            bezierPath.lineTo(12F, 11F);
            bezierPath.cubicTo(12F, 11F, 11.39F, 11.61F, 10.64F, 12.36F);
            bezierPath.cubicTo(9.49F, 13.51F, 8.02F, 14.98F, 8F, 15F);
            bezierPath.lineTo(11F, 15F);
            bezierPath.cubicTo(11F, 16F, 11F, 17.09F, 11F, 18F);
            bezierPath.lineTo(5.96F, 18F);
            bezierPath.cubicTo(3.78F, 17.98F, 2F, 16.47F, 2F, 14.63F);
            bezierPath.cubicTo(2F, 13.4F, 2.72F, 12.33F, 3.8F, 11.68F);
            bezierPath.cubicTo(3.86F, 11.65F, 3.91F, 11.62F, 3.97F, 11.59F);
            bezierPath.cubicTo(3.89F, 11.35F, 3.85F, 11.13F, 3.85F, 10.87F);
            bezierPath.cubicTo(3.85F, 9.55F, 5.07F, 8.48F, 6.61F, 8.48F);
            bezierPath.cubicTo(7.24F, 8.48F, 7.81F, 8.67F, 8.26F, 8.98F);
            bezierPath.cubicTo(9.23F, 7.22F, 11.26F, 6F, 13.65F, 6F);
            bezierPath.cubicTo(16.94F, 6F, 19.6F, 8.33F, 19.6F, 11.21F);
            bezierPath.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);
            canvas.drawPath(bezierPath, paint);

            //// Bezier Inner Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            //// Bezier Inner Shadow Begin Group
            paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(bezierPath, paint);

            //// Bezier Inner Shadow End Group
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(GlobalCache.blendModeDestinationOut);
                // What is drawn inside this layer is composited with DST_OUT when it is restored.
                // That removes shadow wherever the shifted, blurred copy covers it, leaving a rim
                // along the path edge.
                canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            {
                // The offset applies only inside this layer and is undone by the restore that
                // closes it.
                canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // DST_OUT uses only the source alpha, so the color is irrelevant as long as it is
                // opaque.
                paint.setColor(0xFFFFFFFF);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(bezierPath, paint);
            }
                // Closes the DST_OUT layer. This must come before the outer restore, or the erase
                // would hit the icon fill as well.
                canvas.restore();

            // Composites the remaining shadow rim over the icon. Three restores in total balance
            // the initial save and the two layers.
            canvas.restore();
        }

        //// Cleanup
        canvas.restore();
    }

    public static void drawDownloadsIconTabBar(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        drawDownloadsIconTabBar(canvas, frame, ResizingBehavior.AspectFit, active);
    }

    public static void drawDownloadsIconTabBar(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForDownloadsIconTabBar.paint;
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;

        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForDownloadsIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForDownloadsIconTabBar.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Group 2
        {
            //// Rectangle Drawing
            RectF rectangleRect = CacheForDownloadsIconTabBar.rectangleRect;
            rectangleRect.set(0, 0, 24, 24);


            //// Bezier 2 Drawing
            RectF bezier2Rect = CacheForDownloadsIconTabBar.bezier2Rect;
            bezier2Rect.set(2F, 6F, 22F, 19F);
            Path bezier2Path = CacheForDownloadsIconTabBar.bezier2Path;
            bezier2Path.reset();
            // Thin bar from y 15.62 to 16.38, between x 8.54 and 15.46, under the arrow tip.
            bezier2Path.moveTo(15.46F, 15.62F);
            bezier2Path.cubicTo(15.46F, 15.62F, 15.46F, 16.38F, 15.46F, 16.38F);
            bezier2Path.lineTo(8.54F, 16.38F);
            bezier2Path.lineTo(8.54F, 15.62F);
            bezier2Path.lineTo(15.46F, 15.62F);
            bezier2Path.lineTo(15.46F, 15.62F);
            bezier2Path.close();
            // Tray outline with rounded corners. It is walked as one contour that runs inward at x
            // 10 and x 14, leaving an opening at the top for the arrow.
            bezier2Path.moveTo(21.27F, 8F);
            bezier2Path.cubicTo(21.65F, 8F, 22F, 8.35F, 22F, 8.77F);
            bezier2Path.lineTo(22F, 18.23F);
            bezier2Path.cubicTo(22F, 18.65F, 21.65F, 19F, 21.23F, 19F);
            bezier2Path.lineTo(2.77F, 19F);
            bezier2Path.cubicTo(2.35F, 19F, 2F, 18.65F, 2F, 18.23F);
            bezier2Path.lineTo(2F, 8.77F);
            bezier2Path.cubicTo(2F, 8.35F, 2.35F, 8F, 2.77F, 8F);
            bezier2Path.lineTo(10F, 8F);
            bezier2Path.cubicTo(10F, 8.49F, 10F, 9.03F, 10F, 9.54F);
            bezier2Path.lineTo(4.13F, 9.54F);
            bezier2Path.cubicTo(3.96F, 9.54F, 3.87F, 9.54F, 3.78F, 9.57F);
            bezier2Path.cubicTo(3.68F, 9.6F, 3.6F, 9.68F, 3.57F, 9.78F);
            bezier2Path.cubicTo(3.54F, 9.87F, 3.54F, 9.96F, 3.54F, 10.13F);
            bezier2Path.lineTo(3.54F, 16.87F);
            bezier2Path.cubicTo(3.54F, 17.04F, 3.54F, 17.13F, 3.57F, 17.22F);
            bezier2Path.cubicTo(3.6F, 17.32F, 3.68F, 17.4F, 3.78F, 17.43F);
            bezier2Path.cubicTo(3.87F, 17.46F, 3.96F, 17.46F, 4.13F, 17.46F);
            bezier2Path.lineTo(19.87F, 17.46F);
            bezier2Path.cubicTo(20.04F, 17.46F, 20.13F, 17.46F, 20.22F, 17.43F);
            bezier2Path.cubicTo(20.32F, 17.4F, 20.4F, 17.32F, 20.43F, 17.22F);
            bezier2Path.cubicTo(20.46F, 17.13F, 20.46F, 17.04F, 20.46F, 16.87F);
            bezier2Path.lineTo(20.46F, 10.13F);
            bezier2Path.cubicTo(20.46F, 9.96F, 20.46F, 9.87F, 20.43F, 9.78F);
            bezier2Path.cubicTo(20.4F, 9.68F, 20.32F, 9.6F, 20.22F, 9.57F);
            bezier2Path.cubicTo(20.13F, 9.54F, 20.04F, 9.54F, 19.87F, 9.54F);
            bezier2Path.lineTo(14F, 9.54F);
            bezier2Path.cubicTo(14F, 9.03F, 14F, 8.49F, 14F, 8F);
            bezier2Path.lineTo(21.23F, 8F);
            bezier2Path.lineTo(21.27F, 8F);
            bezier2Path.close();
            // Downward arrow with its tip at (12, 15) and a shaft from x 11 to 13, starting at y
            // 6.
            bezier2Path.moveTo(8F, 11F);
            bezier2Path.lineTo(11F, 11F);
            bezier2Path.cubicTo(11F, 8.73F, 11F, 6F, 11F, 6F);
            bezier2Path.lineTo(13F, 6F);
            bezier2Path.cubicTo(13F, 6F, 13F, 8.73F, 13F, 11F);
            bezier2Path.lineTo(16F, 11F);
            bezier2Path.cubicTo(15.97F, 11.03F, 12F, 15F, 12F, 15F);
            bezier2Path.lineTo(8F, 11F);
            bezier2Path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(iconColor);
            canvas.drawPath(bezier2Path, paint);

            //// Bezier 2 Inner Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            //// Bezier 2 Inner Shadow Begin Group
            paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(bezier2Path, paint);

            //// Bezier 2 Inner Shadow End Group
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(GlobalCache.blendModeDestinationOut);
                canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            {
                canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(0xFFFFFFFF);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(bezier2Path, paint);
            }
                canvas.restore();

            canvas.restore();
        }

        //// Cleanup
        canvas.restore();
    }

    public static void drawMoreIcon(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        drawMoreIcon(canvas, frame, ResizingBehavior.AspectFit, active);
    }

    public static void drawMoreIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean active)
    {
        Paint paint = CacheForMoreIcon.paint;
        // Unlike the tab bar icons, active here selects sk_baseIconColorTapped.
        int iconColor = active ? sk_baseIconColorTapped : sk_baseIconColor;


        //// General Declarations
        canvas.save();

        //// Resize to Target Frame
        RectF resizedFrame = CacheForMoreIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForMoreIcon.originalFrame, targetFrame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0F, resizedFrame.height() / 24.0F);


        //// Bezier Drawing
        RectF bezierRect = CacheForMoreIcon.bezierRect;
        bezierRect.set(10F, 4F, 14F, 20F);
        Path bezierPath = CacheForMoreIcon.bezierPath;
        bezierPath.reset();
        // Three dots of radius 2 centered on x 12 at y 6, 12 and 18, which leaves 2-unit gaps
        // between them.
        bezierPath.moveTo(12F, 8F);
        bezierPath.cubicTo(13.1F, 8F, 14F, 7.1F, 14F, 6F);
        bezierPath.cubicTo(14F, 4.9F, 13.1F, 4F, 12F, 4F);
        bezierPath.cubicTo(10.9F, 4F, 10F, 4.9F, 10F, 6F);
        bezierPath.cubicTo(10F, 7.1F, 10.9F, 8F, 12F, 8F);
        bezierPath.lineTo(12F, 8F);
        bezierPath.close();
        bezierPath.moveTo(12F, 10F);
        bezierPath.cubicTo(10.9F, 10F, 10F, 10.9F, 10F, 12F);
        bezierPath.cubicTo(10F, 13.1F, 10.9F, 14F, 12F, 14F);
        bezierPath.cubicTo(13.1F, 14F, 14F, 13.1F, 14F, 12F);
        bezierPath.cubicTo(14F, 10.9F, 13.1F, 10F, 12F, 10F);
        bezierPath.lineTo(12F, 10F);
        bezierPath.close();
        bezierPath.moveTo(12F, 16F);
        bezierPath.cubicTo(10.9F, 16F, 10F, 16.9F, 10F, 18F);
        bezierPath.cubicTo(10F, 19.1F, 10.9F, 20F, 12F, 20F);
        bezierPath.cubicTo(13.1F, 20F, 14F, 19.1F, 14F, 18F);
        bezierPath.cubicTo(14F, 16.9F, 13.1F, 16F, 12F, 16F);
        bezierPath.lineTo(12F, 16F);
        bezierPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezierPath, paint);

        //// Cleanup
        canvas.restore();
    }

    public static void drawRibbonIcon(Canvas canvas, boolean active)
    {
        //// Frames
        RectF frame = new RectF(0, 0, 24, 24);
        drawRibbonIcon(canvas, frame, ResizingBehavior.AspectFit, active);
    }

}
