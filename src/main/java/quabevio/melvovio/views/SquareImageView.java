/*
 * Lets an image view set one side from the other by a ratio read from its styleable attributes.
 * The width ratio takes priority. If it is unset, the height ratio sets the width. If neither is
 * set, the measurement from ImageView stands.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import quabevio.melvovio.R;

import unnamed.Log2;

/**
 * An {@link android.widget.ImageView} variant that derives one dimension from the
 * other using a configured width or height ratio.
 */
public class SquareImageView extends ImageView {

    private float mWidthRatio;
    private float mHeightRatio;

    public SquareImageView(Context context) {
        super(context);
        init(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a=context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SquareImageView, 0, 0);

        try {
            // -1 is the "not set" value for both ratios, read by position in the styleable array.
            mWidthRatio = a.getFloat(1, -1.f);
            mHeightRatio =  a.getFloat(0, -1.f);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ImageView measures first, and then one side is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(mWidthRatio != -1) {
            int width = getMeasuredWidth();
            float aspectRatio = mWidthRatio;

            // Example: measured width 200 with ratio 1.5 gives height (int)300.0 = 300.
            setMeasuredDimension(width, (int) (width * aspectRatio));
        } else if(mHeightRatio != -1) {
            int height = getMeasuredHeight();
            float aspectRatio = mHeightRatio;

            Log2.getInstance().printMessage("----------mHeightRatio: " + aspectRatio + ", height: " + height);
            // Example: measured height 100 with ratio 2 gives width 200. The message is logged on
            // every measure.
            setMeasuredDimension((int) (height * aspectRatio), height);
        }

    }
}
