package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Android65UIRefresh 
{
	// color values
	public static int sk_baseIconColor = Color.argb(138, 0, 0, 0);
	/**
	 * Static fields initialize in textual order, so these derived colors must stay below
	 * sk_baseIconColor and sk_baseIconColorTapped. Moved above them, they would read 0. They are
	 * computed once, so reassigning a base color later does not update them.
	 */
	public static int sk_baseIconColor_Alpha_40 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColor, 102);
	public static int sk_baseIconColorTapped = Color.argb(255, 119, 170, 60);
	public static int sk_baseIconColorTapped_Alpha_45 = PaintCodeColor.colorByChangingAlpha(sk_baseIconColorTapped, 115);
	
	public static enum ResizingBehavior {AspectFit, AspectFill, Stretch, Center};

	/**
	 * Each icon's Paint, Path and RectF objects are created once and reused, so the full draw
	 * methods allocate nothing per call. The same instances are shared by every call, so two draws
	 * of one icon must not run at once. The private constructor keeps the holder from being
	 * instantiated.
	 */
	static class CacheForCategoriesIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		/**
		 * Overwritten by every draw call; it holds only the latest call's result.
		 */
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();
		private static RectF rectangleRect = new RectF();
		private static Path rectanglePath = new Path();
		private static RectF bezier2Rect = new RectF();
		private static Path bezier2Path = new Path();

		private CacheForCategoriesIcon() {}
	}

	static class CacheForDisplaySettingsIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForDisplaySettingsIcon() {}
	}

	static class CacheForHistoryInSplitIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();
		private static RectF bezier2Rect = new RectF();
		private static Path bezier2Path = new Path();

		private CacheForHistoryInSplitIcon() {}
	}

	static class CacheForMenuIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForMenuIcon() {}
	}

	static class CacheForHistoryIcon
	{
		// Colors
		private static Paint paint = new Paint();

		// Frames
		private static RectF originalFrame = new RectF(0, 0, 24, 24);
		private static RectF resizedFrame = new RectF();

		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();

		private CacheForHistoryIcon() {}
	}

	/**
	 * Draws in a 24 by 24 design space mapped onto targetFrame. tapped switches between the two
	 * base colors. The canvas matrix is saved and restored around the drawing, so the caller's
	 * transform is unchanged on return.
	 */
	public static void drawHistoryIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForHistoryIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForHistoryIcon.resizedFrame;
		// resizedFrame is passed to receive the frame to draw into; the translate and scale below
		// read it afterwards.
		resizingBehaviorApply(resizing, CacheForHistoryIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		// The divisor 24 must match originalFrame's size. A 48 by 36 resizedFrame scales x by 2
		// and y by 1.5, so point (12, 22) lands at (24, 33) past the frame's corner. A zero-width
		// or zero-height frame gives a zero scale and nothing visible.
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForHistoryIcon.bezierRect;
		bezierRect.set (2, 2, 22, 22);
		Path bezierPath = CacheForHistoryIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(12, 22);
		bezierPath.cubicTo(17.52f, 22, 22, 17.52f, 22, 12);
		bezierPath.cubicTo(22, 6.48f, 17.52f, 2, 12, 2);
		bezierPath.cubicTo(6.48f, 2, 2, 6.48f, 2, 12);
		bezierPath.cubicTo(2, 17.52f, 6.48f, 22, 12, 22);
		bezierPath.lineTo(12, 22);
		bezierPath.close();
		// This ring and the next sit inside the first circle. The hands sit inside all three.
		bezierPath.moveTo(12.18f, 20.5f);
		bezierPath.cubicTo(16.69f, 20.5f, 20.5f, 16.69f, 20.5f, 12.18f);
		bezierPath.cubicTo(20.5f, 7.31f, 16.69f, 3.5f, 12.18f, 3.5f);
		bezierPath.cubicTo(7.31f, 3.5f, 3.5f, 7.31f, 3.5f, 12.18f);
		bezierPath.cubicTo(3.5f, 16.69f, 7.31f, 20.5f, 12.18f, 20.5f);
		bezierPath.lineTo(12.18f, 20.5f);
		bezierPath.close();
		bezierPath.moveTo(12.16f, 19.5f);
		bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
		bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
		bezierPath.cubicTo(7.86f, 4.5f, 4.5f, 7.86f, 4.5f, 12.16f);
		bezierPath.cubicTo(4.5f, 16.14f, 7.86f, 19.5f, 12.16f, 19.5f);
		bezierPath.lineTo(12.16f, 19.5f);
		bezierPath.close();
		bezierPath.moveTo(12, 12.42f);
		bezierPath.lineTo(12, 7);
		bezierPath.cubicTo(12, 6.22f, 13, 6.22f, 13, 7);
		bezierPath.lineTo(13, 13.42f);
		bezierPath.lineTo(7, 13.42f);
		bezierPath.lineTo(7, 12.42f);
		bezierPath.lineTo(12, 12.42f);
		bezierPath.close();
		// The shared Paint still carries whatever the previous draw set, so it is cleared before
		// use.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Under even-odd, nesting depth decides the fill. Inside the outer circle only, depth 1,
		// is filled. Between the second and third rings, depth 2, is empty. Inside the third ring,
		// depth 3, is filled. The hands, depth 4, are cut out of that disc.
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		// Must pair with the save above, or the translate and scale leak into the caller's later
		// drawing.
		canvas.restore ();

	}

	public static void drawMenuIcon (Canvas canvas, boolean tapped)
	{
		// Allocates a new RectF on every call. The 24 by 24 frame at the origin matches
		// originalFrame.
		drawMenuIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawMenuIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForMenuIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForMenuIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForMenuIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForMenuIcon.bezierRect;
		// Three bars, each 3 units tall at y 5, 11 and 17, with corners rounded by about 0.5.
		bezierRect.set (2, 5, 22, 20);
		Path bezierPath = CacheForMenuIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(2.49f, 5);
		bezierPath.lineTo(21.51f, 5);
		bezierPath.cubicTo(21.78f, 5, 22, 5.22f, 22, 5.5f);
		bezierPath.lineTo(22, 7.5f);
		bezierPath.cubicTo(22, 7.78f, 21.78f, 8, 21.51f, 8);
		bezierPath.lineTo(2.49f, 8);
		bezierPath.cubicTo(2.22f, 8, 2, 7.78f, 2, 7.5f);
		bezierPath.lineTo(2, 5.5f);
		bezierPath.cubicTo(2, 5.22f, 2.22f, 5, 2.49f, 5);
		bezierPath.close();
		bezierPath.moveTo(2.49f, 17);
		bezierPath.lineTo(21.51f, 17);
		bezierPath.cubicTo(21.78f, 17, 22, 17.22f, 22, 17.5f);
		bezierPath.lineTo(22, 19.5f);
		bezierPath.cubicTo(22, 19.78f, 21.78f, 20, 21.51f, 20);
		bezierPath.lineTo(2.49f, 20);
		bezierPath.cubicTo(2.22f, 20, 2, 19.78f, 2, 19.5f);
		bezierPath.lineTo(2, 17.5f);
		bezierPath.cubicTo(2, 17.22f, 2.22f, 17, 2.49f, 17);
		bezierPath.close();
		bezierPath.moveTo(2.49f, 11);
		bezierPath.lineTo(21.51f, 11);
		bezierPath.cubicTo(21.78f, 11, 22, 11.22f, 22, 11.5f);
		bezierPath.lineTo(22, 13.5f);
		bezierPath.cubicTo(22, 13.78f, 21.78f, 14, 21.51f, 14);
		bezierPath.lineTo(2.49f, 14);
		bezierPath.cubicTo(2.22f, 14, 2, 13.78f, 2, 13.5f);
		bezierPath.lineTo(2, 11.5f);
		bezierPath.cubicTo(2, 11.22f, 2.22f, 11, 2.49f, 11);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		canvas.restore ();

	}

	public static void drawHistoryInSplitIcon (Canvas canvas, boolean tapped)
	{
		drawHistoryInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawHistoryInSplitIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForHistoryInSplitIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForHistoryInSplitIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForHistoryInSplitIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForHistoryInSplitIcon.bezierRect;
		bezierRect.set (7, 3, 21, 21);
		Path bezierPath = CacheForHistoryInSplitIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(7, 19.48f);
		bezierPath.lineTo(7, 17.58f);
		bezierPath.cubicTo(8.35f, 18.77f, 10.15f, 19.5f, 12.16f, 19.5f);
		bezierPath.cubicTo(16.14f, 19.5f, 19.5f, 16.14f, 19.5f, 12.16f);
		bezierPath.cubicTo(19.5f, 7.86f, 16.14f, 4.5f, 12.16f, 4.5f);
		bezierPath.cubicTo(10.15f, 4.5f, 8.35f, 5.23f, 7, 6.45f);
		bezierPath.lineTo(7, 4.52f);
		bezierPath.cubicTo(8.43f, 3.56f, 10.15f, 3, 12, 3);
		bezierPath.cubicTo(16.97f, 3, 21, 7.03f, 21, 12);
		bezierPath.cubicTo(21, 16.97f, 16.97f, 21, 12, 21);
		bezierPath.cubicTo(10.15f, 21, 8.43f, 20.44f, 7, 19.48f);
		bezierPath.close();
		// This contour lies inside the first one, so even-odd leaves the band between them filled
		// and this area empty. The hands drawn next are filled again.
		bezierPath.moveTo(7, 16.16f);
		bezierPath.lineTo(7, 7.88f);
		bezierPath.cubicTo(8.21f, 6.42f, 10.04f, 5.5f, 12.14f, 5.5f);
		bezierPath.cubicTo(15.59f, 5.5f, 18.5f, 8.41f, 18.5f, 12.14f);
		bezierPath.cubicTo(18.5f, 15.59f, 15.59f, 18.5f, 12.14f, 18.5f);
		bezierPath.cubicTo(10.04f, 18.5f, 8.21f, 17.58f, 7, 16.16f);
		bezierPath.close();
		// The hands are nested inside the two contours above, so they fill at depth 3.
		bezierPath.moveTo(12, 12);
		bezierPath.lineTo(9, 12);
		bezierPath.lineTo(9, 13);
		bezierPath.lineTo(13, 13);
		bezierPath.lineTo(13, 7.59f);
		bezierPath.cubicTo(13, 6.81f, 12, 6.81f, 12, 7.59f);
		bezierPath.lineTo(12, 12);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		//// Bezier 2 Drawing
		RectF bezier2Rect = CacheForHistoryInSplitIcon.bezier2Rect;
		bezier2Rect.set (3, 2, 6, 22);
		Path bezier2Path = CacheForHistoryInSplitIcon.bezier2Path;
		bezier2Path.reset();
		bezier2Path.moveTo(5, 9);
		bezier2Path.lineTo(6, 9);
		bezier2Path.lineTo(6, 15);
		bezier2Path.lineTo(5, 15);
		bezier2Path.lineTo(5, 22);
		bezier2Path.lineTo(4, 22);
		bezier2Path.lineTo(4, 15);
		bezier2Path.lineTo(3, 15);
		bezier2Path.lineTo(3, 9);
		bezier2Path.lineTo(4, 9);
		bezier2Path.lineTo(4, 2);
		bezier2Path.lineTo(5, 2);
		bezier2Path.lineTo(5, 9);
		bezier2Path.close();
		bezier2Path.moveTo(4, 10);
		bezier2Path.lineTo(4, 14);
		bezier2Path.lineTo(5, 14);
		bezier2Path.lineTo(5, 10);
		bezier2Path.lineTo(4, 10);
		bezier2Path.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// The 1 by 4 slot at x 4 to 5, y 10 to 14 lies inside the outer shape. Even-odd cuts it
		// out as a hole.
		bezier2Path.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezier2Path, paint);

		canvas.restore ();

	}

	public static void drawDisplaySettingsIcon (Canvas canvas, boolean tapped)
	{
		drawDisplaySettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawDisplaySettingsIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForDisplaySettingsIcon.paint;
		int baseIconColor = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForDisplaySettingsIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForDisplaySettingsIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForDisplaySettingsIcon.bezierRect;
		bezierRect.set (2, 5.57f, 21.29f, 18.23f);
		Path bezierPath = CacheForDisplaySettingsIcon.bezierPath;
		bezierPath.reset();
		// This triangle lies inside the next contour's outline. Even-odd makes it a hole rather
		// than a fill.
		bezierPath.moveTo(5.72f, 12.91f);
		bezierPath.lineTo(6.16f, 11.39f);
		bezierPath.cubicTo(6.56f, 10.08f, 6.92f, 8.67f, 7.26f, 7.28f);
		bezierPath.lineTo(7.34f, 7.28f);
		bezierPath.cubicTo(7.7f, 8.65f, 8.08f, 10.08f, 8.46f, 11.39f);
		bezierPath.lineTo(8.9f, 12.91f);
		bezierPath.lineTo(5.72f, 12.91f);
		bezierPath.close();
		bezierPath.moveTo(10.36f, 18);
		bezierPath.lineTo(12.7f, 18);
		bezierPath.lineTo(8.65f, 5.57f);
		bezierPath.lineTo(6.07f, 5.57f);
		bezierPath.lineTo(2, 18);
		bezierPath.lineTo(4.26f, 18);
		bezierPath.lineTo(5.23f, 14.64f);
		bezierPath.lineTo(9.39f, 14.64f);
		bezierPath.lineTo(10.36f, 18);
		bezierPath.close();
		bezierPath.moveTo(13.61f, 15.49f);
		bezierPath.cubicTo(13.61f, 17.13f, 14.75f, 18.23f, 16.38f, 18.23f);
		bezierPath.cubicTo(17.49f, 18.23f, 18.43f, 17.68f, 19.27f, 16.97f);
		bezierPath.lineTo(19.33f, 16.97f);
		bezierPath.lineTo(19.5f, 18);
		bezierPath.lineTo(21.29f, 18);
		bezierPath.lineTo(21.29f, 12.47f);
		bezierPath.cubicTo(21.29f, 9.87f, 20.15f, 8.44f, 17.81f, 8.44f);
		bezierPath.cubicTo(16.33f, 8.44f, 15.02f, 9.01f, 13.99f, 9.66f);
		bezierPath.lineTo(14.79f, 11.12f);
		bezierPath.cubicTo(15.6f, 10.63f, 16.48f, 10.21f, 17.41f, 10.21f);
		bezierPath.cubicTo(18.66f, 10.21f, 19.08f, 11.05f, 19.1f, 12.03f);
		bezierPath.cubicTo(15.28f, 12.45f, 13.61f, 13.5f, 13.61f, 15.49f);
		bezierPath.lineTo(13.61f, 15.49f);
		bezierPath.close();
		// Nested inside the previous contour, so even-odd leaves this area empty.
		bezierPath.moveTo(15.74f, 15.32f);
		bezierPath.cubicTo(15.74f, 14.39f, 16.57f, 13.73f, 19.1f, 13.4f);
		bezierPath.lineTo(19.1f, 15.49f);
		bezierPath.cubicTo(18.42f, 16.14f, 17.83f, 16.52f, 17.07f, 16.52f);
		bezierPath.cubicTo(16.29f, 16.52f, 15.74f, 16.16f, 15.74f, 15.32f);
		bezierPath.lineTo(15.74f, 15.32f);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		bezierPath.setFillType(Path.FillType.EVEN_ODD);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		canvas.restore ();

	}

	public static void drawCategoriesIcon (Canvas canvas, boolean tapped)
	{
		drawCategoriesIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

	public static void drawCategoriesIcon (Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{
		//// General Declarations
		Paint paint = CacheForCategoriesIcon.paint;
		// The two stacked squares use the faded colors. The top-left square and the four bars use
		// the full colors.
		int baseIconColor = tapped ? sk_baseIconColorTapped_Alpha_45 : sk_baseIconColor_Alpha_40;
		int baseIconColor2 = tapped ? sk_baseIconColorTapped : sk_baseIconColor;

		//// Resize to Target Frame
		canvas.save ();
		RectF resizedFrame = CacheForCategoriesIcon.resizedFrame;
		resizingBehaviorApply(resizing, CacheForCategoriesIcon.originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Bezier Drawing
		RectF bezierRect = CacheForCategoriesIcon.bezierRect;
		bezierRect.set (2, 9, 8, 22);
		Path bezierPath = CacheForCategoriesIcon.bezierPath;
		bezierPath.reset();
		bezierPath.moveTo(2, 9);
		bezierPath.lineTo(8, 9);
		bezierPath.lineTo(8, 15);
		bezierPath.lineTo(2, 15);
		bezierPath.lineTo(2, 9);
		bezierPath.close();
		bezierPath.moveTo(2, 16);
		bezierPath.lineTo(8, 16);
		bezierPath.lineTo(8, 22);
		bezierPath.lineTo(2, 22);
		bezierPath.lineTo(2, 16);
		bezierPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// No fill type is set here. The two squares do not overlap, so winding and even-odd give
		// the same result.
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor); canvas.drawPath(bezierPath, paint);

		//// Rectangle Drawing
		RectF rectangleRect = CacheForCategoriesIcon.rectangleRect;
		rectangleRect.set (2, 2, 8, 8);
		Path rectanglePath = CacheForCategoriesIcon.rectanglePath;
		rectanglePath.reset();
		// The rect is added clockwise. With a single contour, direction does not change what gets
		// filled.
		rectanglePath.addRect (rectangleRect, Path.Direction.CW);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor2); canvas.drawPath(rectanglePath, paint);

		//// Bezier 2 Drawing
		RectF bezier2Rect = CacheForCategoriesIcon.bezier2Rect;
		bezier2Rect.set (10, 2, 22, 22);
		Path bezier2Path = CacheForCategoriesIcon.bezier2Path;
		bezier2Path.reset();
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
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// Each bar is 12 by 2 with a 4-unit pitch, from y 2 to y 22. The bars do not overlap, so
		// the default fill type is enough.
		paint.setStyle(Paint.Style.FILL); paint.setColor(baseIconColor2); canvas.drawPath(bezier2Path, paint);

		canvas.restore ();

	}

	public static void drawResourceGuideInSplitIcon (Canvas canvas, boolean tapped)
	{
		drawResourceGuideInSplitIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped);
	}

}
