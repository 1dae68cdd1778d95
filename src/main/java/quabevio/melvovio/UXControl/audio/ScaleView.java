/*
 * Draws a horizontal time scale for an audio track, with optional verse labels. drawScale must run
 * once the view has a width: it sets a pixels-per-millisecond factor for a fixed four-minute track
 * and turns drawing on. onDraw then paints a tick every six seconds, every fifth one longer. When
 * setVersified(true) was called, it also labels verse starts from AudioTextUtil.
 */
package quabevio.melvovio.UXControl.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import quabevio.melvovio.audio.util.AudioTextUtil;
import quabevio.melvovio.util.UIUtils;

import java.util.List;
import java.util.Locale;

public class ScaleView extends FrameLayout {

	private RectF mTempRect = new RectF();
	private Paint mTempPaint = new Paint(); 
	private boolean isVersified;


	public ScaleView(Context context) {
		super(context);
	}

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVersified(boolean versified)
	{
		isVersified = versified;
	}
	
	/**
	 * Stays negative until drawScale runs, and both draw methods paint nothing while it is
	 * negative.
	 */
	private float mPixelsToMillis = -1;

	public void drawScale() {

		int viewWidth = getWidth();

		// Assume the track is 4 minutes
		int trackDurationMillis = 240000;
		// Example: a 1200-pixel view gives 1200 / 240000 = 0.005 pixels per millisecond.
		mPixelsToMillis = viewWidth / (float) trackDurationMillis;

		mTempPaint.setTextSize(30);

		// A FrameLayout skips onDraw until told otherwise, and this view has no background.
		setWillNotDraw(false);
		invalidate();

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawEbookScale(canvas);
		if (isVersified)
			drawVersifiedScale(canvas);
	}

	private void drawEbookScale(Canvas canvas) {

		if (mPixelsToMillis < 0) {
			return;
		}

		int color = Color.BLACK;
		// Masking black (0xFF000000) leaves 0x80000000, which is black with alpha 0x80, about half
		// transparent.
		mTempPaint.setColor(color & 0x80000000); // 50% alphaValue

		int viewWidth = getWidth();

		// Six seconds of track in pixels, so at 0.005 px/ms the ticks are 30 pixels apart.
		float delta = mPixelsToMillis * 6 * 1000;

		int counter = 0;
		for (float pos = 0; pos < viewWidth; pos += delta) {
			// Ticks 0, 5, 10 and so on are major, so a long mark falls every 30 seconds.
			if (counter++ % 5 == 0) {
				// Long mark every 5 units
				drawMajorLine(canvas, (int) pos);
			} else {
				drawMinorLine(canvas, (int) pos + 1);
			}
		}
	}

	private void drawVersifiedScale(Canvas canvas) {
		if (mPixelsToMillis < 0) {
			return;
		}
		List<AudioTextUtil.AudioVerseData> verses = AudioTextUtil.Instance()
				.getTrackVerses();
		if (verses == null) {
			return;
		}

		final int minVerseTickSpacing = (int) UIUtils.convertDpToPixels(24);
		int lastVerseTick = 0;
		for (AudioTextUtil.AudioVerseData verse : verses) {

			int markY = (int) (getHeight() * .68f);
			// Keeps the last three decimal digits of the reference, so 1003 is labelled v3.
			int verseNum = ((int) verse.reference) % 1000;
			String verseString = String.format(Locale.getDefault(), "v%d",
					verseNum);

			int startX = (int) (verse.start * mPixelsToMillis);
			// A label is drawn only if it starts more than 24 dp past the last drawn label, and
			// skipped verses leave lastVerseTick unchanged. Since lastVerseTick starts at 0, a
			// verse within the first 24 dp gets no label.
			if (startX > lastVerseTick + minVerseTickSpacing) {

				drawText(canvas, verseString, startX, markY);
				lastVerseTick = startX;
			}
		}
	}

	private void drawMajorLine(Canvas canvas, int x) {

		int viewHeight = getHeight();

		int markTop = (int) (0.35f * viewHeight);
		int markBottom = (int) (0.65f * viewHeight);
		mTempRect.set(x, markTop, x + 3, markBottom);
		canvas.drawRect(mTempRect, mTempPaint);
	}

	private void drawMinorLine(Canvas canvas, int x) {

		int viewHeight = getHeight();

		int markTop = (int) (0.4f * viewHeight);
		int markBottom = (int) (0.6f * viewHeight);
		mTempRect.set(x, markTop, x + 2, markBottom);
		canvas.drawRect(mTempRect, mTempPaint);
	}

	private void drawText(Canvas canvas, String text, int x, int y) {
		int delta = 25;
		// Moves the baseline 25 pixels below markY.
		y += delta;
		canvas.drawText(text, x, y, mTempPaint);
	}

}
