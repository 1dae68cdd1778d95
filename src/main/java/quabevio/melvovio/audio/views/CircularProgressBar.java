/*
 * Draws a ProgressBar's progress as a stroked arc in place of the default drawable, since onDraw
 * never calls the superclass. Colour, stroke width and start position come from the
 * CircularProgressBar styleable, and colour and start can be changed later through the setters.
 */
package quabevio.melvovio.audio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

public class CircularProgressBar extends ProgressBar
{
	private RectF					mRect;
	private Paint					mPaint;
	private int						mStrokeWidth;
	private float					mStartPercent;

	public CircularProgressBar(Context context)
	{
		super(context);
		this.init(null);
	}

	public CircularProgressBar(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		this.init(attributeSet);

	}

	public CircularProgressBar(Context context, AttributeSet attributeSet,	int i)
	{
		super(context, attributeSet, i);
		this.init(attributeSet);

	}

	private void init(AttributeSet attrs)
	{
		int primaryColor = this.getContext().getResources().getColor(R.color.olive_tree_green);
		TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);
		// Stroke width and start position are read only when attribute 0 (the colour) is set.
		// Otherwise both stay 0, and a stroke width of 0 makes Paint draw a hairline.
		if(array != null && array.hasValue(0))
		{
			primaryColor = array.getColor(0, 0);
			mStrokeWidth = array.getDimensionPixelSize(2, (int) UIUtils.convertDpToPixels(3));
			mStartPercent = array.getFloat(1, 0);
		}
		if(array != null)
			array.recycle();
		mRect = new RectF();
		mPaint = new Paint();
		mPaint.setColor(primaryColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	public void setStartPercent(float startPercent)
	{
		this.mStartPercent = startPercent;
	}

	public void setColor(int color)
	{
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Insets the oval by the stroke width on every side so the stroke stays inside the view's
		// bounds.
		int left = mStrokeWidth;
		int top = mStrokeWidth;
		int right = getWidth() - mStrokeWidth;
		int bottom = getHeight() - mStrokeWidth;
		mRect.set(left, top, right, bottom);
		// Both angles are scaled against max, with 100 used when max is not positive. Example: max
		// 100, progress 25 and start 75 draw a 90 degree sweep starting at 270 degrees, which is
		// the top of the oval.
		float max = getMax() > 0 ? getMax() : 100;
		float progress = (getProgress() / max) * 360.0f;
		float prog = ( mStartPercent / max ) * 360.0f;
		canvas.drawArc(mRect, prog, progress, false, mPaint);
	}
}
