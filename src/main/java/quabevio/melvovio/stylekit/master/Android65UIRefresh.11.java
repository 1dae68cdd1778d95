package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Static drawing routines for icons laid out in a 24×24 design space. Each icon draws into its own
 * static cached Paint, Path and RectF objects, so calls must not overlap across threads.
 */
public class Android65UIRefresh
{

	public enum ResizingBehavior {
          AspectFit, //The content is proportionally resized to fit into the target rectangle.
          AspectFill, //The content is proportionally resized to completely fill the target rectangle.
          Stretch, //The content is stretched to match the entire target rectangle.
          Center, //The content is centered in the target rectangle, but it is NOT resized.
     }
     
	/**
	 * Colour ints start at 0, which is fully transparent, so icons draw invisibly until these are
	 * assigned. Each draw reads them once, at the moment of the call.
	 */
	public static int sk_baseIconColor;
	public static int sk_baseIconColorTapped;

	/**
	 * Draws in the 24×24 design frame at the origin. The RectF passed in is allocated on every
	 * call, unlike the cached objects.
	 */
	public static void drawStorageOptionsIcon(Canvas canvas, boolean tapped){ drawStorageOptionsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }
	/**
	 * Fills the icon into targetFrame using the colour picked by tapped. The canvas matrix is
	 * saved and restored, so the caller's transform is left as it was.
	 */
	public static void drawStorageOptionsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		// A shared Paint: settings from the previous draw of this icon persist until the reset
		// below.
		Paint paint = CacheForStorageOptionsIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		// Pairs with canvas.restore() at the end. Any early return added between them would leave
		// the translate and scale on the caller's canvas.
		canvas.save();

		final RectF originalFrame = CacheForStorageOptionsIcon.originalFrame;
		final RectF resizedFrame = CacheForStorageOptionsIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		// Maps design units onto resizedFrame. For example, a 48-wide, 36-high resizedFrame gives
		// scale factors of 2 and 1.5. The divisor must match the 24×24 originalFrame in the cache.
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezier2Rect = CacheForStorageOptionsIcon.bezier2Rect;
			bezier2Rect.set(5f, 2f, 20f, 22f);

			//// Bezier 2 Drawing
			final Path bezier2Path = CacheForStorageOptionsIcon.bezier2Path;
			// The cached path keeps earlier contours, so without this reset every call would add
			// another copy of the icon.
			bezier2Path.reset();

			// The slot rectangles and the bar below run counter-clockwise, while the outer body
			// runs clockwise. Under the default winding fill they are cut out as holes, so
			// reversing any of them would fill it in.
			bezier2Path.moveTo(19f, 4f);
			bezier2Path.lineTo(17f, 4f);
			bezier2Path.lineTo(17f, 8f);
			bezier2Path.lineTo(19f, 8f);
			bezier2Path.lineTo(19f, 4f);
			bezier2Path.close();

			bezier2Path.moveTo(16f, 4f);
			bezier2Path.lineTo(14f, 4f);
			bezier2Path.cubicTo(14f, 4f, 14f, 5.44f, 14f, 6.59f);
			bezier2Path.cubicTo(14f, 7.36f, 14f, 8f, 14f, 8f);
			bezier2Path.lineTo(16f, 8f);
			bezier2Path.cubicTo(16f, 8f, 16f, 7.82f, 16f, 7.53f);
			bezier2Path.cubicTo(16f, 6.47f, 16f, 4f, 16f, 4f);
			bezier2Path.close();

			bezier2Path.moveTo(13f, 4f);
			bezier2Path.lineTo(11f, 4f);
			bezier2Path.cubicTo(11f, 4f, 11f, 4.52f, 11f, 5.18f);
			bezier2Path.cubicTo(11f, 6.36f, 11f, 8f, 11f, 8f);
			bezier2Path.lineTo(13f, 8f);
			bezier2Path.cubicTo(13f, 8f, 13f, 7.08f, 13f, 6.12f);
			bezier2Path.cubicTo(13f, 5.08f, 13f, 4f, 13f, 4f);
			bezier2Path.close();

			bezier2Path.moveTo(10f, 5f);
			bezier2Path.lineTo(8f, 5f);
			bezier2Path.lineTo(8f, 9f);
			bezier2Path.lineTo(10f, 9f);
			bezier2Path.lineTo(10f, 5f);
			bezier2Path.close();

			bezier2Path.moveTo(19f, 11f);
			bezier2Path.lineTo(6f, 11f);
			bezier2Path.lineTo(6f, 12f);
			bezier2Path.lineTo(19f, 12f);
			bezier2Path.lineTo(19f, 11f);
			bezier2Path.close();

			// The outer body runs clockwise, from the right edge down. The corner between (5,6)
			// and (9,2) is cut diagonally.
			bezier2Path.moveTo(20f, 3f);
			bezier2Path.lineTo(20f, 21f);
			bezier2Path.cubicTo(20f, 21.55f, 19.55f, 22f, 19f, 22f);
			bezier2Path.lineTo(6f, 22f);
			bezier2Path.cubicTo(5.45f, 22f, 5f, 21.55f, 5f, 21f);
			bezier2Path.lineTo(5f, 6f);
			bezier2Path.cubicTo(5f, 6f, 5.38f, 5.62f, 5.91f, 5.09f);
			bezier2Path.cubicTo(6.37f, 4.63f, 6.95f, 4.05f, 7.48f, 3.52f);
			bezier2Path.cubicTo(8.3f, 2.7f, 9f, 2f, 9f, 2f);
			bezier2Path.lineTo(19f, 2f);
			bezier2Path.cubicTo(19.55f, 2f, 20f, 2.45f, 20f, 3f);
			bezier2Path.close();

			// After reset the Paint is back to its defaults, so the anti-alias flag, the fill
			// style and the colour must all be set again.
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezier2Path, paint);
		}

		// Every save() here must be matched by exactly one restore(), or the canvas save stack
		// grows on each draw.
		canvas.restore();

	}
	public static void drawAccountSettingsIcon(Canvas canvas, boolean tapped){ drawAccountSettingsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }
	public static void drawAccountSettingsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		Paint paint = CacheForAccountSettingsIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		canvas.save();

		final RectF originalFrame = CacheForAccountSettingsIcon.originalFrame;
		final RectF resizedFrame = CacheForAccountSettingsIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezierRect = CacheForAccountSettingsIcon.bezierRect;
			bezierRect.set(2f, 2f, 22f, 22f);

			//// Bezier Drawing
			final Path bezierPath = CacheForAccountSettingsIcon.bezierPath;
			bezierPath.reset();

			// The head circle and the inner disc below run counter-clockwise, and the outer circle
			// runs clockwise. Winding counts give -1 in the head, 0 in the inner disc (a hole) and
			// +1 in the ring. The head therefore stays solid inside the hole.
			bezierPath.moveTo(12f, 6f);
			bezierPath.cubicTo(10.35f, 6f, 9f, 7.35f, 9f, 9f);
			bezierPath.cubicTo(9f, 10.66f, 10.35f, 12f, 12f, 12f);
			bezierPath.cubicTo(13.66f, 12f, 14.99f, 10.66f, 14.99f, 9f);
			bezierPath.cubicTo(14.99f, 7.35f, 13.66f, 6f, 12f, 6f);
			bezierPath.close();

			bezierPath.moveTo(12f, 4f);
			bezierPath.cubicTo(11.2f, 4f, 10.42f, 4.12f, 9.69f, 4.34f);
			bezierPath.cubicTo(6.4f, 5.33f, 4f, 8.39f, 4f, 12f);
			bezierPath.cubicTo(4f, 14.03f, 4.76f, 15.88f, 6f, 17.29f);
			bezierPath.cubicTo(6f, 17.12f, 6f, 17f, 6f, 17f);
			bezierPath.cubicTo(6f, 14.33f, 10f, 13f, 12f, 13f);
			bezierPath.cubicTo(14f, 13f, 18f, 14.33f, 18f, 17f);
			bezierPath.cubicTo(18f, 17f, 18f, 17.12f, 18f, 17.29f);
			bezierPath.cubicTo(19.25f, 15.88f, 20f, 14.03f, 20f, 12f);
			bezierPath.cubicTo(20f, 7.58f, 16.42f, 4f, 12f, 4f);
			bezierPath.close();

			bezierPath.moveTo(22f, 12f);
			bezierPath.cubicTo(22f, 17.52f, 17.52f, 22f, 12f, 22f);
			bezierPath.cubicTo(6.48f, 22f, 2f, 17.52f, 2f, 12f);
			bezierPath.cubicTo(2f, 7.66f, 4.77f, 3.96f, 8.63f, 2.58f);
			bezierPath.cubicTo(8.88f, 2.49f, 9.12f, 2.42f, 9.37f, 2.35f);
			bezierPath.cubicTo(10.21f, 2.12f, 11.09f, 2f, 12f, 2f);
			bezierPath.cubicTo(17.52f, 2f, 22f, 6.48f, 22f, 12f);
			bezierPath.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezierPath, paint);
		}

		canvas.restore();

	}
	public static void drawHorizontalMoreIcon(Canvas canvas, boolean tapped){ drawHorizontalMoreIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }
	public static void drawHorizontalMoreIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		Paint paint = CacheForHorizontalMoreIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		canvas.save();

		final RectF originalFrame = CacheForHorizontalMoreIcon.originalFrame;
		final RectF resizedFrame = CacheForHorizontalMoreIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezierRect = CacheForHorizontalMoreIcon.bezierRect;
			bezierRect.set(2f, 9f, 22f, 14f);

			//// Bezier Drawing
			final Path bezierPath = CacheForHorizontalMoreIcon.bezierPath;
			bezierPath.reset();

			// Three dots of radius 2.5 on y = 11.5, centred at x = 12, 4.5 and 19.5. Each circle
			// spans 5 units, from y 9 to 14.
			bezierPath.moveTo(14.5f, 11.5f);
			bezierPath.cubicTo(14.5f, 12.88f, 13.38f, 14f, 12f, 14f);
			bezierPath.cubicTo(10.62f, 14f, 9.5f, 12.88f, 9.5f, 11.5f);
			bezierPath.cubicTo(9.5f, 10.12f, 10.62f, 9f, 12f, 9f);
			bezierPath.cubicTo(13.38f, 9f, 14.5f, 10.12f, 14.5f, 11.5f);
			bezierPath.close();

			bezierPath.moveTo(7f, 11.5f);
			bezierPath.cubicTo(7f, 12.88f, 5.88f, 14f, 4.5f, 14f);
			bezierPath.cubicTo(3.12f, 14f, 2f, 12.88f, 2f, 11.5f);
			bezierPath.cubicTo(2f, 10.12f, 3.12f, 9f, 4.5f, 9f);
			bezierPath.cubicTo(5.88f, 9f, 7f, 10.12f, 7f, 11.5f);
			bezierPath.close();

			bezierPath.moveTo(22f, 11.5f);
			bezierPath.cubicTo(22f, 12.88f, 20.88f, 14f, 19.5f, 14f);
			bezierPath.cubicTo(18.12f, 14f, 17f, 12.88f, 17f, 11.5f);
			bezierPath.cubicTo(17f, 10.12f, 18.12f, 9f, 19.5f, 9f);
			bezierPath.cubicTo(20.88f, 9f, 22f, 10.12f, 22f, 11.5f);
			bezierPath.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezierPath, paint);
		}

		canvas.restore();

	}
	public static void drawSyncSettingsIcon(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, boolean tapped)
	{

		Paint paint = CacheForSyncSettingsIcon.paint;
		int color = tapped? sk_baseIconColorTapped : sk_baseIconColor;

		canvas.save();

		final RectF originalFrame = CacheForSyncSettingsIcon.originalFrame;
		final RectF resizedFrame = CacheForSyncSettingsIcon.resizedFrame;

		resizingBehaviorApply(resizing, originalFrame, targetFrame, resizedFrame);
		canvas.translate(resizedFrame.left, resizedFrame.top);
		canvas.scale(resizedFrame.width() / 24f, resizedFrame.height() / 24f);

		//// Subframes
		{
			final RectF bezier5Rect = CacheForSyncSettingsIcon.bezier5Rect;
			bezier5Rect.set(3f, 1f, 16f, 18.4f);

			//// Bezier 5 Drawing
			final Path bezier5Path = CacheForSyncSettingsIcon.bezier5Path;
			bezier5Path.reset();

			// The upper arrow and the lower arrow are two separate paths drawn with the same
			// paint. Each one holds a single closed contour.
			bezier5Path.moveTo(11f, 1f);
			bezier5Path.cubicTo(11f, 1f, 16f, 6f, 16f, 6f);
			bezier5Path.lineTo(11f, 11f);
			bezier5Path.lineTo(11f, 6.5f);
			bezier5Path.cubicTo(7.69f, 6.5f, 5f, 9.19f, 5f, 12.5f);
			bezier5Path.cubicTo(5f, 14.28f, 5.78f, 15.89f, 7.01f, 16.99f);
			bezier5Path.cubicTo(6.5f, 17.5f, 6.03f, 17.97f, 5.6f, 18.4f);
			bezier5Path.cubicTo(4f, 16.94f, 3f, 14.84f, 3f, 12.5f);
			bezier5Path.cubicTo(3f, 8.08f, 6.58f, 4.5f, 11f, 4.5f);
			bezier5Path.lineTo(11f, 1f);
			bezier5Path.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezier5Path, paint);


			// The second arrow mirrors the first. Its head points left at (8,17.5), and its arc
			// returns towards the upper arrow.
			final RectF bezierRect = CacheForSyncSettingsIcon.bezierRect;
			bezierRect.set(8f, 5.32f, 21f, 22.5f);

			//// Bezier Drawing
			final Path bezierPath = CacheForSyncSettingsIcon.bezierPath;
			bezierPath.reset();

			bezierPath.moveTo(21f, 11f);
			bezierPath.cubicTo(21f, 15.42f, 17.42f, 19f, 13f, 19f);
			bezierPath.lineTo(13f, 22.5f);
			bezierPath.lineTo(8f, 17.5f);
			bezierPath.lineTo(13f, 12.5f);
			bezierPath.lineTo(13f, 17f);
			bezierPath.cubicTo(16.31f, 17f, 19f, 14.31f, 19f, 11f);
			bezierPath.cubicTo(19f, 9.33f, 18.32f, 7.82f, 17.22f, 6.73f);
			bezierPath.cubicTo(17.7f, 6.25f, 18.18f, 5.77f, 18.63f, 5.32f);
			bezierPath.cubicTo(20.09f, 6.77f, 21f, 8.78f, 21f, 11f);
			bezierPath.close();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			canvas.drawPath(bezierPath, paint);
		}

		canvas.restore();

	}
	public static void drawHighlightsIcon(Canvas canvas, boolean tapped){ drawHighlightsIcon(canvas, new RectF(0, 0, 24, 24), ResizingBehavior.AspectFit, tapped); }

	/**
	 * Holds preallocated drawing objects so that each draw of this icon allocates nothing itself.
	 * The private constructor stops instantiation.
	 */
	static class CacheForStorageOptionsIcon {
	     private static Paint paint = new Paint();
	     /**
	      * The design-space frame. It must stay 24×24 to agree with the 24f divisors in the scale
	      * step.
	      */
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezier2Rect = new RectF();
	     private static Path bezier2Path = new Path();

	     private CacheForStorageOptionsIcon() {}
	 }
	static class CacheForAccountSettingsIcon {
	     private static Paint paint = new Paint();
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezierRect = new RectF();
	     private static Path bezierPath = new Path();

	     private CacheForAccountSettingsIcon() {}
	 }
	static class CacheForHorizontalMoreIcon {
	     private static Paint paint = new Paint();
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezierRect = new RectF();
	     private static Path bezierPath = new Path();

	     private CacheForHorizontalMoreIcon() {}
	 }
	static class CacheForSyncSettingsIcon {
	     private static Paint paint = new Paint();
	     private static RectF originalFrame = new RectF(0, 0, 24, 24);
	     private static RectF resizedFrame = new RectF();
	     private static RectF bezier5Rect = new RectF();
	     private static Path bezier5Path = new Path();
	     private static RectF bezierRect = new RectF();
	     private static Path bezierPath = new Path();

	     private CacheForSyncSettingsIcon() {}
	 }
}
