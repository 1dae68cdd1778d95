package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * These are static drawing methods that render 24 x 24 design-unit icons into a target frame on a
 * Canvas. Every method leaves the canvas state as it found it.
 */
public class Android65UIRefresh {
    //// Android65UIRefresh Drawing Methods
    
    public static void drawRibbonIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        //// Cache
        Paint paint = CacheForRibbonIcon.paint;

        //// Color Declarations
        int baseColor = tapped ? Android65UIRefresh.sk_baseIconColorTapped : Android65UIRefresh.sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForRibbonIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForRibbonIcon.originalFrame, frame, resizedFrame);
        // The translate comes before the scale so the frame offset stays in canvas pixels. With a
        // 48 x 48 resized frame at (10, 10), the scale is 2 and design point (12, 19) lands at
        // (34, 48).
        canvas.translate(resizedFrame.left, resizedFrame.top);
        // All path coordinates below are in the 24 x 24 design box of originalFrame. The
        // save/restore pair around this method keeps the transform from leaking to the caller.
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Bezier Drawing
        RectF bezierRect = CacheForRibbonIcon.bezierRect;
        bezierRect.set(3.0f, 2.0f, 21.0f, 23.0f);
        Path bezierPath = CacheForRibbonIcon.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.0f, 2.0f);
        bezierPath.lineTo(19.0f, 2.0f);
        bezierPath.cubicTo(20.11f, 2.0f, 21.0f, 2.89f, 21.0f, 3.99f);
        bezierPath.lineTo(21.0f, 23.0f);
        bezierPath.lineTo(12.0f, 19.0f);
        bezierPath.lineTo(3.0f, 23.0f);
        bezierPath.lineTo(3.0f, 3.99f);
        bezierPath.cubicTo(3.0f, 2.9f, 3.89f, 2.0f, 5.0f, 2.0f);
        bezierPath.close();
        bezierPath.moveTo(5.0f, 4.0f);
        bezierPath.cubicTo(4.45f, 4.0f, 4.0f, 4.45f, 4.0f, 5.0f);
        bezierPath.lineTo(4.0f, 21.0f);
        bezierPath.lineTo(12.0f, 17.5f);
        bezierPath.lineTo(20.0f, 21.0f);
        bezierPath.lineTo(20.0f, 5.0f);
        bezierPath.cubicTo(20.0f, 4.45f, 19.56f, 4.0f, 19.0f, 4.0f);
        bezierPath.lineTo(5.0f, 4.0f);
        bezierPath.close();
        // The paint is shared and keeps its shader and xfermode from the last shape or the last
        // call, so it is reset before every shape.
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
// EVEN_ODD turns the second subpath into a hole, which leaves a 1-unit rim of baseColor.
// Path.reset() keeps the fill type, so it has to be set here.
bezierPath.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForRibbonIcon.bezier3Rect;
        bezier3Rect.set(4.0f, 4.0f, 20.0f, 21.0f);
        Path bezier3Path = CacheForRibbonIcon.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(5.0f, 4.0f);
        bezier3Path.cubicTo(4.45f, 4.0f, 4.0f, 4.45f, 4.0f, 5.0f);
        bezier3Path.lineTo(4.0f, 21.0f);
        bezier3Path.lineTo(12.0f, 17.5f);
        bezier3Path.lineTo(20.0f, 21.0f);
        bezier3Path.lineTo(20.0f, 5.0f);
        bezier3Path.cubicTo(20.0f, 4.45f, 19.56f, 4.0f, 19.0f, 4.0f);
        bezier3Path.lineTo(5.0f, 4.0f);
        bezier3Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
bezier3Path.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
        paint.setShader(CacheForRibbonIcon.bezier3PathGradient.get(Android65UIRefresh.sk_iconGradient, 12.0f, 4.0f, 12.0f, 12.5f));
        // This fills exactly the hole left in the rim, so the gradient shows through the outline.
        // The gradient runs vertically from y 4 to 12.5.
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();
    }
    
    public static void drawRibbonIconTapped(Canvas canvas) {
        // The default frame equals the 24 x 24 design box.
        drawRibbonIconTapped(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit);
    }
    
    public static void drawRibbonIconTapped(Canvas canvas, RectF frame, ResizingBehavior resizing) {
        //// Cache
        Paint paint = CacheForRibbonIconTapped.paint;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForRibbonIconTapped.resizedFrame;
        resizingBehaviorApply(resizing, CacheForRibbonIconTapped.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Bezier Drawing
        RectF bezierRect = CacheForRibbonIconTapped.bezierRect;
        bezierRect.set(4.0f, 4.86f, 20.0f, 23.0f);
        Path bezierPath = CacheForRibbonIconTapped.bezierPath;
        bezierPath.reset();
        bezierPath.moveTo(5.99f, 4.86f);
        bezierPath.cubicTo(4.89f, 4.86f, 4.0f, 5.71f, 4.0f, 6.77f);
        bezierPath.lineTo(4.0f, 23.0f);
        bezierPath.lineTo(12.0f, 19.18f);
        bezierPath.lineTo(20.0f, 23.0f);
        bezierPath.lineTo(20.0f, 6.77f);
        bezierPath.cubicTo(20.0f, 5.72f, 19.11f, 4.86f, 18.01f, 4.86f);
        bezierPath.lineTo(5.99f, 4.86f);
        bezierPath.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
bezierPath.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
        paint.setColor(Android65UIRefresh.sk_ribbonIconTappedShadow);
        // The shadow shape sits about 0.9 units below the ribbon and is drawn first, so the ribbon
        // drawn next covers all of it except the lower margin.
        canvas.drawPath(bezierPath, paint);

        //// Bezier 3 Drawing
        RectF bezier3Rect = CacheForRibbonIconTapped.bezier3Rect;
        bezier3Rect.set(3.0f, 2.0f, 21.0f, 22.05f);
        Path bezier3Path = CacheForRibbonIconTapped.bezier3Path;
        bezier3Path.reset();
        bezier3Path.moveTo(5.0f, 2.0f);
        bezier3Path.cubicTo(3.89f, 2.0f, 3.0f, 2.86f, 3.0f, 3.9f);
        bezier3Path.lineTo(3.0f, 22.05f);
        bezier3Path.lineTo(12.0f, 18.23f);
        bezier3Path.lineTo(21.0f, 22.05f);
        bezier3Path.lineTo(21.0f, 3.9f);
        bezier3Path.cubicTo(21.0f, 2.85f, 20.11f, 2.0f, 19.0f, 2.0f);
        bezier3Path.lineTo(5.0f, 2.0f);
        bezier3Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
bezier3Path.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
        paint.setShader(CacheForRibbonIconTapped.bezier3PathGradient.get(Android65UIRefresh.sk_ribbonIconTappedGradient, 12.0f, 2.0f, 12.0f, 7.74f));
        // This gradient is vertical and spans only the top band, from y 2 to 7.74.
        canvas.drawPath(bezier3Path, paint);

        canvas.restore();
    }
    
    public static void drawTagsIcon(Canvas canvas, boolean tapped) {
        // The default frame equals the 24 x 24 design box.
        drawTagsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, tapped);
    }
    
    public static void drawTagsIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        //// Cache
        Paint paint = CacheForTagsIcon.paint;

        //// Color Declarations
        int baseColor = tapped ? Android65UIRefresh.sk_baseIconColorTapped : Android65UIRefresh.sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForTagsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForTagsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Bezier Drawing
        RectF bezierRect = CacheForTagsIcon.bezierRect;
        bezierRect.set(3.0f, 3.0f, 22.0f, 22.0f);
        Path bezierPath = CacheForTagsIcon.bezierPath;
        bezierPath.reset();
        // Under the default WINDING fill, this circle shows as a hole only because it runs
        // opposite to the tag outline that follows. Reversing either subpath fills the hole.
        bezierPath.moveTo(5.94f, 4.49f);
        bezierPath.cubicTo(5.7f, 4.49f, 5.48f, 4.54f, 5.28f, 4.64f);
        bezierPath.cubicTo(4.77f, 4.88f, 4.42f, 5.41f, 4.42f, 6.01f);
        bezierPath.cubicTo(4.42f, 6.85f, 5.1f, 7.53f, 5.94f, 7.53f);
        bezierPath.cubicTo(6.79f, 7.53f, 7.47f, 6.85f, 7.47f, 6.01f);
        bezierPath.cubicTo(7.47f, 5.17f, 6.79f, 4.49f, 5.94f, 4.49f);
        bezierPath.close();
        bezierPath.moveTo(12.24f, 3.86f);
        bezierPath.cubicTo(12.29f, 3.91f, 21.61f, 13.21f, 21.61f, 13.21f);
        bezierPath.cubicTo(22.13f, 13.73f, 22.13f, 14.56f, 21.61f, 15.08f);
        bezierPath.lineTo(15.07f, 21.61f);
        bezierPath.cubicTo(14.55f, 22.13f, 13.71f, 22.13f, 13.2f, 21.61f);
        bezierPath.cubicTo(13.2f, 21.61f, 3.93f, 12.36f, 3.85f, 12.28f);
        bezierPath.cubicTo(3.77f, 12.2f, 3.17f, 11.72f, 3.0f, 10.87f);
        bezierPath.lineTo(3.0f, 4.45f);
        bezierPath.cubicTo(3.01f, 3.71f, 3.71f, 3.01f, 4.45f, 3.0f);
        bezierPath.lineTo(10.82f, 3.0f);
        bezierPath.cubicTo(11.49f, 3.09f, 12.17f, 3.79f, 12.26f, 3.88f);
        bezierPath.lineTo(12.24f, 3.86f);
        bezierPath.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(bezierPath, paint);

        canvas.restore();
    }
    
    public static void drawFontsIcon(Canvas canvas, boolean tapped) {
        drawFontsIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, tapped);
    }
    
    public static void drawFontsIcon(Canvas canvas, RectF frame, ResizingBehavior resizing, boolean tapped) {
        //// Cache
        Paint paint = CacheForFontsIcon.paint;

        //// Color Declarations
        int baseColor = tapped ? Android65UIRefresh.sk_baseIconColorTapped : Android65UIRefresh.sk_baseIconColor;

        //// Resize to Target Frame
        canvas.save();
        RectF resizedFrame = CacheForFontsIcon.resizedFrame;
        resizingBehaviorApply(resizing, CacheForFontsIcon.originalFrame, frame, resizedFrame);
        canvas.translate(resizedFrame.left, resizedFrame.top);
        canvas.scale(resizedFrame.width() / 24.0f, resizedFrame.height() / 24.0f);


        //// Rectangle 590 Copy 7 Drawing
        RectF rectangle590Copy7Rect = CacheForFontsIcon.rectangle590Copy7Rect;
        rectangle590Copy7Rect.set(2.0f, 3.0f, 17.0f, 21.0f);
        Path rectangle590Copy7Path = CacheForFontsIcon.rectangle590Copy7Path;
        rectangle590Copy7Path.reset();
        rectangle590Copy7Path.moveTo(12.81f, 21.0f);
        rectangle590Copy7Path.lineTo(17.0f, 21.0f);
        rectangle590Copy7Path.lineTo(12.0f, 3.0f);
        rectangle590Copy7Path.lineTo(7.0f, 3.0f);
        rectangle590Copy7Path.lineTo(2.0f, 21.0f);
        rectangle590Copy7Path.lineTo(6.0f, 21.0f);
        rectangle590Copy7Path.lineTo(7.0f, 17.0f);
        rectangle590Copy7Path.lineTo(12.0f, 17.0f);
        rectangle590Copy7Path.lineTo(12.81f, 21.0f);
        rectangle590Copy7Path.close();
        rectangle590Copy7Path.moveTo(8.0f, 14.0f);
        rectangle590Copy7Path.lineTo(9.5f, 6.45f);
        rectangle590Copy7Path.lineTo(11.0f, 14.0f);
        rectangle590Copy7Path.lineTo(8.0f, 14.0f);
        rectangle590Copy7Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
// EVEN_ODD cuts the small triangle out of the letter shape.
rectangle590Copy7Path.setFillType(Path.FillType.EVEN_ODD);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(rectangle590Copy7Path, paint);

        //// Rectangle 590 Copy 7 Inner Shadow
        canvas.saveLayerAlpha(null, 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);

        {
            paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setColor(sk_iconInnerShadow.color);
            canvas.drawPath(rectangle590Copy7Path, paint);
        }

        {
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // DST_OUT makes this layer erase the shadow layer wherever the blurred copy below is
            // opaque. Only the copy's alpha matters, which is why it is drawn in opaque white.
            paint.setXfermode(GlobalCache.blendModeDestinationOut);
            canvas.saveLayer(null, paint, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG | Canvas.MATRIX_SAVE_FLAG);
            // Both layers are offset by the shadow's dx and dy in the 24-unit icon space, because
            // the translate comes after the icon scale. At 48 px the shift of -0.5 units becomes 1
            // px, and the erasing copy moves up so only a thin band along the glyph's lower edges
            // keeps the shadow color.
            canvas.translate(sk_iconInnerShadow.dx, sk_iconInnerShadow.dy);

            {
                paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setColor(0xffffffff);
                sk_iconInnerShadow.setBlurOfPaint(paint);
                canvas.drawPath(rectangle590Copy7Path, paint);
            }

            // This restore composites the erasing layer with DST_OUT. It must come before the
            // restore at 272, or the shadow color would still cover the whole glyph.
            canvas.restore();
        }

        // This composites the remaining inner shadow over the glyph and closes the saveLayerAlpha.
        // Because the shadow layer was painted only inside the path, the shadow never spreads
        // outside the letter.
        canvas.restore();

        //// Bezier 2 Drawing
        RectF bezier2Rect = CacheForFontsIcon.bezier2Rect;
        bezier2Rect.set(15.0f, 2.0f, 22.0f, 9.0f);
        Path bezier2Path = CacheForFontsIcon.bezier2Path;
        bezier2Path.reset();
        bezier2Path.moveTo(19.0f, 3.0f);
        bezier2Path.lineTo(18.0f, 3.0f);
        bezier2Path.cubicTo(18.0f, 3.0f, 18.0f, 3.94f, 18.0f, 5.0f);
        bezier2Path.lineTo(16.0f, 5.0f);
        bezier2Path.lineTo(16.0f, 6.0f);
        bezier2Path.lineTo(18.0f, 6.0f);
        bezier2Path.cubicTo(18.0f, 7.06f, 18.0f, 8.0f, 18.0f, 8.0f);
        bezier2Path.lineTo(19.0f, 8.0f);
        bezier2Path.cubicTo(19.0f, 8.0f, 19.0f, 7.06f, 19.0f, 6.0f);
        bezier2Path.lineTo(21.0f, 6.0f);
        bezier2Path.lineTo(21.0f, 5.0f);
        bezier2Path.lineTo(19.0f, 5.0f);
        bezier2Path.cubicTo(19.0f, 3.94f, 19.0f, 3.0f, 19.0f, 3.0f);
        bezier2Path.lineTo(19.0f, 3.0f);
        bezier2Path.close();
        bezier2Path.moveTo(22.0f, 3.0f);
        bezier2Path.lineTo(22.0f, 8.0f);
        bezier2Path.cubicTo(22.0f, 8.55f, 21.55f, 9.0f, 21.0f, 9.0f);
        bezier2Path.lineTo(16.0f, 9.0f);
        bezier2Path.cubicTo(15.45f, 9.0f, 15.0f, 8.55f, 15.0f, 8.0f);
        bezier2Path.lineTo(15.0f, 3.0f);
        bezier2Path.lineTo(15.0f, 2.95f);
        bezier2Path.cubicTo(15.03f, 2.42f, 15.47f, 2.0f, 16.0f, 2.0f);
        bezier2Path.lineTo(21.0f, 2.0f);
        bezier2Path.cubicTo(21.55f, 2.0f, 22.0f, 2.45f, 22.0f, 3.0f);
        bezier2Path.close();
        paint.reset();
paint.setFlags(Paint.ANTI_ALIAS_FLAG);
paint.setStyle(Paint.Style.FILL);
paint.setColor(baseColor);
        canvas.drawPath(bezier2Path, paint);

        canvas.restore();
    }
    
    public static void drawColorssIcon(Canvas canvas, boolean tapped) {
        drawColorssIcon(canvas, new RectF(0.0f, 0.0f, 24.0f, 24.0f), ResizingBehavior.AspectFit, tapped);
    }

    
    //// Colors
    public static int sk_baseIconColor;
    /**
     * Unassigned static ints are 0, which draws as fully transparent. Both base colors must be set
     * before any icon that uses them is drawn.
     */
    public static int sk_baseIconColorTapped;
    /**
     * This is black at alpha 18 of 255, about 7 percent.
     */
    public static int sk_ribbonIconTappedShadow = Color.argb(18, 0, 0, 0);
    
    //// Gradients
    public static PaintCodeGradient sk_iconGradient = new PaintCodeGradient(new int[] { Android65UIRefresh.sk_iconGradientAlpha_07, Android65UIRefresh.sk_iconGradientAlpha_0 }, new float[] { 0.0f, 1.0f });
    public static PaintCodeGradient sk_ribbonIconTappedGradient = new PaintCodeGradient(new int[] { Android65UIRefresh.sk_ribbonIconTappedTopGradient, Android65UIRefresh.sk_ribbonIconTappedBottomGradient }, null);
    
    //// Shadows
    public static PaintCodeShadow sk_iconInnerShadow = new PaintCodeShadow(Android65UIRefresh.sk_iconShadowColor, 0.0f, -0.5f, 0.5f);
    

// These classes cache the resources used during several consecutive draw calls,
// so that objects such as android.graphics.Paint and intermediate geometry
// are not created again on every call.


static class CacheForRibbonIcon {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF bezierRect = new RectF();
    private static Path bezierPath = new Path();
    private static RectF bezier3Rect = new RectF();
    private static Path bezier3Path = new Path();
    private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

    private CacheForRibbonIcon() {}
}


static class CacheForRibbonIconTapped {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF bezierRect = new RectF();
    private static Path bezierPath = new Path();
    private static RectF bezier3Rect = new RectF();
    private static Path bezier3Path = new Path();
    private static PaintCodeLinearGradient bezier3PathGradient = new PaintCodeLinearGradient();

    private CacheForRibbonIconTapped() {}
}


static class CacheForTagsIcon {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF bezierRect = new RectF();
    private static Path bezierPath = new Path();

    private CacheForTagsIcon() {}
}


static class CacheForFontsIcon {
    private static Paint paint = new Paint();
    private static RectF originalFrame = new RectF(0.0f, 0.0f, 24.0f, 24.0f);
    private static RectF resizedFrame = new RectF();
    private static RectF rectangle590Copy7Rect = new RectF();
    private static Path rectangle590Copy7Path = new Path();
    private static RectF bezier2Rect = new RectF();
    private static Path bezier2Path = new Path();

    private CacheForFontsIcon() {}
}


// Shared resources to cache
static class GlobalCache {
private GlobalCache() {}

    /**
     * These transfer modes are shared by all icons. DST_OUT erases the destination where the
     * source is opaque, which the inner shadow relies on.
     */
    static PorterDuffXfermode blendModeSourceIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    static PorterDuffXfermode blendModeDestinationOut = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
}



/**
 * This selects how resizingBehaviorApply fits the 24 x 24 design box into the caller's frame.
 */
public enum ResizingBehavior {

    /**
     *     Aspect Fit:
     *     The content fits inside the target rectangle.
     */
    AspectFit,



    /**
     *     Aspect Fill:
     *     The content fills the target rectangle. This may cut off some of the content.
     */
    AspectFill,



    /**
     *     Stretch:
     *     The content is stretched to fit the target rectangle.
     */
    Stretch,



    /**
     *     Center:
     *     The content is centered in the target rectangle.
     */
    Center}
}
