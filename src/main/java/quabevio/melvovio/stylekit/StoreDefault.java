/*
 * Draws two 24-by-24 vector icons onto an Android Canvas, a cart with two wheels and a row of
 * three book spines, each in an untapped and a tapped state, and can render either into a new
 * bitmap. Every drawing method maps its fixed 24-unit design box onto a frame through
 * resizingBehaviorApply, then translates and scales the canvas between a save and a restore so the
 * caller's matrix comes back unchanged. Shared static colours and one two-stop gradient feed every
 * paint. The tapped state paints the outline again in an opaque colour on top of the untapped
 * layers rather than replacing them. The bitmap helpers just call the default-frame drawing
 * overloads.
 */
package quabevio.melvovio.stylekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

class StoreDefault {
    //// Color Declarations
    static public int white = Color.argb(255, 255, 255, 255);
    static public int black = Color.argb(255, 0, 0, 0);
    /**
     * Base fill for every untapped outline: black with alpha 138 of 255, so the outline is
     * translucent and lets what lies beneath blend through.
     */
    static public int iconColor = Color.argb(138, 0, 0, 0);
    /**
     * Built from iconColor by PaintCodeColor.colorByChangingAlpha with argument 18; serves as the
     * first gradient stop and as the flat fill of the middle book's lower band.
     */
    static public int iconColor7Percent = PaintCodeColor.colorByChangingAlpha(StoreDefault.iconColor, 18);
    /**
     * Same derivation with argument 0; used only as the second stop of iconGradient.
     */
    static public int iconColor0Percent = PaintCodeColor.colorByChangingAlpha(StoreDefault.iconColor, 0);
    /**
     * Alpha 255, so a tapped outline painted over the translucent iconColor outline hides it
     * completely instead of blending with it.
     */
    static public int iconColorTappd = Color.argb(255, 119, 170, 60);

    //// Gradient Declarations
    static public PaintCodeGradient iconGradient = new PaintCodeGradient(
            new int[] {
                    StoreDefault.iconColor7Percent,
                    StoreDefault.iconColor0Percent
            },
            null);

    /**
     * The frame equals the design box, so resizingBehaviorApply returns it unchanged and the icon
     * is drawn at scale 1 in the canvas's current coordinates.
     */
    public static void draw(Canvas gc, boolean tapped) {
        StoreDefault.draw(gc, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * AspectFit keeps the icon square and centred in a non-square frame; for a 48x24 frame the
     * icon occupies x 12 to 36, y 0 to 24.
     */
    public static void draw(Canvas gc, RectF frame, boolean tapped) {
        StoreDefault.draw(gc, frame, ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Paints the outline, then the gradient basket, then, only when tapped, the outline again in
     * the tapped colour; later layers cover earlier ones, so this order sets what is visible.
     */
    public static void draw(Canvas gc, RectF frame, ResizingBehavior resizing, boolean tapped) {

        //// Resize to Target Frame
        {
            // Pairs with the restore at the end; without it the translate and scale below would
            // stay on gc and shift everything the caller draws afterwards.
            gc.save();
            RectF resizedFrame = StoreDefault.resizingBehaviorApply
                    (resizing, new RectF(0, 0, 24, 24), frame);
            // Translating before scaling keeps the offset in frame pixels: a design point (x, y)
            // lands at (left + x*w/24, top + y*h/24).
            gc.translate(new PointF(resizedFrame.left, resizedFrame.top).x,
                    new PointF(resizedFrame.left, resizedFrame.top).y);
            // With AspectFill and a 48x24 frame the resized frame is (0,-12,48,36), giving scale 2
            // on both axes; the icon then extends 12 pixels past the top and bottom, and nothing
            // here clips it.
            gc.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


            RectF squarePathRect = new RectF(2, 5, 21.78f, 20.5f);
            //// SquarePath Drawing
            Path squarePath = new Path();
            // One closed contour forms the body and handle; two more contours follow as wheels of
            // radius 1.25 centred at (10.25, 19.25) and (18.25, 19.25).
            squarePath.moveTo(21, 9);
            squarePath.cubicTo(21.55f, 9, 21.89f, 9.43f, 21.75f, 9.96f);
            squarePath.lineTo(20.19f, 16.04f);
            squarePath.cubicTo(20.05f, 16.57f, 19.49f, 17, 18.93f, 17);
            squarePath.lineTo(10.01f, 17);
            squarePath.cubicTo(9.44f, 17, 8.82f, 16.59f, 8.59f, 16.08f);
            squarePath.lineTo(5.01f, 7.99f);
            squarePath.cubicTo(4.78f, 7.47f, 4.15f, 7.07f, 3.6f, 7.07f);
            squarePath.lineTo(3.64f, 7.07f);
            squarePath.cubicTo(3.1f, 7.07f, 2.45f, 6.67f, 2.21f, 6.17f);
            squarePath.lineTo(2.09f, 5.9f);
            squarePath.cubicTo(1.85f, 5.4f, 2.11f, 5, 2.66f, 5);
            squarePath.lineTo(4.51f, 5);
            squarePath.cubicTo(4.78f, 5, 5.1f, 5.2f, 5.23f, 5.46f);
            squarePath.lineTo(10, 15);
            squarePath.lineTo(19, 15);
            squarePath.lineTo(20.67f, 10);
            squarePath.lineTo(11.51f, 10);
            squarePath.cubicTo(11.23f, 10, 11, 9.77f, 11, 9.5f);
            squarePath.cubicTo(11, 9.22f, 11.22f, 9, 11.51f, 9);
            squarePath.lineTo(20.99f, 9);
            squarePath.cubicTo(21, 9, 21, 9, 21, 9);
            squarePath.close();
            squarePath.moveTo(10.25f, 20.5f);
            squarePath.cubicTo(10.94f, 20.5f, 11.5f, 19.94f, 11.5f, 19.25f);
            squarePath.cubicTo(11.5f, 18.56f, 10.94f, 18, 10.25f, 18);
            squarePath.cubicTo(9.56f, 18, 9, 18.56f, 9, 19.25f);
            squarePath.cubicTo(9, 19.94f, 9.56f, 20.5f, 10.25f, 20.5f);
            squarePath.close();
            squarePath.moveTo(18.25f, 20.5f);
            squarePath.cubicTo(18.94f, 20.5f, 19.5f, 19.94f, 19.5f, 19.25f);
            squarePath.cubicTo(19.5f, 18.56f, 18.94f, 18, 18.25f, 18);
            squarePath.cubicTo(17.56f, 18, 17, 18.56f, 17, 19.25f);
            squarePath.cubicTo(17, 19.94f, 17.56f, 20.5f, 18.25f, 20.5f);
            squarePath.close();
            Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            squarePaint.setStyle(Paint.Style.FILL);
            squarePaint.setColor(iconColor);
            squarePath.setFillType(Path.FillType.EVEN_ODD);
            // Drawn before the trapezoid so the gradient layer lands on top of this translucent
            // fill.
            gc.drawPath(squarePath, squarePaint);

            RectF shapePathRect = new RectF(7.5f, 10, 20.67f, 15);
            //// ShapePath Drawing
            Path shapePath = new Path();
            // Its left edge lies on the outline's slanted line from (5.23, 5.46) to (10, 15): that
            // line has slope 2, so at y 10 it reaches x 5.23 + 4.54/2 = 7.5, and the other three
            // corners are points of the outline contour.
            shapePath.moveTo(7.5f, 10);
            shapePath.lineTo(20.67f, 10);
            shapePath.lineTo(19, 15);
            shapePath.lineTo(10, 15);
            shapePath.lineTo(7.5f, 10);
            shapePath.close();
            Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shapePaint.setStyle(Paint.Style.FILL);
            // Runs diagonally from the trapezoid's lower-right corner (20.67, 15) to its
            // upper-left corner (7.5, 10).
            shapePaint.setShader(iconGradient.linearGradient(20.67f, 15, 7.5f, 10));
            shapePath.setFillType(Path.FillType.EVEN_ODD);
            gc.drawPath(shapePath, shapePaint);

            // Repeats the exact outline geometry with the opaque tapped colour and draws it last
            // so it covers the translucent outline; the gradient trapezoid is not drawn again.
            if (tapped) {

                RectF squarePath1Rect = new RectF(2, 5, 21.78f, 20.5f);
                //// SquarePath 1 Drawing
                Path squarePath1 = new Path();
                squarePath1.moveTo(21, 9);
                squarePath1.cubicTo(21.55f, 9, 21.89f, 9.43f, 21.75f, 9.96f);
                squarePath1.lineTo(20.19f, 16.04f);
                squarePath1.cubicTo(20.05f, 16.57f, 19.49f, 17, 18.93f, 17);
                squarePath1.lineTo(10.01f, 17);
                squarePath1.cubicTo(9.44f, 17, 8.82f, 16.59f, 8.59f, 16.08f);
                squarePath1.lineTo(5.01f, 7.99f);
                squarePath1.cubicTo(4.78f, 7.47f, 4.15f, 7.07f, 3.6f, 7.07f);
                squarePath1.lineTo(3.64f, 7.07f);
                squarePath1.cubicTo(3.1f, 7.07f, 2.45f, 6.67f, 2.21f, 6.17f);
                squarePath1.lineTo(2.09f, 5.9f);
                squarePath1.cubicTo(1.85f, 5.4f, 2.11f, 5, 2.66f, 5);
                squarePath1.lineTo(4.51f, 5);
                squarePath1.cubicTo(4.78f, 5, 5.1f, 5.2f, 5.23f, 5.46f);
                squarePath1.lineTo(10, 15);
                squarePath1.lineTo(19, 15);
                squarePath1.lineTo(20.67f, 10);
                squarePath1.lineTo(11.51f, 10);
                squarePath1.cubicTo(11.23f, 10, 11, 9.77f, 11, 9.5f);
                squarePath1.cubicTo(11, 9.22f, 11.22f, 9, 11.51f, 9);
                squarePath1.lineTo(20.99f, 9);
                squarePath1.cubicTo(21, 9, 21, 9, 21, 9);
                squarePath1.close();
                squarePath1.moveTo(10.25f, 20.5f);
                squarePath1.cubicTo(10.94f, 20.5f, 11.5f, 19.94f, 11.5f, 19.25f);
                squarePath1.cubicTo(11.5f, 18.56f, 10.94f, 18, 10.25f, 18);
                squarePath1.cubicTo(9.56f, 18, 9, 18.56f, 9, 19.25f);
                squarePath1.cubicTo(9, 19.94f, 9.56f, 20.5f, 10.25f, 20.5f);
                squarePath1.close();
                squarePath1.moveTo(18.25f, 20.5f);
                squarePath1.cubicTo(18.94f, 20.5f, 19.5f, 19.94f, 19.5f, 19.25f);
                squarePath1.cubicTo(19.5f, 18.56f, 18.94f, 18, 18.25f, 18);
                squarePath1.cubicTo(17.56f, 18, 17, 18.56f, 17, 19.25f);
                squarePath1.cubicTo(17, 19.94f, 17.56f, 20.5f, 18.25f, 20.5f);
                squarePath1.close();
                Paint squarePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                squarePaint1.setStyle(Paint.Style.FILL);
                squarePaint1.setColor(iconColorTappd);
                squarePath1.setFillType(Path.FillType.EVEN_ODD);
                gc.drawPath(squarePath1, squarePaint1);

            }
            // Every path through the block reaches this restore, since no return sits between it
            // and the save.
            gc.restore();
        }
    }

    /**
     * Default-frame overload; no overload takes just a frame, so a caller wanting a custom frame
     * must also pass a ResizingBehavior.
     */
    public static void drawLibraryIcon(Canvas gc, boolean tapped) {
        StoreDefault.drawLibraryIcon(gc, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
    }

    /**
     * Paints the outline, three shading layers that fill the outline's hollows, a flat tinted band
     * and, only when tapped, the outline again in the opaque tapped colour.
     */
    public static void drawLibraryIcon(Canvas gc, RectF frame, ResizingBehavior resizing, boolean tapped) {

        //// Resize to Target Frame
        {
            // Same save, fit, translate and scale sequence as draw, with the same 24-unit design
            // box.
            gc.save();
            RectF resizedFrame = StoreDefault.resizingBehaviorApply
                    (resizing, new RectF(0, 0, 24, 24), frame);
            gc.translate(new PointF(resizedFrame.left, resizedFrame.top).x,
                    new PointF(resizedFrame.left, resizedFrame.top).y);
            gc.scale(resizedFrame.width() / 24, resizedFrame.height() / 24);


            RectF bookPathRect = new RectF(2, 2, 22, 22);
            //// BookPath Drawing
            Path bookPath = new Path();
            // Nested rectangles filled under EVEN_ODD: a point is painted when an odd number of
            // subpaths contain it. For example (11.5, 10) lies in the middle book (8,2)-(15,22),
            // its panel (9,5)-(14,17) and the cross, three in all, so it is filled; (9.5, 6) lies
            // in only the first two, so it stays empty.
            bookPath.moveTo(9, 5);
            bookPath.lineTo(9, 17);
            bookPath.lineTo(14, 17);
            bookPath.lineTo(14, 5);
            bookPath.lineTo(9, 5);
            bookPath.close();
            bookPath.moveTo(9, 4);
            bookPath.lineTo(9, 3);
            bookPath.lineTo(14, 3);
            bookPath.lineTo(14, 4);
            bookPath.lineTo(9, 4);
            bookPath.close();
            bookPath.moveTo(9, 18);
            bookPath.lineTo(9, 19);
            bookPath.lineTo(14, 19);
            bookPath.lineTo(14, 18);
            bookPath.lineTo(9, 18);
            bookPath.close();
            bookPath.moveTo(11, 8);
            bookPath.lineTo(11, 7);
            bookPath.lineTo(12, 7);
            bookPath.lineTo(12, 8);
            bookPath.lineTo(13, 8);
            bookPath.lineTo(13, 9);
            bookPath.lineTo(12, 9);
            bookPath.lineTo(12, 12);
            bookPath.lineTo(11, 12);
            bookPath.lineTo(11, 9);
            bookPath.lineTo(10, 9);
            bookPath.lineTo(10, 8);
            bookPath.lineTo(11, 8);
            bookPath.close();
            bookPath.moveTo(17, 7);
            bookPath.lineTo(17, 6);
            bookPath.lineTo(21, 6);
            bookPath.lineTo(21, 7);
            bookPath.lineTo(17, 7);
            bookPath.close();
            bookPath.moveTo(17, 8);
            bookPath.lineTo(17, 19);
            bookPath.lineTo(21, 19);
            bookPath.lineTo(21, 8);
            bookPath.lineTo(17, 8);
            bookPath.close();
            bookPath.moveTo(3, 5);
            bookPath.lineTo(3, 4);
            bookPath.lineTo(6, 4);
            bookPath.lineTo(6, 5);
            bookPath.lineTo(3, 5);
            bookPath.close();
            bookPath.moveTo(3, 6);
            bookPath.lineTo(3, 19);
            bookPath.lineTo(6, 19);
            bookPath.lineTo(6, 6);
            bookPath.lineTo(3, 6);
            bookPath.close();
            // Outer rectangles come after some of their inner ones; under EVEN_ODD only how many
            // subpaths contain a point matters, not their order.
            bookPath.moveTo(2, 3);
            bookPath.lineTo(2, 22);
            bookPath.lineTo(7, 22);
            bookPath.lineTo(7, 3);
            bookPath.lineTo(2, 3);
            bookPath.close();
            bookPath.moveTo(4, 17);
            bookPath.lineTo(4, 18);
            bookPath.lineTo(5, 18);
            bookPath.lineTo(5, 17);
            bookPath.lineTo(4, 17);
            bookPath.close();
            bookPath.moveTo(16, 5);
            bookPath.lineTo(16, 22);
            bookPath.lineTo(22, 22);
            bookPath.lineTo(22, 5);
            bookPath.lineTo(16, 5);
            bookPath.close();
            bookPath.moveTo(8, 2);
            bookPath.lineTo(8, 22);
            bookPath.lineTo(15, 22);
            bookPath.lineTo(15, 2);
            bookPath.lineTo(8, 2);
            bookPath.close();
            bookPath.moveTo(18, 17);
            bookPath.lineTo(18, 18);
            bookPath.lineTo(20, 18);
            bookPath.lineTo(20, 17);
            bookPath.lineTo(18, 17);
            bookPath.close();
            Paint bookPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bookPaint.setStyle(Paint.Style.FILL);
            bookPaint.setColor(iconColor);
            // The fill rule is what makes the inner rectangles into holes and the small marks
            // inside them solid again.
            bookPath.setFillType(Path.FillType.EVEN_ODD);
            gc.drawPath(bookPath, bookPaint);

            RectF shape2PathRect = new RectF(3, 6, 6, 19);
            //// Shape 2 Path Drawing
            Path shape2Path = new Path();
            // Panel (3,6)-(6,19) minus the square (4,17)-(5,18) under EVEN_ODD: exactly the left
            // book's lower hollow, leaving the square that bookPath fills solid uncovered.
            shape2Path.moveTo(3, 6);
            shape2Path.lineTo(6, 6);
            shape2Path.lineTo(6, 19);
            shape2Path.lineTo(3, 19);
            shape2Path.lineTo(3, 6);
            shape2Path.close();
            shape2Path.moveTo(4, 17);
            shape2Path.lineTo(5, 17);
            shape2Path.lineTo(5, 18);
            shape2Path.lineTo(4, 18);
            shape2Path.lineTo(4, 17);
            shape2Path.close();
            Paint shape2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shape2Paint.setStyle(Paint.Style.FILL);
            // Vertical gradient from the panel's bottom edge at y 19 to its top edge at y 6, along
            // the centre line x 4.5.
            shape2Paint.setShader(iconGradient.linearGradient(4.5f, 19, 4.5f, 6));
            shape2Path.setFillType(Path.FillType.EVEN_ODD);
            gc.drawPath(shape2Path, shape2Paint);

            RectF shape3PathRect = new RectF(17, 8, 21, 19);
            //// Shape 3 Path Drawing
            Path shape3Path = new Path();
            // Same construction for the right book: panel (17,8)-(21,19) minus the mark
            // (18,17)-(20,18).
            shape3Path.moveTo(17, 8);
            shape3Path.lineTo(21, 8);
            shape3Path.lineTo(21, 19);
            shape3Path.lineTo(17, 19);
            shape3Path.lineTo(17, 8);
            shape3Path.close();
            shape3Path.moveTo(18, 17);
            shape3Path.lineTo(20, 17);
            shape3Path.lineTo(20, 18);
            shape3Path.lineTo(18, 18);
            shape3Path.lineTo(18, 17);
            shape3Path.close();
            Paint shape3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shape3Paint.setStyle(Paint.Style.FILL);
            // Vertical gradient from y 19 up to y 8 along x 19, the panel's centre line.
            shape3Paint.setShader(iconGradient.linearGradient(19, 19, 19, 8));
            shape3Path.setFillType(Path.FillType.EVEN_ODD);
            gc.drawPath(shape3Path, shape3Paint);

            RectF rectangle2Rect = new RectF(9, 18, 14, 19);
            //// Rectangle 2 Drawing
            Path rectangle2Path = new Path();
            // Flat tint for the middle book's lower band hollow (9,18)-(14,19); a single rectangle
            // needs no fill rule.
            rectangle2Path.addRect(rectangle2Rect, Path.Direction.CW);
            Paint rectangle2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectangle2Paint.setStyle(Paint.Style.FILL);
            rectangle2Paint.setColor(iconColor7Percent);
            gc.drawPath(rectangle2Path, rectangle2Paint);

            RectF highlightsPathRect = new RectF(9, 5, 14, 17);
            //// HighlightsPath Drawing
            Path highlightsPath = new Path();
            // Cross plus panel (9,5)-(14,17) under EVEN_ODD yields the panel minus the cross, so
            // the shading fills the middle book's hollow around its solid cross without covering
            // it.
            highlightsPath.moveTo(11, 8);
            highlightsPath.lineTo(11, 7);
            highlightsPath.lineTo(12, 7);
            highlightsPath.lineTo(12, 8);
            highlightsPath.lineTo(13, 8);
            highlightsPath.lineTo(13, 9);
            highlightsPath.lineTo(12, 9);
            highlightsPath.lineTo(12, 12);
            highlightsPath.lineTo(11, 12);
            highlightsPath.lineTo(11, 9);
            highlightsPath.lineTo(10, 9);
            highlightsPath.lineTo(10, 8);
            highlightsPath.lineTo(11, 8);
            highlightsPath.close();
            highlightsPath.moveTo(9, 5);
            highlightsPath.lineTo(14, 5);
            highlightsPath.lineTo(14, 17);
            highlightsPath.lineTo(9, 17);
            highlightsPath.lineTo(9, 5);
            highlightsPath.close();
            Paint highlightsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightsPaint.setStyle(Paint.Style.FILL);
            // Vertical gradient from the panel's bottom at y 17 to its top at y 5 along x 11.5.
            highlightsPaint.setShader(iconGradient.linearGradient(11.5f, 17, 11.5f, 5));
            highlightsPath.setFillType(Path.FillType.EVEN_ODD);
            gc.drawPath(highlightsPath, highlightsPaint);

            // Only the outline is repainted, opaque; its hollows stay unpainted under EVEN_ODD, so
            // the shading layers drawn above remain visible through them.
            if (tapped) {

                RectF bookPath1Rect = new RectF(2, 2, 22, 22);
                //// BookPath 1 Drawing
                Path bookPath1 = new Path();
                bookPath1.moveTo(9, 5);
                bookPath1.lineTo(9, 17);
                bookPath1.lineTo(14, 17);
                bookPath1.lineTo(14, 5);
                bookPath1.lineTo(9, 5);
                bookPath1.close();
                bookPath1.moveTo(9, 4);
                bookPath1.lineTo(9, 3);
                bookPath1.lineTo(14, 3);
                bookPath1.lineTo(14, 4);
                bookPath1.lineTo(9, 4);
                bookPath1.close();
                bookPath1.moveTo(9, 18);
                bookPath1.lineTo(9, 19);
                bookPath1.lineTo(14, 19);
                bookPath1.lineTo(14, 18);
                bookPath1.lineTo(9, 18);
                bookPath1.close();
                bookPath1.moveTo(11, 8);
                bookPath1.lineTo(11, 7);
                bookPath1.lineTo(12, 7);
                bookPath1.lineTo(12, 8);
                bookPath1.lineTo(13, 8);
                bookPath1.lineTo(13, 9);
                bookPath1.lineTo(12, 9);
                bookPath1.lineTo(12, 12);
                bookPath1.lineTo(11, 12);
                bookPath1.lineTo(11, 9);
                bookPath1.lineTo(10, 9);
                bookPath1.lineTo(10, 8);
                bookPath1.lineTo(11, 8);
                bookPath1.close();
                bookPath1.moveTo(17, 7);
                bookPath1.lineTo(17, 6);
                bookPath1.lineTo(21, 6);
                bookPath1.lineTo(21, 7);
                bookPath1.lineTo(17, 7);
                bookPath1.close();
                bookPath1.moveTo(17, 8);
                bookPath1.lineTo(17, 19);
                bookPath1.lineTo(21, 19);
                bookPath1.lineTo(21, 8);
                bookPath1.lineTo(17, 8);
                bookPath1.close();
                bookPath1.moveTo(3, 5);
                bookPath1.lineTo(3, 4);
                bookPath1.lineTo(6, 4);
                bookPath1.lineTo(6, 5);
                bookPath1.lineTo(3, 5);
                bookPath1.close();
                bookPath1.moveTo(3, 6);
                bookPath1.lineTo(3, 19);
                bookPath1.lineTo(6, 19);
                bookPath1.lineTo(6, 6);
                bookPath1.lineTo(3, 6);
                bookPath1.close();
                bookPath1.moveTo(2, 3);
                bookPath1.lineTo(2, 22);
                bookPath1.lineTo(7, 22);
                bookPath1.lineTo(7, 3);
                bookPath1.lineTo(2, 3);
                bookPath1.close();
                bookPath1.moveTo(4, 17);
                bookPath1.lineTo(4, 18);
                bookPath1.lineTo(5, 18);
                bookPath1.lineTo(5, 17);
                bookPath1.lineTo(4, 17);
                bookPath1.close();
                bookPath1.moveTo(16, 5);
                bookPath1.lineTo(16, 22);
                bookPath1.lineTo(22, 22);
                bookPath1.lineTo(22, 5);
                bookPath1.lineTo(16, 5);
                bookPath1.close();
                bookPath1.moveTo(8, 2);
                bookPath1.lineTo(8, 22);
                bookPath1.lineTo(15, 22);
                bookPath1.lineTo(15, 2);
                bookPath1.lineTo(8, 2);
                bookPath1.close();
                bookPath1.moveTo(18, 17);
                bookPath1.lineTo(18, 18);
                bookPath1.lineTo(20, 18);
                bookPath1.lineTo(20, 17);
                bookPath1.lineTo(18, 17);
                bookPath1.close();
                Paint bookPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
                bookPaint1.setStyle(Paint.Style.FILL);
                bookPaint1.setColor(iconColorTappd);
                bookPath1.setFillType(Path.FillType.EVEN_ODD);
                gc.drawPath(bookPath1, bookPaint1);

            }
            // Undoes the translate and scale from the save at the start of the block.
            gc.restore();
        }
    }

    /**
     * Allocates a new 24x24 ARGB_8888 bitmap on every call and draws into it through the default
     * frame, so the icon fills it at 1:1; the caller owns the returned bitmap.
     */
    public static Bitmap imageOfStoreIcon(boolean tapped) {

        final int imageWidth = 24;
        final int imageHeight = 24;

        //// General Declarations
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas gc = new Canvas(bitmap);

        //// Generated Drawing
        StoreDefault.draw(gc, tapped);

        return bitmap;
    }

    /**
     * Same as imageOfStoreIcon but renders the book icon.
     */
    public static Bitmap imageOfLibraryIcon(boolean tapped) {

        final int imageWidth = 24;
        final int imageHeight = 24;

        //// General Declarations
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas gc = new Canvas(bitmap);

        //// Generated Drawing
        StoreDefault.drawLibraryIcon(gc, tapped);

        return bitmap;
    }


    /**
     * Returns where the design box rect should land in target. AspectFit uses the smaller axis
     * ratio, AspectFill the larger, Center a ratio of 1, and the scaled box is centred on target.
     * Example: rect 24x24, target (0,0,48,24) gives ratios 2 and 1; AspectFit picks 1 and returns
     * (12,0,36,24).
     */
    public static RectF resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target) {
        // rect.equals runs first and returns false for a null target, so a null target still
        // reaches the null test and gets rect back; a null rect would throw at the equals call.
        if (rect.equals(target) || target == null) {
            return rect;
        }

        // Returns the caller's target object itself, so a later change by the caller to that RectF
        // also changes this result.
        if (behavior == ResizingBehavior.Stretch) {
            return target;
        }

        PointF scales = new PointF();
        // Math.abs keeps the ratios positive when a target has right < left or bottom < top; rect
        // must have non-zero size or the division yields infinity or NaN.
        scales.x = Math.abs(target.width() / rect.width());
        scales.y = Math.abs(target.height() / rect.height());

        float scale = 0;
        // Stretch has already returned, so each remaining value sets scale; a null behavior passes
        // the Stretch test and throws NullPointerException here.
        switch (behavior) {
            case AspectFit: {
                scale = Math.min(scales.x, scales.y);
            }
            break;
            case AspectFill: {
                scale = Math.max(scales.x, scales.y);
            }
            break;
            case Center: {
                scale = 1f;
            }
            break;
        }

        PointF newSize = new PointF(Math.abs(rect.width() * scale), Math.abs(rect.height() * scale));
        // Starts from a zero-size rect at target's centre and grows it by half the new size on
        // each side; for AspectFill on (0,0,48,24), scale 2 gives 48x48 around (24,12), i.e.
        // (0,-12,48,36).
        rect = new RectF(target.centerX(), target.centerY(), target.centerX(), target.centerY());
        rect.inset(-newSize.x / 2, -newSize.y / 2);
        return rect;
    }

    /**
     * Chooses how resizingBehaviorApply fits the design box into a frame; with Stretch, draw
     * scales width and height separately, so the icon can lose its square shape.
     */
    public enum ResizingBehavior {
        AspectFit, // The content is proportionally resized to fit into the target rectangle.
        AspectFill, // The content is proportionally resized to completely fill the target rectangle.
        Stretch, // The content is stretched to match the entire target rectangle.
        Center, // The content is centered in the target rectangle, but it is NOT resized.
    }

}
