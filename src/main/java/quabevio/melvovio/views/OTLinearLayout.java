/*
 * Draws its own background in onDraw: first choice is a bitmap tiled from the top-left corner,
 * then a solid colour fill, then normal LinearLayout drawing. setBackgroundColor,
 * setBackgroundResource and bitmap drawables passed to setBackgroundDrawable are kept in fields
 * instead of becoming the View background.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OTLinearLayout extends LinearLayout {
    Bitmap mBackgroundImage;
    int mBackgroundColor = 0;

    public OTLinearLayout(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; without this the tiled or coloured background
        // would never be painted.
        setWillNotDraw(false);
    }

    public OTLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only stored; the colour appears through onDraw, and only when no background bitmap is
        // set.
        mBackgroundColor = color;
    }

    @Override
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        // ColorDrawables become the normal View background; drawables that are neither
        // ColorDrawable nor BitmapDrawable are ignored.
        if (backgroundDrawable instanceof ColorDrawable) { 
            super.setBackgroundDrawable(backgroundDrawable);
        } else if (backgroundDrawable instanceof BitmapDrawable) {
            mBackgroundImage = ((BitmapDrawable)backgroundDrawable).getBitmap();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundResource(int resid) {
        // A resource that cannot be decoded gives null, which leaves onDraw on the colour path.
        mBackgroundImage = BitmapFactory.decodeResource(getResources(), resid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (mBackgroundImage != null) {
            float w = mBackgroundImage.getWidth();
            float h = mBackgroundImage.getHeight();
            // Example: a 64x64 bitmap in a 150x100 view is drawn at x 0, 64 and 128 and at y 0 and
            // 64, six copies, with the edge ones clipped.
            for (float i=0; i<width; i+=w) {
                for (float j=0; j<height; j+=h) {
                    canvas.drawBitmap(mBackgroundImage, i, j, null);
                }
            }
        } else {
            // A colour with zero alpha, including the default 0, falls back to normal drawing.
            if (Color.alpha(mBackgroundColor) > 0) {
                Paint paint = new Paint();
                paint.setColor(mBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(0, 0, width, height, paint);
            } else {
                super.onDraw(canvas);
            }
        }
    }
}
