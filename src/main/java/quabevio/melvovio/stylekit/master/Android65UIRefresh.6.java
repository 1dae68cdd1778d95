package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Drawing code for the tab bar icons and the resource update icon.
 */
public class Android65UIRefresh
{
    /**
     * Black at alpha 138 of 255, about 54% opacity, used for inactive tab icons.
     */
    public static int sk_baseIconColor = Color.argb(138, 0, 0, 0);

    /**
     * The base icon color with 40% alpha.
     */
    public static int sk_baseIconColor_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 102);

    /**
     * The active color used with the tab bar icons.
     */
    public static int sk_baseIconColorActive = Color.argb(255, 103, 98, 180);

    /**
     * Just like sk_baseIconColor_Alpha_40 except for the active state
     */
    public static int sk_baseIconColorActive_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorActive, 102);

    /**
     * Fill color of the download glyph drawn on top of the accent-colored circle.
     */
    public static int sk_glyphAccentColor = Color.argb(255, 246, 245, 240);

    /**
     * The same value as sk_baseIconColorActive. The two are separate fields, so changing one does
     * not change the other.
     */
    public static int sk_accentColor = Color.argb(255, 103, 98, 180);

    /**
     * Computed once when the class loads, so assigning a new sk_accentColor later does not update
     * this outline color.
     */
    public static int sk_accentDarkColor = PaintCodeColor.colorByApplyingShadow(sk_accentColor, 0.2f);

    /**
     * Stops at 0 and 1 span the whole gradient line; the line's end points are given where the
     * store icon builds its shader.
     */
    public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(
            new int[]{
                    sk_iconGradientAlpha_07,
                    sk_iconGradientAlpha_0},
            new float []{
                    0f,
                    1f});

    /**
     * White inner shadow used with the resource update icon
     */
    public static PaintCodeShadow sk_resourceIconInnerShadow = new PaintCodeShadow(Color.WHITE, 0.0f, -1.0f, 0.5f);

    /**
     * Black drop shadow used with the resource update icon
     */
    public static PaintCodeShadow sk_resourceIconDropShadow = new PaintCodeShadow(Color.BLACK, 0.0f, -1.0f, 2.0f);

    /**
     * Offset and color are read through dx, dy and color when the glyph's drop shadow is drawn in
     * drawUpdateResource.
     */
    public static PaintCodeShadow sk_baseIconShadow = new PaintCodeShadow(Color.BLACK, 0.0f, -0.5f, 1.0f);

    /**
     * Contains the variables and data structures of the resource update icon
     * that are cached and reused between draws
     */
    static class CacheForUpdateResource
    {
        private static Paint paint = new Paint();
        private static Paint shadowPaint = new Paint(); // Used for drawing the shadows. It's a different instance because it needs to be used at the same time as paint
        /**
         * Every call to drawUpdateResource rewrites all of these shared objects, so two draws of
         * this icon must not run at the same time.
         */
        private static RectF frame2 = new RectF();
        private static RectF group = new RectF();
        private static RectF oval134Rect = new RectF();
        private static Path oval134Path = new Path();
        private static RectF downloadInstallRect = new RectF();
        private static Path downloadInstallPath = new Path();

        private CacheForUpdateResource()
        {

        }
    }

    /**
     * Contains the variables and data structures of the tab bar store icon
     * that are cached and reused between draws
     */
    static class CacheForStoreIconTabBar
    {
        private static Paint paint = new Paint();
        /**
         * Design space of the icon. The path coordinates below are in these 24 units, which is why
         * the draw methods divide by 24 when scaling.
         */
        private static RectF originalFrame =new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();
        private static PaintCodeLinearGradient bezier2PathGradient = new PaintCodeLinearGradient();

        private CacheForStoreIconTabBar()
        {

        }
    }

    /**
     * Contains the variables and data structures of the tab bar categories icon
     * that are cached and reused between draws
     */
    static class CacheForCategoriesIconTabBar
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame =new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();
        private static RectF rectangleRect = new RectF();
        private static Path rectanglePath = new Path();
        private static RectF bezier2Rect = new RectF();
        private static Path bezier2Path = new Path();

        private CacheForCategoriesIconTabBar()
        {

        }
    }

    /**
     * Contains the variables and data structures of the tab bar home icon
     * that are cached and reused between draws
     */
    static class CacheForTabStoreHomeIcon
    {
        private static Paint paint = new Paint();
        private static RectF originalFrame =new RectF(0, 0, 24, 24);
        private static RectF resizedFrame = new RectF();
        private static RectF bezierRect = new RectF();
        private static Path bezierPath = new Path();

        private CacheForTabStoreHomeIcon()
        {

        }
    }

    /**
     * Passed to resizingBehaviorApply to map the 24x24 design frame onto the caller's frame.
     */
    public enum ResizingBehavior
    {
        AspectFit,
        AspectFill,
        Stretch,
        Center
    }

    /**
     * A generic cache that has global objects common to all of the draw
     * methods in this class
     */
    static class GlobalCache
    {
        /**
         * Used to mask a drawing with another drawing.
         */
        static PorterDuffXfermode blendModeSourceIn;

        /**
         * Used to cut a drawing out of another drawing.
         */
        static PorterDuffXfermode blendModeDestinationOut;

        /**
         * Built once and shared by every draw method. Under SRC_IN a layer keeps its pixels only
         * where the layer beneath already has alpha. Under DST_OUT the layer erases the pixels
         * beneath wherever it is opaque.
         */
        static
        {
            blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        }

        private GlobalCache()
        {

        }
    }

    /**
     * The version of the resource update icon used in the update library list view
     */
    public static void drawUpdateResource(Canvas canvas, RectF targetFrame)
    {
        //// General Declarations
        Paint paint = CacheForUpdateResource.paint;

        //// Frames
        // A 28x28 frame centered in the target frame
        RectF frame = CacheForUpdateResource.frame2;
        // floor(x * 0.5 + 0.5) rounds the centering offset to whole pixels. A width of 40 gives an
        // offset of 6, and a width of 41 gives 6.5 + 0.5 = 7. A target smaller than 28 gives a
        // negative offset, and the icon spills outside the target.
        frame.set(
                targetFrame.left + (float) Math.floor((targetFrame.width() - 28f) * 0.5f + 0.5f),
                targetFrame.top + (float) Math.floor((targetFrame.height() - 28f) * 0.5f + 0.5f),
                targetFrame.left + (float) Math.floor((targetFrame.width() - 28f) * 0.5f + 0.5f) + 28f,
                targetFrame.top + (float) Math.floor((targetFrame.height() - 28f) * 0.5f + 0.5f) + 28f);

        //// Group
        RectF group = CacheForUpdateResource.group;
        {
            // A 17x17 square, spanning 6..23 across and 5..22 down inside the 28-unit frame. All
            // later shapes are placed relative to it.
            group.set(
                frame.left + 6f,
                frame.top + 5f,
                frame.left + 23f,
                frame.top + 22f);

            //// Oval 134 Drawing
            RectF oval134Rect = CacheForUpdateResource.oval134Rect;
            // Rounding the size keeps the oval on whole units; with the fixed 17x17 group it stays
            // 17x17.
            oval134Rect.set(group.left, group.top, group.left + (float)Math.floor(group.width() + 0.5f), group.top + (float)Math.floor(group.height() + 0.5f));
            Path oval134Path = CacheForUpdateResource.oval134Path;
            oval134Path.reset();
            oval134Path.addOval(oval134Rect, Path.Direction.CW);

            // The cached Paint keeps state from the previous draw, so it is reset before each use.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias

            //// Oval 134 Drop Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

            // Everything drawn into this layer is shifted by the shadow offset; the restore at the
            // end of the drop shadow undoes the shift.
            canvas.translate(
                    sk_resourceIconDropShadow.dx,
                    sk_resourceIconDropShadow.dy);

            // Prepare the blur to use for the drop shadow
            Paint shadowPaint = CacheForUpdateResource.shadowPaint;
            // Copies the anti-alias flag without touching paint, so the blur lands only on
            // shadowPaint and the fill below stays sharp.
            shadowPaint.set(paint);
            sk_resourceIconDropShadow.setBlurOfPaint(shadowPaint);
            canvas.drawPath(oval134Path, shadowPaint);

            // Mask the drop shadow to a color and a specific shape
            shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
            // drawColor floods this layer. On restore, SRC_IN keeps the color only where the
            // blurred oval has alpha, tinting the blur with the shadow color.
            canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(sk_resourceIconDropShadow.color);
            canvas.restore();

            // Composites the tinted shadow. This happens before the fill, so the fill covers the
            // shadow except at the blurred, offset edge.
            canvas.restore();

            // Draw the color accent fill
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(sk_accentColor);
            canvas.drawPath(oval134Path, paint);

            //// Oval 134 Inner Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);

            // Draw the shape with the shadow color
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias

            // Inner shadow step one: the oval is drawn solid in the shadow color inside its own
            // layer.
            paint.setColor(sk_resourceIconInnerShadow.color);
            canvas.drawPath(oval134Path, paint);

            // The offset white shape is cut out of the shape with destination out
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            // Whatever is drawn in this layer will, on restore, erase the shadow-colored oval
            // beneath it.
            paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            // Only the cutting shape is shifted; the shadow-colored oval stays in place, so a rim
            // is left along the edge the offset moves away from.
            canvas.translate(sk_resourceIconInnerShadow.dx, sk_resourceIconInnerShadow.dy);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            paint.setColor(Color.WHITE);

            // If the white shape is blurred we get an inner shadow
            sk_resourceIconInnerShadow.setBlurOfPaint(paint);
            // The blur softens the cut, so the remaining rim fades inward like a shadow. It always
            // lies inside the original oval.
            canvas.drawPath(oval134Path, paint);
            canvas.restore();

            // Composites the rim over the accent fill drawn before it.
            canvas.restore();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            // A 1-unit stroke centered on the oval's edge, so half of it falls outside the filled
            // circle.
            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);

            //// Group Drawing
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(sk_accentDarkColor);
            canvas.drawPath(oval134Path, paint);
            canvas.restore();

            //// Download symbol Drawing
            RectF downloadInstallRect = CacheForUpdateResource.downloadInstallRect;
            downloadInstallRect.set(
                    group.left + (float)Math.floor(group.width() * 0.23529f + 0.5f),
                    group.top + (float)Math.floor(group.height() * 0.23529f + 0.5f),
                    group.left + (float)Math.floor(group.width() * 0.76471f + 0.5f),
                    group.top + (float)Math.floor(group.height() * 0.76471f + 0.5f));
            Path downloadInstallPath = CacheForUpdateResource.downloadInstallPath;
            downloadInstallPath.reset();
            // With the 17-unit group these fractions land on whole units: 0.23529 gives 4, 0.41176
            // gives 7, 0.52941 gives 9, 0.58824 gives 10 and 0.76471 gives 13. The point at
            // 0.51103 lands at about 8.69.
            downloadInstallPath.moveTo(group.left + group.width() * 0.23529f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.41176f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.41176f, group.top + group.height() * 0.76471f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.58824f, group.top + group.height() * 0.76471f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.58824f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.76471f, group.top + group.height() * 0.52941f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.51103f, group.top + group.height() * 0.23529f);
            downloadInstallPath.lineTo(group.left + group.width() * 0.23529f, group.top + group.height() * 0.52941f);
            downloadInstallPath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
            downloadInstallPath.setFillType(Path.FillType.EVEN_ODD);

            //// Icon Drop Shadow
            canvas.saveLayerAlpha(null, 255, Canvas.ALL_SAVE_FLAG);
            canvas.translate(sk_baseIconShadow.dx, sk_baseIconShadow.dy);
            // Copying the freshly reset paint also clears the SRC_IN mode and the blur left on
            // shadowPaint by the oval's shadow.
            shadowPaint.set(paint);
            sk_baseIconShadow.setBlurOfPaint(shadowPaint);
            canvas.drawPath(downloadInstallPath, shadowPaint);

            // Mask the drop shadow to a color and a specific shape
            shadowPaint.setXfermode(GlobalCache.blendModeSourceIn);
            // Same tinting step as for the oval: only pixels covered by the blurred glyph keep the
            // shadow color.
            canvas.saveLayer(null, shadowPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(sk_baseIconShadow.color);
            canvas.restore();

            canvas.restore();

            // Download Install Drawing
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(sk_glyphAccentColor);
            // Drawn after its shadow layer is restored, so the glyph sits on top of its own
            // shadow.
            canvas.drawPath(downloadInstallPath, paint);
        }
    }

    /**
     * The version of the store tab icon used in the unified navigation tab bar
     */
    public static void drawStoreIconTabBar(Canvas canvas, boolean active)
    {
        // Draws at the native 24x24 size at the canvas origin.
        drawStoreIconTabBar(canvas, new RectF(0,0, 24, 24), ResizingBehavior.AspectFit, active);
    }

    /**
     * The version of the store tab icon used in the unified navigation tab bar
     */
    public static void drawStoreIconTabBar(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean active)
    {
        //// General Declarations
        Paint paint = CacheForStoreIconTabBar.paint;

        //// Color Declarations
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForStoreIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForStoreIconTabBar.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // Maps design units to the resized frame. A 48x48 resized frame gives a scale of 2 on both
        // axes. The save above is paired with the restore at the end of the method.
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);

        //// Bezier Drawing
        CacheForStoreIconTabBar.bezierRect.set(2, 5, 21.78f, 20.5f);
        Path bezierPath = CacheForStoreIconTabBar.bezierPath;
        bezierPath.reset();
        // The cart outline forms the first contour. The two closed loops after it are the wheels,
        // each of radius 1.25.
        bezierPath.moveTo(20.67f, 10);
        bezierPath.lineTo(19, 15);
        bezierPath.lineTo(10, 15);
        bezierPath.lineTo(5.23f, 5.46f);
        bezierPath.cubicTo(5.1f, 5.2f, 4.78f, 5, 4.51f, 5);
        bezierPath.lineTo(2.66f, 5);
        bezierPath.cubicTo(2.11f, 5, 1.85f, 5.4f, 2.09f, 5.9f);
        bezierPath.lineTo(2.21f, 6.17f);
        bezierPath.cubicTo(2.45f, 6.67f, 3.1f, 7.07f, 3.64f, 7.07f);
        bezierPath.lineTo(3.6f, 7.07f);
        bezierPath.cubicTo(4.15f, 7.07f, 4.78f, 7.47f, 5.01f, 7.99f);
        bezierPath.lineTo(8.59f, 16.08f);
        bezierPath.cubicTo(8.82f, 16.59f, 9.44f, 17, 10.01f, 17);
        bezierPath.lineTo(18.93f, 17);
        bezierPath.cubicTo(19.49f, 17, 20.05f, 16.57f, 20.19f, 16.04f);
        bezierPath.lineTo(21.75f, 9.96f);
        bezierPath.cubicTo(21.89f, 9.43f, 21.55f, 9, 21, 9);
        bezierPath.cubicTo(21, 9, 21, 9, 20.99f, 9);
        bezierPath.lineTo(11.51f, 9);
        bezierPath.cubicTo(11.22f, 9, 11, 9.22f, 11, 9.5f);
        bezierPath.cubicTo(11, 9.77f, 11.23f, 10, 11.51f, 10);
        bezierPath.lineTo(20.67f, 10);
        bezierPath.close();
        bezierPath.moveTo(10.25f, 20.5f);
        bezierPath.cubicTo(9.56f, 20.5f, 9, 19.94f, 9, 19.25f);
        bezierPath.cubicTo(9, 18.56f, 9.56f, 18, 10.25f, 18);
        bezierPath.cubicTo(10.94f, 18, 11.5f, 18.56f, 11.5f, 19.25f);
        bezierPath.cubicTo(11.5f, 19.94f, 10.94f, 20.5f, 10.25f, 20.5f);
        bezierPath.close();
        bezierPath.moveTo(18.25f, 20.5f);
        bezierPath.cubicTo(17.56f, 20.5f, 17, 19.94f, 17, 19.25f);
        bezierPath.cubicTo(17, 18.56f, 17.56f, 18, 18.25f, 18);
        bezierPath.cubicTo(18.94f, 18, 19.5f, 18.56f, 19.5f, 19.25f);
        bezierPath.cubicTo(19.5f, 19.94f, 18.94f, 20.5f, 18.25f, 20.5f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        bezierPath.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezierPath, paint);

        //// Gradient Drawing
        CacheForStoreIconTabBar.bezier2Rect.set(7.5f, 10, 20.67f, 15);
        Path bezier2Path = CacheForStoreIconTabBar.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(7.5f, 10);
        bezier2Path.lineTo(20.67f, 10);
        bezier2Path.lineTo(19, 15);
        bezier2Path.lineTo(10, 15);
        bezier2Path.lineTo(7.5f, 10);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        bezier2Path.setFillType(Path.FillType.EVEN_ODD);
        paint.setStyle(Paint.Style.FILL);
        // The gradient's end points are in design units; the shader is drawn under the canvas
        // scale, so they move with the icon.
        paint.setShader(CacheForStoreIconTabBar.bezier2PathGradient.get(sk_iconGradient, 20.67f, 15, 7.68f, 10.07f));
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }

    /**
     * The version of the category tab icon used in the unified navigation bar
     **/
    public static void drawCategoriesIconTabBar(Canvas canvas, boolean active)
    {
        drawCategoriesIconTabBar(canvas, new RectF(0,0, 24, 24), ResizingBehavior.AspectFit, active);
    }

    /**
     * The version of the category tab icon used in the unified navigation bar
     **/
    public static void drawCategoriesIconTabBar(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean active)
    {
        //// General Declarations
        Paint paint = CacheForCategoriesIconTabBar.paint;

        //// Color Declarations
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;
        // The two lower-left squares use this 40%-alpha variant; the top-left square and the bars
        // use the full icon color.
        int alphaColor = active ? sk_baseIconColorActive_Alpha_40 : sk_baseIconColor_Alpha_40;

        //// Resize to Target Frame
        canvas.save();

        RectF resizedFrame = CacheForCategoriesIconTabBar.resizedFrame;
        resizingBehaviorApply(resizing, CacheForCategoriesIconTabBar.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);

        //// Bezier Drawing
        CacheForCategoriesIconTabBar.bezierRect.set(2, 9, 8, 22);
        Path bezierPath = CacheForCategoriesIconTabBar.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(2, 9);
        bezierPath.lineTo(8, 9);
        bezierPath.lineTo(8, 15);
        bezierPath.lineTo(2, 15);
        bezierPath.lineTo(2, 9);
        bezierPath.close();

        // Two 6x6 squares stacked with a 1-unit gap between them. The contours don't overlap, so
        // the default winding fill fills both.
        bezierPath.moveTo(2, 16);
        bezierPath.lineTo(8, 16);
        bezierPath.lineTo(8, 22);
        bezierPath.lineTo(2, 22);
        bezierPath.lineTo(2, 16);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        // Path fill rule is default, winding
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(alphaColor);
        canvas.drawPath(bezierPath, paint);

        //// Rectangle Drawing
        RectF rectangleRect = CacheForCategoriesIconTabBar.rectangleRect;
        rectangleRect.set(2, 2, 8, 8);
        Path rectanglePath = CacheForCategoriesIconTabBar.rectanglePath;
        rectanglePath.reset();
        rectanglePath.addRect(rectangleRect, Path.Direction.CW);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(rectanglePath, paint);

        //// Bezier 2 Drawing
        CacheForCategoriesIconTabBar.bezier2Rect.set(10, 2, 22, 22);
        Path bezier2Path = CacheForCategoriesIconTabBar.bezier2Path;
        bezier2Path.reset();
        // Four bars, each 12 units wide and 2 tall, at y 2, 8, 14 and 20. All of them form a
        // single path drawn in one call.
        bezier2Path.moveTo(10, 14);
        bezier2Path.lineTo(10, 16);
        bezier2Path.lineTo(22, 16);
        bezier2Path.lineTo(22, 14);
        bezier2Path.lineTo(10, 14);
        bezier2Path.close();

        bezier2Path.moveTo(10, 8);
        bezier2Path.lineTo(10, 10);
        bezier2Path.lineTo(22, 10);
        bezier2Path.lineTo(22, 8);
        bezier2Path.lineTo(10, 8);
        bezier2Path.close();

        bezier2Path.moveTo(10, 20);
        bezier2Path.lineTo(22, 20);
        bezier2Path.lineTo(22, 22);
        bezier2Path.lineTo(10, 22);
        bezier2Path.lineTo(10, 20);
        bezier2Path.close();

        bezier2Path.moveTo(10, 2);
        bezier2Path.lineTo(22, 2);
        bezier2Path.lineTo(22, 4);
        bezier2Path.lineTo(10, 4);
        bezier2Path.lineTo(10, 2);
        bezier2Path.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }

    /**
     * The version of the home tab icon used in the unified navigation tab bar
     */
    public static void drawTabStoreHomeIcon(Canvas canvas, boolean active)
    {
        drawTabStoreHomeIcon(canvas, new RectF(0,0, 24, 24), ResizingBehavior.AspectFit, active);
    }

    /**
     * The version of the home tab icon used in the unified navigation tab bar
     */
    public static void drawTabStoreHomeIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean active)
    {
        //// General Declarations
        Paint paint = CacheForTabStoreHomeIcon.paint;
        
        //// Color Declarations
        int iconColor = active ? sk_baseIconColorActive : sk_baseIconColor;
        
        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForTabStoreHomeIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForTabStoreHomeIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);
        
        //// Bezier Drawing
        CacheForTabStoreHomeIcon.bezierRect.set(4, 2, 20, 22);
        Path bezierPath = CacheForTabStoreHomeIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(4, 2);
        bezierPath.lineTo(20, 2);
        bezierPath.lineTo(20, 22);
        bezierPath.lineTo(4, 22);
        bezierPath.lineTo(4, 2);
        bezierPath.close();
        
        // Inner rectangle spanning 7..18 across and 4..20 down. Under even-odd it makes the outer
        // rectangle hollow, and it is not centered in the outer one.
        bezierPath.moveTo(7, 4);
        bezierPath.lineTo(7, 20);
        bezierPath.lineTo(18, 20);
        bezierPath.lineTo(18, 4);
        bezierPath.lineTo(7, 4);
        bezierPath.close();
        
        // Star centered on x 12.5, midway between 7 and 18. It lies inside the hollow, so it is
        // inside three contours and even-odd fills it again.
        bezierPath.moveTo(12.5f, 13.75f);
        bezierPath.lineTo(9.85f, 15.14f);
        bezierPath.lineTo(10.36f, 12.2f);
        bezierPath.lineTo(8.22f, 10.11f);
        bezierPath.lineTo(11.18f, 9.68f);
        bezierPath.lineTo(12.5f, 7);
        bezierPath.lineTo(13.82f, 9.68f);
        bezierPath.lineTo(16.78f, 10.11f);
        bezierPath.lineTo(14.64f, 12.2f);
        bezierPath.lineTo(15.15f, 15.14f);
        bezierPath.lineTo(12.5f, 13.75f);
        bezierPath.close();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // Enable anti-alias
        bezierPath.setFillType(Path.FillType.EVEN_ODD); // Even odd, so the star is cut out
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(iconColor);
        canvas.drawPath(bezierPath, paint);
        
        canvas.restore();
    }

    /**
     * The version of the search icon used in the unified navigation tab bar
     */
    public static void drawSearchIconTabBar(Canvas canvas, boolean active)
    {
        drawSearchIconTabBar(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, active);
    }
}
