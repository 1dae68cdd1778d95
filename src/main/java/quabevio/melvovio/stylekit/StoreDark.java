/*
 * Draws two vector icons onto an Android Canvas: an outline shape with two small circles under it,
 * and a three-column shelf of framed panels. Both are designed in a 24 by 24 unit space. Each full
 * draw method saves the canvas and asks resizingBehaviorApply where that space lands in the
 * caller's frame. It then translates and scales the canvas, fills its paths with the shared static
 * colors and gradient, and restores the canvas. When the tapped flag is set, it paints the main
 * outline again in an opaque accent color. The bitmap helpers render either icon at its native 24
 * by 24 pixels.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Holds only static members, so every method is called on the class and reads the same public
 * color fields.
 */
class StoreDark {

    // /// <summary>
    // /// The resizing behaviors for a set of paths.
    // /// <ul>
    // /// <li><i>aspectFill</i>: Preserve aspect ratio, filling rect and cropping.</li>
     // /// /// <li><i>aspectFit</i>: Preserve aspect ratio, filling rect and (perhaps) leaving gaps.</li>
     // /// /// <li><i>stretch</i>: Change aspect ratio if required so no gaps.</li>
     // /// /// <li><i>center</i>: Do not change scale prior to drawing.</li>
     // /// /// </ul>
     // /// /// </summary>
    public enum ResizingBehavior {AspectFit, AspectFill, Stretch, Center};

    /**
     * Opaque white and black are declared for callers; neither draw method shown here paints with
     * them.
     */
    static public int white = Color.argb(255, 255, 255, 255);
    static public int black = Color.argb(255, 0, 0, 0);
    /**
     * Gray of 0x8a in each channel at alpha 0x8a, which is 138 of 255 or about 54 percent. The
     * main outlines of both icons are filled with it.
     */
    static public int iconColor = Color.argb(0x8a, 0x8a, 0x8a, 0x8a);
    /**
     * Same color as iconColor with alpha 0x12, which is 18 of 255 or about 7 percent. This is
     * where the name's percentage comes from. It is the first stop of iconGradient and also the
     * flat fill of one shelf slot.
     */
    static public int iconColor7Percent = PaintCodeColor.colorByChangingAlpha(iconColor, 0x12);
    /**
     * Same color with alpha 0, so fully transparent; it is the last stop of iconGradient.
     */
    static public int iconColor0Percent = PaintCodeColor.colorByChangingAlpha(iconColor, 0x0);
    /**
     * Opaque green accent used only for the tapped overlays.
     */
    static public int iconColorTappd = Color.argb(0xff, 0x77, 0xaa, 0x3c);
    /**
     * Built once, when the class is initialized, from the two faded colors in that order, with
     * null passed for the stop positions. Later reassigning any of these public color fields does
     * not rebuild the gradient or the derived colors above it.
     */
    static public PaintCodeGradient iconGradient = new PaintCodeGradient(new int[]{iconColor7Percent, iconColor0Percent}, null);

    //// <summary>
    //// Custom drawing module.  The module methods are static.
    //// </summary>

    //// <summary>
    //// Sizes a rect based on the indicated behavior.
    //// The aspect argument is used for calculations.
    //// <i>aspectFill</i> will return a rect that is larger than the frame.
    //// <i>aspectFit</i> will return a rect that is smaller than the frame.
    //// <i>stretch</i> will return the frame passed into this method.
    //// <i>center</i> will return a rect that is centered withing the frame and maintains it's original size.
    //// Note: The origin property of the <code>rect</code> argument is ignored.
    //// </summary>
    //// <param name="rect">The rect to base the calculation on. Note, only the size property
    ///                      is considered, the origin is ignored.</param>
    //// <param name="newRect">The rect to use to position the result.</param>
    //// <returns>Returns the result.</returns>
    static public RectF resizingBehaviorApply(ResizingBehavior resizingBehavior,  RectF rect, RectF newRect)
    {
        // If the two rects are equal by value, or there is no target, the source rect is returned
        // unchanged, so the drawing keeps its own size and origin. rect.equals(null) is false, so
        // a null newRect still reaches the second test. A null rect would throw here.
        if (rect.equals(newRect) || newRect == null)
            return rect;

        // Stretch hands back the target rect itself, not a copy. Width and height then scale
        // separately, so the aspect ratio can change.
        if (resizingBehavior == ResizingBehavior.Stretch)
            return newRect;

        PointF size = new PointF();

        // Per-axis ratio of target size to source size. A source with zero width or height divides
        // by zero, which gives an infinite or NaN float rather than an exception.
        size.x = Math.abs(newRect.width() / rect.width());
        size.y = Math.abs(newRect.height() / rect.height());

        // Holds the single factor applied to both axes below, so every case except Stretch keeps
        // the source's aspect ratio.
        float  scale = 0.0F;

        // Example with a 24x24 source and a frame of (0,0,48,36): size is (2, 1.5). AspectFit
        // picks 1.5, AspectFill picks 2, and Center uses 1.
        switch (resizingBehavior)
        {

        case AspectFit:
            {
                // Taking the smaller ratio keeps the whole source inside the frame. In the example
                // the result is 36x36, leaving 12 units of gap across the width.
                scale = Math.min(size.x, size.y);
                break;
            }

        case AspectFill:
            {
                // Taking the larger ratio covers the whole frame. In the example the result is
                // 48x48, overflowing 6 units above and below.
                scale = Math.max(size.x, size.y);
                break;
            }

        case Center:
            {
                // Keeps the source's own size and only moves it to the frame's center.
                scale = 1.0F;
                break;
            }

        // Stretch already returned above, so this label is not reached with it.
        case Stretch:
        default:
            break;

        }

        // The size point is reused to hold the scaled result. abs keeps the size positive even for
        // a source whose right or bottom edge lies before its left or top.
        size.x = Math.abs(rect.width() * scale);
        size.y = Math.abs(rect.height() * scale);

        // Starts from a zero-size rect at the frame's center and grows it by half the size on each
        // side. The source's origin is therefore ignored. In the example, AspectFit gives
        // (6,0,42,36), AspectFill gives (0,-6,48,42) and Center gives (12,6,36,30).
        rect = new RectF(newRect.centerX(),newRect.centerY(),newRect.centerX(),newRect.centerY());
        rect.inset(-size.x / 2, -size.y / 2);

        return rect;
    }

    //// <summary>
    //// Draws the store icon.
    //// </summary>
    //// <param name="frame">Optional frame size to relocate the drawing.</param>
    //// <param name="resizing">Optional behavior method to apply when changing from one bounds to another.</param>
    //// <param name="tappedFlag">If set, then draw alternate icon</param>
    static public void draw(Canvas ctx)
    {
        // A default frame equal to the 24-unit design bounds makes resizingBehaviorApply return
        // the bounds unchanged. The canvas is then translated by 0 and scaled by 1, drawing one
        // unit per canvas pixel.
        draw(ctx, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, false);
    }

    static public void draw(Canvas ctx, boolean tappedFlag)
    {
        draw(ctx, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tappedFlag);
    }

    /**
     * Same as the full overload with AspectFit, so the icon is scaled uniformly and centered in
     * frame.
     */
    static public void draw(Canvas ctx, RectF frame, boolean tappedFlag)
    {
        draw(ctx, frame, ResizingBehavior.AspectFit, tappedFlag);
    }

    static public void draw(Canvas ctx, RectF frame, ResizingBehavior resizing, boolean tappedFlag)
    {
        // Pairs with the restore at the end, so the translate and scale below, and nothing else
        // set here, remain on the caller's canvas afterwards.
        ctx.save();

    //// Resize
        {
            RectF  newImageBounds = new RectF(0, 0, 24, 24);
            // A null frame returns the design bounds, which gives scale 1 and no offset.
            RectF  newRect = resizingBehaviorApply(resizing, newImageBounds, frame);
            // Moves the origin to the top-left of the fitted rect; the PointF objects only carry
            // left and top.
            ctx.translate(new PointF(newRect.left, newRect.top).x,new PointF(newRect.left, newRect.top).y);
            // Maps 24 design units onto the fitted size per axis. With frame (0,0,48,36) and
            // AspectFit this is a translate of (6,0) and a scale of 1.5 on both axes. With Stretch
            // it would be 2 across and 1.5 down.
            ctx.scale(newRect.width() / 24, newRect.height() / 24);
        }

    //// _Page-2
    //// storeShelf-2
        {
    //// Rectangle-3 Drawing
            RectF  rectangle3Rect = new RectF(2F, 5F, 21.78F, 20.5F);
            // The first subpath is a single closed contour made of straight edges and rounded
            // corners. It is followed by two circles of radius 1.25 centered at (10.25,19.25) and
            // (18.25,19.25), each built from four cubic quarter arcs.
            Path rectangle3Path = new Path();
            rectangle3Path.moveTo(21F, 9F);
            rectangle3Path.cubicTo(21.55F, 9F, 21.89F, 9.43F, 21.75F, 9.96F);
            rectangle3Path.lineTo(20.19F, 16.04F);
            rectangle3Path.cubicTo(20.05F, 16.57F, 19.49F, 17F, 18.93F, 17F);
            rectangle3Path.lineTo(10.01F, 17F);
            rectangle3Path.cubicTo(9.44F, 17F, 8.82F, 16.59F, 8.59F, 16.08F);
            rectangle3Path.lineTo(5.01F, 7.99F);
            rectangle3Path.cubicTo(4.78F, 7.47F, 4.15F, 7.07F, 3.6F, 7.07F);
            rectangle3Path.lineTo(3.64F, 7.07F);
            rectangle3Path.cubicTo(3.1F, 7.07F, 2.45F, 6.67F, 2.21F, 6.17F);
            rectangle3Path.lineTo(2.09F, 5.9F);
            rectangle3Path.cubicTo(1.85F, 5.4F, 2.11F, 5F, 2.66F, 5F);
            rectangle3Path.lineTo(4.51F, 5F);
            rectangle3Path.cubicTo(4.78F, 5F, 5.1F, 5.2F, 5.23F, 5.46F);
            rectangle3Path.lineTo(10F, 15F);
            rectangle3Path.lineTo(19F, 15F);
            rectangle3Path.lineTo(20.67F, 10F);
            rectangle3Path.lineTo(11.51F, 10F);
            rectangle3Path.cubicTo(11.23F, 10F, 11F, 9.77F, 11F, 9.5F);
            rectangle3Path.cubicTo(11F, 9.22F, 11.22F, 9F, 11.51F, 9F);
            rectangle3Path.lineTo(20.99F, 9F);
            rectangle3Path.cubicTo(21F, 9F, 21F, 9F, 21F, 9F);
            rectangle3Path.close();
            rectangle3Path.moveTo(10.25F, 20.5F);
            rectangle3Path.cubicTo(10.94F, 20.5F, 11.5F, 19.94F, 11.5F, 19.25F);
            rectangle3Path.cubicTo(11.5F, 18.56F, 10.94F, 18F, 10.25F, 18F);
            rectangle3Path.cubicTo(9.56F, 18F, 9F, 18.56F, 9F, 19.25F);
            rectangle3Path.cubicTo(9F, 19.94F, 9.56F, 20.5F, 10.25F, 20.5F);
            rectangle3Path.close();
            rectangle3Path.moveTo(18.25F, 20.5F);
            rectangle3Path.cubicTo(18.94F, 20.5F, 19.5F, 19.94F, 19.5F, 19.25F);
            rectangle3Path.cubicTo(19.5F, 18.56F, 18.94F, 18F, 18.25F, 18F);
            rectangle3Path.cubicTo(17.56F, 18F, 17F, 18.56F, 17F, 19.25F);
            rectangle3Path.cubicTo(17F, 19.94F, 17.56F, 20.5F, 18.25F, 20.5F);
            rectangle3Path.close();

            // Paths and paints are created anew on every call; anti-aliasing smooths the scaled
            // curves.
            Paint rectangle3Paint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            // With even-odd filling, a point is painted only if a ray from it crosses the path's
            // contours an odd number of times, so where contours overlap they cut holes rather
            // than merge.
            rectangle3Path.setFillType(Path.FillType.EVEN_ODD);
            rectangle3Paint.setStyle(Paint.Style.FILL);
            rectangle3Paint.setColor(iconColor);
            ctx.drawPath(rectangle3Path, rectangle3Paint);

    //// Rectangle-2 Drawing
            RectF  rectangle2Rect = new RectF(7.5F, 10F, 20.67F, 15F);
            // Quadrilateral with corners (7.5,10), (20.67,10), (19,15) and (10,15). It is drawn
            // after the gray outline, so where they overlap it paints on top.
            Path rectangle2Path = new Path();
            rectangle2Path.moveTo(7.5F, 10F);
            rectangle2Path.lineTo(20.67F, 10F);
            rectangle2Path.lineTo(19F, 15F);
            rectangle2Path.lineTo(10F, 15F);
            rectangle2Path.lineTo(7.5F, 10F);
            rectangle2Path.close();

            Paint rectangle2Paint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            rectangle2Path.setFillType(Path.FillType.EVEN_ODD);
            rectangle2Paint.setStyle(Paint.Style.FILL);
            // The arguments are the corners of the quadrilateral's bounds, bottom-right (20.67,15)
            // first and top-left (7.5,10) second. Because the shader is given in design units, the
            // canvas scale stretches it along with the shape.
            rectangle2Paint.setShader(iconGradient.linearGradient(20.67F, 15F,  7.5F, 10F));
            ctx.drawPath(rectangle2Path, rectangle2Paint);

            // The overlay repeats rectangle3Path coordinate for coordinate, so any change to that
            // shape has to be made in both places to keep them aligned.
            if (tappedFlag)
            {
    //// Rectangle-3 Drawing
                RectF  rectangle3tappedRect = new RectF(2F, 5F, 21.78F, 20.5F);
                Path rectangle3tappedPath = new Path();
                rectangle3tappedPath.moveTo(21F, 9F);
                rectangle3tappedPath.cubicTo(21.55F, 9F, 21.89F, 9.43F, 21.75F, 9.96F);
                rectangle3tappedPath.lineTo(20.19F, 16.04F);
                rectangle3tappedPath.cubicTo(20.05F, 16.57F, 19.49F, 17F, 18.93F, 17F);
                rectangle3tappedPath.lineTo(10.01F, 17F);
                rectangle3tappedPath.cubicTo(9.44F, 17F, 8.82F, 16.59F, 8.59F, 16.08F);
                rectangle3tappedPath.lineTo(5.01F, 7.99F);
                rectangle3tappedPath.cubicTo(4.78F, 7.47F, 4.15F, 7.07F, 3.6F, 7.07F);
                rectangle3tappedPath.lineTo(3.64F, 7.07F);
                rectangle3tappedPath.cubicTo(3.1F, 7.07F, 2.45F, 6.67F, 2.21F, 6.17F);
                rectangle3tappedPath.lineTo(2.09F, 5.9F);
                rectangle3tappedPath.cubicTo(1.85F, 5.4F, 2.11F, 5F, 2.66F, 5F);
                rectangle3tappedPath.lineTo(4.51F, 5F);
                rectangle3tappedPath.cubicTo(4.78F, 5F, 5.1F, 5.2F, 5.23F, 5.46F);
                rectangle3tappedPath.lineTo(10F, 15F);
                rectangle3tappedPath.lineTo(19F, 15F);
                rectangle3tappedPath.lineTo(20.67F, 10F);
                rectangle3tappedPath.lineTo(11.51F, 10F);
                rectangle3tappedPath.cubicTo(11.23F, 10F, 11F, 9.77F, 11F, 9.5F);
                rectangle3tappedPath.cubicTo(11F, 9.22F, 11.22F, 9F, 11.51F, 9F);
                rectangle3tappedPath.lineTo(20.99F, 9F);
                rectangle3tappedPath.cubicTo(21F, 9F, 21F, 9F, 21F, 9F);
                rectangle3tappedPath.close();
                rectangle3tappedPath.moveTo(10.25F, 20.5F);
                rectangle3tappedPath.cubicTo(10.94F, 20.5F, 11.5F, 19.94F, 11.5F, 19.25F);
                rectangle3tappedPath.cubicTo(11.5F, 18.56F, 10.94F, 18F, 10.25F, 18F);
                rectangle3tappedPath.cubicTo(9.56F, 18F, 9F, 18.56F, 9F, 19.25F);
                rectangle3tappedPath.cubicTo(9F, 19.94F, 9.56F, 20.5F, 10.25F, 20.5F);
                rectangle3tappedPath.close();
                rectangle3tappedPath.moveTo(18.25F, 20.5F);
                rectangle3tappedPath.cubicTo(18.94F, 20.5F, 19.5F, 19.94F, 19.5F, 19.25F);
                rectangle3tappedPath.cubicTo(19.5F, 18.56F, 18.94F, 18F, 18.25F, 18F);
                rectangle3tappedPath.cubicTo(17.56F, 18F, 17F, 18.56F, 17F, 19.25F);
                rectangle3tappedPath.cubicTo(17F, 19.94F, 17.56F, 20.5F, 18.25F, 20.5F);
                rectangle3tappedPath.close();

                Paint rectangle3tappedPaint = new Paint( Paint.ANTI_ALIAS_FLAG);;
                rectangle3tappedPath.setFillType(Path.FillType.EVEN_ODD);
                rectangle3tappedPaint.setStyle(Paint.Style.FILL);
                // The accent is fully opaque, so this fill covers the semi-transparent gray
                // outline drawn earlier instead of blending with it.
                rectangle3tappedPaint.setColor(iconColorTappd);
                ctx.drawPath(rectangle3tappedPath, rectangle3tappedPaint);
            }
        }

        // Undoes the translate and scale set after the save at the top of this method.
        ctx.restore();
    }



    //// <summary>
    //// Draws the library icon.
    //// </summary>
    //// <param name="frame">Optional frame size to relocate the drawing.</param>
    //// <param name="resizing">Optional behavior method to apply when changing from one bounds to another.</param>
    //// <param name="tappedFlag">If set, then draw alternate icon</param>
    static public void drawLibraryIcon(Canvas ctx, boolean tappedFlag)
    {
        // Uses the 24-unit design bounds as the frame, which draws at scale 1 with no offset.
        drawLibraryIcon(ctx, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tappedFlag);
    }

    static public void drawLibraryIcon(Canvas ctx, RectF frame, ResizingBehavior resizing, boolean tappedFlag)
    {
        // Balanced by the restore at the end of the method, so the caller's canvas transform comes
        // back unchanged.
        ctx.save();

        // Initialization
        {

    //// Resize
            RectF  newImageBounds = new RectF(0, 0, 24, 24);
            RectF  newRect = resizingBehaviorApply(resizing, newImageBounds, frame);

            ctx.translate(new PointF(newRect.left, newRect.top).x,new PointF(newRect.left, newRect.top).y);
            // Same mapping as in draw: the scale is the fitted size divided by 24 per axis.
            ctx.scale(newRect.width() / 24, newRect.height() / 24);
        }

    //// _Page-1
    //// bookshelf-1
        {
    //// Bookshelf-1 Drawing
    //// Create the base path shape
            RectF  bookshelf1Rect = new RectF(2F, 2F, 22F, 22F);
            // The path holds three outer rectangles: (2,3)-(7,22), (8,2)-(15,22) and
            // (16,5)-(22,22). Each has smaller rectangles nested inside it. Under even-odd fill, a
            // point at (9.5,6) lies inside two contours and is left empty. A point at (12,10) also
            // lies inside the plus-shaped contour, crosses three contours, and is filled. The
            // result is three gray frames with empty slots, each holding a small filled mark.
            Path bookshelf1Path = new Path();
            bookshelf1Path.moveTo(9F, 5F);
            bookshelf1Path.lineTo(9F, 17F);
            bookshelf1Path.lineTo(14F, 17F);
            bookshelf1Path.lineTo(14F, 5F);
            bookshelf1Path.lineTo(9F, 5F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(9F, 4F);
            bookshelf1Path.lineTo(9F, 3F);
            bookshelf1Path.lineTo(14F, 3F);
            bookshelf1Path.lineTo(14F, 4F);
            bookshelf1Path.lineTo(9F, 4F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(9F, 18F);
            bookshelf1Path.lineTo(9F, 19F);
            bookshelf1Path.lineTo(14F, 19F);
            bookshelf1Path.lineTo(14F, 18F);
            bookshelf1Path.lineTo(9F, 18F);
            bookshelf1Path.close();
            // The plus-shaped contour, spanning x 10 to 13 and y 7 to 12, sits inside the central
            // slot (9,5)-(14,17), so it is filled at depth three.
            bookshelf1Path.moveTo(11F, 8F);
            bookshelf1Path.lineTo(11F, 7F);
            bookshelf1Path.lineTo(12F, 7F);
            bookshelf1Path.lineTo(12F, 8F);
            bookshelf1Path.lineTo(13F, 8F);
            bookshelf1Path.lineTo(13F, 9F);
            bookshelf1Path.lineTo(12F, 9F);
            bookshelf1Path.lineTo(12F, 12F);
            bookshelf1Path.lineTo(11F, 12F);
            bookshelf1Path.lineTo(11F, 9F);
            bookshelf1Path.lineTo(10F, 9F);
            bookshelf1Path.lineTo(10F, 8F);
            bookshelf1Path.lineTo(11F, 8F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(17F, 7F);
            bookshelf1Path.lineTo(17F, 6F);
            bookshelf1Path.lineTo(21F, 6F);
            bookshelf1Path.lineTo(21F, 7F);
            bookshelf1Path.lineTo(17F, 7F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(17F, 8F);
            bookshelf1Path.lineTo(17F, 19F);
            bookshelf1Path.lineTo(21F, 19F);
            bookshelf1Path.lineTo(21F, 8F);
            bookshelf1Path.lineTo(17F, 8F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(3F, 5F);
            bookshelf1Path.lineTo(3F, 4F);
            bookshelf1Path.lineTo(6F, 4F);
            bookshelf1Path.lineTo(6F, 5F);
            bookshelf1Path.lineTo(3F, 5F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(3F, 6F);
            bookshelf1Path.lineTo(3F, 19F);
            bookshelf1Path.lineTo(6F, 19F);
            bookshelf1Path.lineTo(6F, 6F);
            bookshelf1Path.lineTo(3F, 6F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(2F, 3F);
            bookshelf1Path.lineTo(2F, 22F);
            bookshelf1Path.lineTo(7F, 22F);
            bookshelf1Path.lineTo(7F, 3F);
            bookshelf1Path.lineTo(2F, 3F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(4F, 17F);
            bookshelf1Path.lineTo(4F, 18F);
            bookshelf1Path.lineTo(5F, 18F);
            bookshelf1Path.lineTo(5F, 17F);
            bookshelf1Path.lineTo(4F, 17F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(16F, 5F);
            bookshelf1Path.lineTo(16F, 22F);
            bookshelf1Path.lineTo(22F, 22F);
            bookshelf1Path.lineTo(22F, 5F);
            bookshelf1Path.lineTo(16F, 5F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(8F, 2F);
            bookshelf1Path.lineTo(8F, 22F);
            bookshelf1Path.lineTo(15F, 22F);
            bookshelf1Path.lineTo(15F, 2F);
            bookshelf1Path.lineTo(8F, 2F);
            bookshelf1Path.close();
            bookshelf1Path.moveTo(18F, 17F);
            bookshelf1Path.lineTo(18F, 18F);
            bookshelf1Path.lineTo(20F, 18F);
            bookshelf1Path.lineTo(20F, 17F);
            bookshelf1Path.lineTo(18F, 17F);
            bookshelf1Path.close();

            Paint bookshelf1Paint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            // Even-odd filling is what turns the nested rectangles into holes; a nonzero rule
            // could fill the slots solid instead.
            bookshelf1Path.setFillType(Path.FillType.EVEN_ODD);
            bookshelf1Paint.setStyle(Paint.Style.FILL);
            bookshelf1Paint.setColor(iconColor);
            ctx.drawPath(bookshelf1Path, bookshelf1Paint);

        }

    //// _Page-1
    //// bookshelf-2
        {
    //// Bookshelf-2 Drawing
    //// Create the base path shape
            RectF  bookshelf2Rect = new RectF(3F, 6F, 6F, 19F);
            // Fills the left slot (3,6)-(6,19) that bookshelf1Path leaves empty. Even-odd cuts out
            // the square (4,17)-(5,18), which bookshelf1Path already fills in gray, so the two
            // fills do not stack there.
            Path bookshelf2Path = new Path();
            bookshelf2Path.moveTo(3F, 6F);
            bookshelf2Path.lineTo(6F, 6F);
            bookshelf2Path.lineTo(6F, 19F);
            bookshelf2Path.lineTo(3F, 19F);
            bookshelf2Path.lineTo(3F, 6F);
            bookshelf2Path.close();
            bookshelf2Path.moveTo(4F, 17F);
            bookshelf2Path.lineTo(5F, 17F);
            bookshelf2Path.lineTo(5F, 18F);
            bookshelf2Path.lineTo(4F, 18F);
            bookshelf2Path.lineTo(4F, 17F);
            bookshelf2Path.close();

            Paint bookshelf2Paint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            bookshelf2Path.setFillType(Path.FillType.EVEN_ODD);
            bookshelf2Paint.setStyle(Paint.Style.FILL);
            // The gradient runs vertically along the slot's center line x = 4.5, from its bottom
            // edge at 19 to its top edge at 6.
            bookshelf2Paint.setShader(iconGradient.linearGradient(4.5F, 19F,  4.5F, 6F));
            ctx.drawPath(bookshelf2Path, bookshelf2Paint);

        }

    //// _Page-1
    //// bookshelf-3
        {
    //// Bookshelf-3 Drawing
    //// Create the base path shape
            RectF  bookshelf3Rect = new RectF(17F, 8F, 21F, 19F);
            // Same pattern for the right slot (17,8)-(21,19), leaving a hole for the already-gray
            // mark (18,17)-(20,18).
            Path bookshelf3Path = new Path();
            bookshelf3Path.moveTo(17F, 8F);
            bookshelf3Path.lineTo(21F, 8F);
            bookshelf3Path.lineTo(21F, 19F);
            bookshelf3Path.lineTo(17F, 19F);
            bookshelf3Path.lineTo(17F, 8F);
            bookshelf3Path.close();
            bookshelf3Path.moveTo(18F, 17F);
            bookshelf3Path.lineTo(20F, 17F);
            bookshelf3Path.lineTo(20F, 18F);
            bookshelf3Path.lineTo(18F, 18F);
            bookshelf3Path.lineTo(18F, 17F);
            bookshelf3Path.close();

            Paint bookshelf3Paint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            bookshelf3Path.setFillType(Path.FillType.EVEN_ODD);
            bookshelf3Paint.setStyle(Paint.Style.FILL);
            // Runs vertically along x = 19, the slot's center, from the bottom edge at 19 to the
            // top edge at 8.
            bookshelf3Paint.setShader(iconGradient.linearGradient(19F, 19F,  19F, 8F));

            ctx.drawPath(bookshelf3Path, bookshelf3Paint);
        }

    //// _Page-1
    //// bookshelf-4
        {
    //// Path-1 Drawing
            RectF path1Rect = new RectF(9F, 18F, 14F, 19F);
            // A single rectangle matching the hole (9,18)-(14,19) in the center column. Because it
            // is only one contour, the fill type does not matter.
            Path path1Path = new Path();
            path1Path.addRect(path1Rect, Path.Direction.CW);

            Paint fillPaint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            fillPaint.setStyle(Paint.Style.FILL);
            // Uses a flat 7 percent tint, the same value as the gradient's starting color, rather
            // than the gradient.
            fillPaint.setColor(iconColor7Percent);

            ctx.drawPath(path1Path, fillPaint);
        }

    //// _Page-1
    //// bookshelf-5
        {
    //// Bookshelf-1 Drawing
    //// Create the base path shape
            RectF  bookshelfRect = new RectF(9F, 5F, 14F, 17F);
            // Fills the central slot (9,5)-(14,17). Even-odd cuts out the plus shape that
            // bookshelf1Path already fills gray, so the gradient surrounds it without covering it.
            Path bookshelfPath = new Path();
            bookshelfPath.moveTo(11F, 8F);
            bookshelfPath.lineTo(11F, 7F);
            bookshelfPath.lineTo(12F, 7F);
            bookshelfPath.lineTo(12F, 8F);
            bookshelfPath.lineTo(13F, 8F);
            bookshelfPath.lineTo(13F, 9F);
            bookshelfPath.lineTo(12F, 9F);
            bookshelfPath.lineTo(12F, 12F);
            bookshelfPath.lineTo(11F, 12F);
            bookshelfPath.lineTo(11F, 9F);
            bookshelfPath.lineTo(10F, 9F);
            bookshelfPath.lineTo(10F, 8F);
            bookshelfPath.lineTo(11F, 8F);
            bookshelfPath.close();
            bookshelfPath.moveTo(9F, 5F);
            bookshelfPath.lineTo(14F, 5F);
            bookshelfPath.lineTo(14F, 17F);
            bookshelfPath.lineTo(9F, 17F);
            bookshelfPath.lineTo(9F, 5F);
            bookshelfPath.close();

            Paint bookshelfPaint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            bookshelfPath.setFillType(Path.FillType.EVEN_ODD);
            bookshelfPaint.setStyle(Paint.Style.FILL);
            // Runs vertically along x = 11.5, the slot's center, from its bottom edge at 17 to its
            // top edge at 5.
            bookshelfPaint.setShader(iconGradient.linearGradient(11.5F, 17F,  11.5F, 5F));

            ctx.drawPath(bookshelfPath, bookshelfPaint);
        }


        // Drawn last, the overlay repeats bookshelf1Path exactly. The opaque accent replaces the
        // gray frames and marks, while the gradient-filled slots stay visible through the same
        // even-odd holes.
        if (tappedFlag)
        {
    //// Bookshelf-1 Drawing
    //// Create the base path shape
            RectF  tappedRect = new RectF(2F, 2F, 22F, 22F);
            Path tappedPath = new Path();
            tappedPath.moveTo(9F, 5F);
            tappedPath.lineTo(9F, 17F);
            tappedPath.lineTo(14F, 17F);
            tappedPath.lineTo(14F, 5F);
            tappedPath.lineTo(9F, 5F);
            tappedPath.close();
            tappedPath.moveTo(9F, 4F);
            tappedPath.lineTo(9F, 3F);
            tappedPath.lineTo(14F, 3F);
            tappedPath.lineTo(14F, 4F);
            tappedPath.lineTo(9F, 4F);
            tappedPath.close();
            tappedPath.moveTo(9F, 18F);
            tappedPath.lineTo(9F, 19F);
            tappedPath.lineTo(14F, 19F);
            tappedPath.lineTo(14F, 18F);
            tappedPath.lineTo(9F, 18F);
            tappedPath.close();
            tappedPath.moveTo(11F, 8F);
            tappedPath.lineTo(11F, 7F);
            tappedPath.lineTo(12F, 7F);
            tappedPath.lineTo(12F, 8F);
            tappedPath.lineTo(13F, 8F);
            tappedPath.lineTo(13F, 9F);
            tappedPath.lineTo(12F, 9F);
            tappedPath.lineTo(12F, 12F);
            tappedPath.lineTo(11F, 12F);
            tappedPath.lineTo(11F, 9F);
            tappedPath.lineTo(10F, 9F);
            tappedPath.lineTo(10F, 8F);
            tappedPath.lineTo(11F, 8F);
            tappedPath.close();
            tappedPath.moveTo(17F, 7F);
            tappedPath.lineTo(17F, 6F);
            tappedPath.lineTo(21F, 6F);
            tappedPath.lineTo(21F, 7F);
            tappedPath.lineTo(17F, 7F);
            tappedPath.close();
            tappedPath.moveTo(17F, 8F);
            tappedPath.lineTo(17F, 19F);
            tappedPath.lineTo(21F, 19F);
            tappedPath.lineTo(21F, 8F);
            tappedPath.lineTo(17F, 8F);
            tappedPath.close();
            tappedPath.moveTo(3F, 5F);
            tappedPath.lineTo(3F, 4F);
            tappedPath.lineTo(6F, 4F);
            tappedPath.lineTo(6F, 5F);
            tappedPath.lineTo(3F, 5F);
            tappedPath.close();
            tappedPath.moveTo(3F, 6F);
            tappedPath.lineTo(3F, 19F);
            tappedPath.lineTo(6F, 19F);
            tappedPath.lineTo(6F, 6F);
            tappedPath.lineTo(3F, 6F);
            tappedPath.close();
            tappedPath.moveTo(2F, 3F);
            tappedPath.lineTo(2F, 22F);
            tappedPath.lineTo(7F, 22F);
            tappedPath.lineTo(7F, 3F);
            tappedPath.lineTo(2F, 3F);
            tappedPath.close();
            tappedPath.moveTo(4F, 17F);
            tappedPath.lineTo(4F, 18F);
            tappedPath.lineTo(5F, 18F);
            tappedPath.lineTo(5F, 17F);
            tappedPath.lineTo(4F, 17F);
            tappedPath.close();
            tappedPath.moveTo(16F, 5F);
            tappedPath.lineTo(16F, 22F);
            tappedPath.lineTo(22F, 22F);
            tappedPath.lineTo(22F, 5F);
            tappedPath.lineTo(16F, 5F);
            tappedPath.close();
            tappedPath.moveTo(8F, 2F);
            tappedPath.lineTo(8F, 22F);
            tappedPath.lineTo(15F, 22F);
            tappedPath.lineTo(15F, 2F);
            tappedPath.lineTo(8F, 2F);
            tappedPath.close();
            tappedPath.moveTo(18F, 17F);
            tappedPath.lineTo(18F, 18F);
            tappedPath.lineTo(20F, 18F);
            tappedPath.lineTo(20F, 17F);
            tappedPath.lineTo(18F, 17F);
            tappedPath.close();

            Paint tappedPaint = new Paint( Paint.ANTI_ALIAS_FLAG);;
            tappedPath.setFillType(Path.FillType.EVEN_ODD);
            tappedPaint.setStyle(Paint.Style.FILL);
            tappedPaint.setColor(iconColorTappd);
            ctx.drawPath(tappedPath, tappedPaint);
        }

        // Undoes the translate and scale set after the save at the start of this method.
        ctx.restore();
    }

    /**
     * Returns a new 24 by 24 pixel bitmap with an alpha channel, drawn at one design unit per
     * pixel. The caller owns the bitmap.
     */
    static public Bitmap imageOfStoreIcon(boolean tappedFlag)
    {
        Bitmap output = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        // The canvas draws straight into output and is not kept after this method returns.
        Canvas ctx = new Canvas(output);
        draw(ctx,tappedFlag);
        return output;
    }

    /**
     * Same as imageOfStoreIcon, but renders the shelf icon, with or without the tapped overlay.
     */
    static public Bitmap imageOfLibraryIcon(boolean tappedFlag)
    {
        Bitmap output = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas ctx = new Canvas(output);
        drawLibraryIcon(ctx,tappedFlag);
        return output;
    }
}
