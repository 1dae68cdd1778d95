/*
 * Draws a filled pie wedge as a progress indicator, driven by the drawable level. onLevelChange
 * turns the level into an angle, onBoundsChange sizes the pie inside the stroke width, and draw
 * paints from that angle to the end of the circle on a canvas rotated so angles start at the top.
 * Bounds must be set before the first draw, because the inner rectangle only exists after
 * onBoundsChange.
 */
package quabevio.melvovio.fragments.library.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class PieProgressDrawable extends Drawable
{
    Paint mPaint;
    RectF mBoundsF;
    RectF mInnerBoundsF;
    final float START_ANGLE = 0.0f;
    float mDrawTo;

    public PieProgressDrawable()
    {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xbb000000); // dark translucent color
    }

    public void setBorderWidth(float dp, DisplayMetrics metrics)
    {
        float strokeWidth = dp*metrics.density;
        // The width only affects the insets computed in onBoundsChange, so it must be set before
        // bounds are assigned to take effect.
        mPaint.setStrokeWidth(strokeWidth);
    }

    public void setColor(int color)
    {
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Rotate the canvas to start at 0 degrees at the top of the circle
        int saveCount = canvas.save();
        canvas.rotate(-90, getBounds().centerX(), getBounds().centerY());
        // Draw the pie. Subtract 360-mDrawTo because this is really the distance to the "clear" part of the pie.
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(mInnerBoundsF, mDrawTo, 360f-mDrawTo, true, mPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        mBoundsF = new RectF(bounds);
        mInnerBoundsF = new RectF(bounds);
        int strokeOffset = (int)(mPaint.getStrokeWidth()/2f + 0.5f);
        // Example: a 2 dp border at density 2 gives a 4 px stroke, so mBoundsF is inset by 2 px
        // and mInnerBoundsF, the rectangle draw uses, by 4 px.
        int innerOffset = (int)(mPaint.getStrokeWidth());
        mBoundsF.inset(strokeOffset, strokeOffset);
        mInnerBoundsF.inset(innerOffset, innerOffset);
    }

    @Override
    protected boolean onLevelChange(int level)
    {
        boolean ret;
        float start = START_ANGLE;
        // The level is treated as a percentage: level 25 gives 90 degrees, so draw shades from 90
        // round to 360 and the top quarter stays clear.
        float sweep = level*360f/100;

        ret = start + sweep != mDrawTo;

        mDrawTo = start + sweep;

        // True only when the angle changed, telling the caller of setLevel that the look changed.
        return ret;
    }

    @Override
    public void setAlpha(int alpha)
    {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }
}
