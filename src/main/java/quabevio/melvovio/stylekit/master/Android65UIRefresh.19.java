package quabevio.melvovio.stylekit.master;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Static drawing helpers. The two icon colors are shared by every draw call, so they should be set
 * before the first draw. A static int that is never assigned stays 0, and a color of 0 is fully
 * transparent.
 */
public class Android65UIRefresh
{
	/**
	 * The color used to draw icons.
	 */
	public static int sk_baseIconColor;

	/**
	 * The color used to draw icons when the user taps them.
	 */
	public static int sk_baseIconColorTapped;

	/**
	 * Shared objects reused by every draw call so that drawing allocates nothing. Their contents
	 * change on each call, so two draws running at once on different threads would overwrite each
	 * other's frame, path and paint.
	 */
	static class CacheForDailyReadingPlaceholderImageLarge
	{
		private static Paint paint = new Paint();
		/**
		 * The reference size of the drawing, in design units. The divisors 640 and 312 in the
		 * scale step must match it.
		 */
		private static RectF originalFrame = new RectF( 0, 0, 640, 312 );
		private static RectF resizedFrame = new RectF();
		private static RectF bezierRect = new RectF();
		private static Path bezierPath = new Path();
		private CacheForDailyReadingPlaceholderImageLarge(){ }
	}

	/**
	 * <p>
	 * Draw the large placeholder Daily Reading icon
	 * <p/>
	 *
	 * @param canvas           The canvas on which to draw; typically passed by an <code>android.view.View.onDraw()</code> derived method
	 * @param frame            The frame in which to draw; Use 640pt x 312pt as reference to use the image as-is
	 * @param isTapped         Indicates that the peer is in a tapped state
	 */
	public static void drawDailyReadingPlaceholderImageLarge( Canvas canvas, RectF frame, ResizingBehavior resizing, boolean isTapped )
	{
		// An unassigned color field yields 0, which draws nothing visible.
		int color = ( isTapped ? sk_baseIconColorTapped : sk_baseIconColor );

		// Paired with restore at the end so the translate and scale do not carry over into the
		// caller's later drawing on this canvas.
		canvas.save();

		// This is the shared instance, so its value is only good until the next draw call.
		RectF resizedFrame = CacheForDailyReadingPlaceholderImageLarge.resizedFrame;
		resizingBehaviorApply( resizing, CacheForDailyReadingPlaceholderImageLarge.originalFrame, frame, resizedFrame );
		// Translation comes before scale, so the offset stays in canvas units while the path
		// points are scaled. For example, a resized frame at (10, 20) of 320 by 156 gives a scale
		// of 0.5 on both axes. Design point (640, 312) then lands at (330, 176).
		canvas.translate( resizedFrame.left, resizedFrame.top );
		canvas.scale( resizedFrame.width() / 640, resizedFrame.height() / 312 );

		RectF bezierRect = CacheForDailyReadingPlaceholderImageLarge.bezierRect;
		bezierRect.set( 131.5f, 8f, 508f, 306f );
		Path bezierPath = CacheForDailyReadingPlaceholderImageLarge.bezierPath;
		// The path is static and reused, so without this reset every call would append another
		// copy of the outline.
		bezierPath.reset();
		// All coordinates are in 640 by 312 design units. The outline stays within x 131.5 to 508
		// and y 8 to 306, the same bounds set on bezierRect. Each moveTo starts a new closed
		// subpath, and all of them are filled together in one drawPath.
		bezierPath.moveTo( 325.84f, 41.7f );
		bezierPath.cubicTo( 323.9f, 42.15f, 321.86f, 42.38f, 319.75f, 42.38f );
		bezierPath.cubicTo( 317.64f, 42.38f, 315.6f, 42.15f, 313.67f, 41.7f );
		bezierPath.cubicTo( 297.03f, 51.57f, 263.85f, 71.27f, 239.13f, 85.94f );
		bezierPath.cubicTo( 237.82f, 86.72f, 236.54f, 87.48f, 235.28f, 88.23f );
		bezierPath.cubicTo( 235.57f, 88.23f, 237.42f, 88.23f, 239.13f, 88.23f );
		bezierPath.cubicTo( 273.78f, 88.23f, 404.22f, 88.23f, 404.22f, 88.23f );
		bezierPath.cubicTo( 379.21f, 73.39f, 343.35f, 52.1f, 325.84f, 41.7f );
		bezierPath.close();
		bezierPath.moveTo( 257.84f, 122.62f );
		bezierPath.cubicTo( 257.86f, 122.62f, 254.79f, 122.62f, 254.79f, 122.62f );
		bezierPath.cubicTo( 248.89f, 123.83f, 240.53f, 125.56f, 232.38f, 127.24f );
		bezierPath.cubicTo( 231.63f, 125.63f, 230.73f, 124.09f, 229.69f, 122.62f );
		bezierPath.lineTo( 257.86f, 122.62f );
		bezierPath.lineTo( 257.84f, 122.62f );
		bezierPath.close();
		bezierPath.moveTo( 459.04f, 122.62f );
		bezierPath.cubicTo( 460.62f, 122.62f, 461.41f, 122.62f, 462.13f, 122.8f );
		bezierPath.cubicTo( 463.21f, 123.1f, 463.95f, 123.68f, 464.29f, 124.42f );
		bezierPath.cubicTo( 464.56f, 125.1f, 464.56f, 125.73f, 464.56f, 127f );
		bezierPath.lineTo( 464.56f, 267.24f );
		bezierPath.cubicTo( 464.56f, 268.5f, 464.56f, 269.13f, 464.32f, 269.7f );
		bezierPath.cubicTo( 463.95f, 270.55f, 463.21f, 271.13f, 462.27f, 271.4f );
		bezierPath.cubicTo( 461.41f, 271.62f, 460.62f, 271.62f, 459.02f, 271.62f );
		bezierPath.lineTo( 180.48f, 271.62f );
		bezierPath.cubicTo( 178.88f, 271.62f, 178.09f, 271.62f, 177.37f, 271.43f );
		bezierPath.cubicTo( 176.29f, 271.13f, 175.55f, 270.55f, 175.21f, 269.81f );
		bezierPath.cubicTo( 174.94f, 269.13f, 174.94f, 268.5f, 174.94f, 267.24f );
		bezierPath.cubicTo( 174.94f, 267.24f, 174.94f, 229.74f, 174.94f, 193.53f );
		bezierPath.cubicTo( 174.94f, 190.76f, 174.94f, 188f, 174.94f, 185.27f );
		bezierPath.cubicTo( 174.94f, 179.26f, 174.94f, 173.37f, 174.94f, 167.78f );
		bezierPath.cubicTo( 176.57f, 168.56f, 178.27f, 169.24f, 180.03f, 169.83f );
		bezierPath.cubicTo( 178.4f, 174.77f, 176.65f, 180.08f, 174.94f, 185.27f );
		bezierPath.cubicTo( 174.94f, 187.97f, 174.94f, 190.73f, 174.94f, 193.53f );
		bezierPath.lineTo( 185.22f, 171.21f );
		bezierPath.cubicTo( 187.67f, 171.72f, 190.21f, 172.04f, 192.81f, 172.15f );
		bezierPath.cubicTo( 193.87f, 184.8f, 194.98f, 198.03f, 194.98f, 198.03f );
		bezierPath.cubicTo( 194.98f, 198.03f, 196.09f, 184.8f, 197.15f, 172.16f );
		bezierPath.cubicTo( 199.76f, 172.04f, 202.3f, 171.72f, 204.75f, 171.21f );
		bezierPath.cubicTo( 213.37f, 189.95f, 224.59f, 214.31f, 224.59f, 214.31f );
		bezierPath.cubicTo( 224.59f, 214.31f, 216.3f, 189.16f, 209.93f, 169.82f );
		bezierPath.cubicTo( 212.33f, 169.03f, 214.61f, 168.05f, 216.74f, 166.9f );
		bezierPath.cubicTo( 226.61f, 176.62f, 236.94f, 186.78f, 236.94f, 186.78f );
		bezierPath.cubicTo( 236.94f, 186.78f, 228.41f, 175.54f, 220.26f, 164.8f );
		bezierPath.cubicTo( 222.25f, 163.46f, 224.08f, 161.97f, 225.72f, 160.35f );
		bezierPath.cubicTo( 246.05f, 171.32f, 272.49f, 185.6f, 272.49f, 185.6f );
		bezierPath.cubicTo( 272.49f, 185.6f, 247.87f, 169.27f, 228.93f, 156.71f );
		bezierPath.cubicTo( 230.29f, 154.93f, 231.44f, 153.04f, 232.37f, 151.05f );
		bezierPath.cubicTo( 247.28f, 154.12f, 262.87f, 157.34f, 262.87f, 157.34f );
		bezierPath.cubicTo( 262.87f, 157.34f, 247.97f, 152.38f, 233.72f, 147.65f );
		bezierPath.cubicTo( 234.37f, 145.63f, 234.79f, 143.54f, 234.96f, 141.39f );
		bezierPath.cubicTo( 259.23f, 140.42f, 290.79f, 139.14f, 290.79f, 139.14f );
		bezierPath.cubicTo( 290.79f, 139.14f, 259.23f, 137.87f, 234.97f, 136.9f );
		bezierPath.cubicTo( 234.79f, 134.75f, 234.37f, 132.66f, 233.71f, 130.64f );
		bezierPath.cubicTo( 240.72f, 128.31f, 247.89f, 125.93f, 255.25f, 123.48f );
		bezierPath.cubicTo( 281.6f, 123.37f, 459.04f, 122.62f, 459.04f, 122.62f );
		bezierPath.close();
		bezierPath.moveTo( 348.75f, 168.49f );
		bezierPath.cubicTo( 348.71f, 168.46f, 377.67f, 191.38f, 377.67f, 191.38f );
		bezierPath.lineTo( 348.71f, 185.65f );
		bezierPath.lineTo( 319.75f, 202.85f );
		bezierPath.cubicTo( 319.75f, 202.85f, 344.58f, 173.36f, 348.26f, 169f );
		bezierPath.lineTo( 348.75f, 168.49f );
		bezierPath.close();
		bezierPath.moveTo( 348.71f, 157f );
		bezierPath.cubicTo( 348.71f, 157f, 345.96f, 159.72f, 341.66f, 163.98f );
		bezierPath.cubicTo( 326.22f, 179.25f, 290.79f, 214.31f, 290.79f, 214.31f );
		bezierPath.lineTo( 261.83f, 191.38f );
		bezierPath.lineTo( 189.42f, 260.15f );
		bezierPath.lineTo( 450.08f, 260.15f );
		bezierPath.lineTo( 435.6f, 214.31f );
		bezierPath.lineTo( 392.15f, 191.38f );
		bezierPath.lineTo( 348.71f, 157f );
		bezierPath.close();
		bezierPath.moveTo( 261.84f, 202.85f );
		bezierPath.cubicTo( 261.83f, 202.85f, 290.79f, 225.77f, 290.79f, 225.77f );
		bezierPath.lineTo( 261.83f, 214.31f );
		bezierPath.lineTo( 232.87f, 237.23f );
		bezierPath.lineTo( 261.84f, 202.85f );
		bezierPath.close();
		bezierPath.moveTo( 467.97f, 111.15f );
		bezierPath.lineTo( 171.53f, 111.15f );
		bezierPath.cubicTo( 168.34f, 111.15f, 166.75f, 111.15f, 165.03f, 111.58f );
		bezierPath.cubicTo( 163.16f, 112.12f, 161.69f, 113.29f, 161f, 114.77f );
		bezierPath.cubicTo( 160.46f, 116.13f, 160.46f, 117.39f, 160.46f, 119.91f );
		bezierPath.lineTo( 160.46f, 274.32f );
		bezierPath.cubicTo( 160.46f, 276.84f, 160.46f, 278.1f, 161f, 279.46f );
		bezierPath.cubicTo( 161.69f, 280.94f, 163.16f, 282.11f, 165.03f, 282.65f );
		bezierPath.cubicTo( 166.75f, 283.08f, 168.34f, 283.08f, 171.53f, 283.08f );
		bezierPath.lineTo( 467.97f, 283.08f );
		bezierPath.cubicTo( 471.16f, 283.08f, 472.75f, 283.08f, 474.47f, 282.65f );
		bezierPath.cubicTo( 476.34f, 282.11f, 477.81f, 280.94f, 478.5f, 279.46f );
		bezierPath.cubicTo( 479.04f, 278.1f, 479.04f, 276.84f, 479.04f, 274.32f );
		bezierPath.lineTo( 479.04f, 119.91f );
		bezierPath.cubicTo( 479.04f, 117.39f, 479.04f, 116.13f, 478.5f, 114.77f );
		bezierPath.cubicTo( 477.81f, 113.29f, 476.34f, 112.12f, 474.47f, 111.58f );
		bezierPath.cubicTo( 472.75f, 111.15f, 471.16f, 111.15f, 467.97f, 111.15f );
		bezierPath.close();
		bezierPath.moveTo( 341.47f, 25.19f );
		bezierPath.cubicTo( 341.47f, 28.65f, 340.18f, 31.87f, 337.96f, 34.57f );
		bezierPath.cubicTo( 361.03f, 48.26f, 406.89f, 75.49f, 428.36f, 88.23f );
		bezierPath.lineTo( 493.47f, 88.23f );
		bezierPath.cubicTo( 501.47f, 88.23f, 508f, 93.38f, 508f, 99.73f );
		bezierPath.lineTo( 508f, 294.5f );
		bezierPath.cubicTo( 508f, 300.83f, 501.5f, 306f, 493.47f, 306f );
		bezierPath.lineTo( 146.03f, 306f );
		bezierPath.cubicTo( 138.03f, 306f, 131.5f, 300.85f, 131.5f, 294.5f );
		bezierPath.lineTo( 131.5f, 99.73f );
		bezierPath.cubicTo( 131.5f, 93.4f, 138f, 88.23f, 146.03f, 88.23f );
		bezierPath.lineTo( 211.14f, 88.23f );
		bezierPath.cubicTo( 215.91f, 85.4f, 221.89f, 81.85f, 228.55f, 77.9f );
		bezierPath.cubicTo( 251.87f, 64.05f, 283.6f, 45.22f, 301.55f, 34.57f );
		bezierPath.cubicTo( 300.74f, 33.59f, 300.06f, 32.55f, 299.51f, 31.45f );
		bezierPath.cubicTo( 298.55f, 29.51f, 298.03f, 27.4f, 298.03f, 25.19f );
		bezierPath.cubicTo( 298.03f, 15.7f, 307.75f, 8f, 319.75f, 8f );
		bezierPath.cubicTo( 331.75f, 8f, 341.47f, 15.7f, 341.47f, 25.19f );
		bezierPath.close();

		Paint paint = CacheForDailyReadingPlaceholderImageLarge.paint;
		// The shared paint may still hold the settings from an earlier draw, so it is cleared
		// before the flags, style and color are set.
		paint.reset();
		paint.setFlags( Paint.ANTI_ALIAS_FLAG );
		paint.setStyle( Paint.Style.FILL );
		paint.setColor( color );
		canvas.drawPath( bezierPath, paint );

		// This restore undoes the save above, and the two must stay balanced. An extra or missing
		// restore would shift the transform for whatever the caller draws next.
		canvas.restore();
	}

	/**
	 * <p>
	 * Draw the large placeholder Daily Reading icon
	 * <p/>
	 *
	 * @param canvas   The canvas on which to draw; typically passed by an <code>android.view.View.onDraw()</code> derived method
	 * @param isTapped Indicates that the peer is in a tapped state
	 */
	public static void drawDailyReadingPlaceholderImageLarge2( Canvas canvas, boolean isTapped )
	{
		// Delegates to the four-argument overload with a fixed 828 by 414 frame at the origin and
		// AspectFit. The caller cannot choose the size or the resizing here.
		drawDailyReadingPlaceholderImageLarge2( canvas, new RectF( 0, 0, 828, 414 ), ResizingBehavior.AspectFit, isTapped );
	}

	public enum ResizingBehavior
	{
		AspectFit,
		AspectFill,
		Stretch,
		Center;
	}
}
