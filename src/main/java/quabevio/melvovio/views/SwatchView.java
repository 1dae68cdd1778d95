/*
 * Draws a colour swatch as a rounded rectangle. The colour is faded by an intensity value, or the
 * swatch is shown as a dashed outline with an add or remove icon. init sets up the paint, stroke
 * width, dash effect and a mutable RgbColor. Setters update the colour, the flags and the
 * intensity, and onDraw reads all of them on each pass. In the layout editor, fixed values are
 * used in place of real colour and dp conversion.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import unnamed.RgbColor;

public class SwatchView extends View {
    private Paint mPaint;
    private PathEffect mEffect;
    private PathEffect mDashEffect;
    /**
     * Half the stroke width, so a stroke centred on the rectangle's edge stays inside the view.
     */
    private float padding;
    private RectF mFillRect;
    private float mRadius;
    private RgbColor mColor;
    private boolean mAddSymbol;
    private boolean mRemoveSymbol;
    /**
     * Treated as a percentage in onDraw: 0 gives alpha 0.7 and 100 gives full opacity.
     */
    private long mIntensity;

    private int mLightBorderColor = Color.GRAY;
    private int mDarkBorderColor = Color.GRAY;

    private float mStrokeWidth = 1;

    public SwatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context ctx = getContext();
        if (ctx != null) {
            Resources res = ctx.getResources();
            mDarkBorderColor = res.getColor(R.color.dark_grey);
            mStrokeWidth = res.getDimension(R.dimen.swatch_stroke_width);
            // Resource values set padding and radius. Without a context they stay 0.
            padding = mStrokeWidth / 2;
            mRadius = mStrokeWidth * 2;
        }
        float dash = 4; // default is 4dp
        if(!isInEditMode()) {
            dash = UIUtils.convertDpToPixels(dash);
        } else {
            dash = 10;
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAlpha(0xff);
        mDashEffect = new DashPathEffect(new float[] {dash, dash}, 0);
        // Holds the paint's initial path effect. Outside the symbol modes it is picked in place of
        // the dash.
        mEffect = mPaint.getPathEffect();
        if(!isInEditMode()) {
            // The colour object is created once. SetOTColor copies into it rather than replacing
            // it.
            mColor = new RgbColor(0xFF, 0x00, 0x00);
        }

        mFillRect = new RectF();
    }

    public boolean isAddSymbol(){
        return mAddSymbol;
    }

    public void setAddSymbol(boolean showAdd) {
        mAddSymbol = showAdd;
        invalidate();
    }

    public void setRemoveSymbol(boolean showRemove) {
        mRemoveSymbol = showRemove;
        invalidate();
    }

    public void setIntensity(long intensity) {
        // No invalidate here, so a new intensity shows on the next draw.
        mIntensity = intensity;
    }

    public void SetOTColor(RgbColor color) {
        mColor.copyFrom(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int rectColor;
        int borderColor;
        PathEffect pe;

        if (mAddSymbol || mRemoveSymbol) {
            borderColor = mLightBorderColor;
            pe = mDashEffect;
            rectColor = Color.TRANSPARENT;
        } else {
            if(!isInEditMode()) {
                double intense;
                int color;

                // Example: intensity 50 gives 50*0.003+0.7 = 0.85, so alpha is (int)216.75 = 216.
                intense = mIntensity * 0.01 * 0.3 + 0.7;
                color = mColor.toArgb();
                rectColor = Color.argb((int) (intense * 255.0), Color.red(color),
                        Color.green(color), Color.blue(color));
            } else {
                rectColor = Color.BLUE;
            }

            borderColor = mDarkBorderColor;
            pe = mEffect;
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(rectColor);
        mFillRect.set(padding, padding, width - padding, height - padding);
        // The fill is always drawn. In symbol modes it is transparent, so only the dashed outline
        // and icon show.
        canvas.drawRoundRect(mFillRect, mRadius, mRadius, mPaint);
        if(mAddSymbol) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(pe);
            mPaint.setColor(borderColor);

            canvas.drawRoundRect(mFillRect, mRadius, mRadius, mPaint);

            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_add);
            if (d != null) {
                // The add icon is stretched over the whole canvas.
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            }

        } else if(mRemoveSymbol) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(pe);
            mPaint.setColor(borderColor);

            canvas.drawRoundRect(mFillRect, mRadius, mRadius, mPaint);

            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.otTrashIcon, typedValue, true);
            // The trash icon is resolved through the theme and decoded again on every draw.
            Bitmap bp = BitmapFactory.decodeResource(getContext().getResources(), typedValue.resourceId);

            int xpad = this.getWidth() - bp.getWidth();
            int ypad = this.getHeight() - bp.getHeight();

            // The icon is centred. Example: a 100 px view and a 40 px bitmap give xpad 60, drawn
            // at 30.
            canvas.drawBitmap(bp, (xpad / 2), (ypad / 2), mPaint);
        }
    }
}
