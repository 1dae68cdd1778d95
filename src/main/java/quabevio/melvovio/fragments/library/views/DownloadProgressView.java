/*
 * Draws a translucent dark pie over an image to show download progress: the part not yet
 * downloaded stays shaded and shrinks clockwise from the top as progress rises. init reads an
 * overlay drawable id and a margin from XML attributes. onDraw fits the pie's rectangle to the
 * current size for that drawable, then draws the arc, and setProgress stores a percentage and asks
 * for a redraw. A static helper logs the bounding box of fully transparent pixels in a bitmap.
 */
package quabevio.melvovio.fragments.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.UIUtils;

import java.util.Locale;

import unnamed.Log2;

public class DownloadProgressView extends AppCompatImageView {

    private Paint mPaint;
    private RectF mRect;
    private int mProgress;

    // Read from the xml attributes in init.
    int mRes;
    private float mMargin;

    public DownloadProgressView(Context context) {
        super(context);
        init(null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attributeSet){
        TypedArray t = getContext().obtainStyledAttributes(attributeSet, R.styleable.DownloadProgressView);
        // Both values are read only when the first attribute is present; otherwise mRes and
        // mMargin both stay 0.
        if (t != null && t.hasValue(0)){
            mRes = t.getResourceId(0, R.drawable.ic_book_download_overlay);
            mMargin = t.getDimension(1, UIUtils.convertDpToPixels(5));
        }
        if (t != null){
            t.recycle();
        }

        mRect = new RectF();

        mPaint = new Paint();
        mPaint.setColor(0xbb000000);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        // The rectangle is recomputed on every draw, so it follows size changes without a layout
        // callback.
        updateProgressRect(mRes);

        // Example with mProgress 25: start is 0 degrees and sweep is 270, so the shaded wedge runs
        // clockwise from three o'clock round to twelve o'clock and the first quarter from the top
        // stays clear. At 0 the whole disk is shaded, and at 100 the sweep is zero. The arithmetic
        // assumes a percentage from 0 to 100.
        c.drawArc(mRect, 360f * mProgress / 100f - 90f, 360f * (1f - mProgress / 100f), true, mPaint);
    }

    /**
     * Each overlay drawable has its own fixed fractions of the view's width and height, and
     * mMargin is then inset on all four sides. An id that matches no case leaves mRect unchanged.
     */
    public void updateProgressRect(int res){
        switch (res){
            case R.drawable.ic_book_download_overlay:
                mRect.left = getWidth() * 0.0882353f + mMargin;
                mRect.right = getWidth() * 0.9117647f - mMargin;
                mRect.top = getHeight() * 0.21232876f + mMargin;
                mRect.bottom = getHeight() * 0.7853881f - mMargin;
                break;
            case R.drawable.ic_book_downloading_overlay_list_view:
                mRect.left = getWidth() * 0.11111111f + mMargin;
                mRect.right = getWidth() * 0.9222222f - mMargin;
                mRect.top = getHeight() * 0.18939394f + mMargin;
                mRect.bottom = getHeight() * 0.7878788f - mMargin;
                break;
            case R.drawable.ic_audio_book_download_overlay:
                mRect.left = getWidth() * 0.16666667f + mMargin;
                mRect.right = getWidth() * 0.8333333f - mMargin;
                mRect.top = getHeight() * 0.16993465f + mMargin;
                mRect.bottom = getHeight() * 0.83006537f - mMargin;
                break;
            case R.drawable.ic_audio_book_downloading_overlay_list_view:
                mRect.left = getWidth() * 0.06818182f + mMargin;
                mRect.right = getWidth() * 0.92424244f - mMargin;
                mRect.top = getHeight() * 0.07575758f + mMargin;
                mRect.bottom = getHeight() * 0.92424244f - mMargin;
                break;
        }
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /** Logs the bounds of the fully transparent pixels of a bitmap. */
    public static void logTransparentDimens(Bitmap bmp){

        int loX = bmp.getWidth();
        int loY = bmp.getHeight();
        int hiX = 0;
        int hiY = 0;

        for (int y=0; y<bmp.getHeight(); y++){
            for (int x=0; x<bmp.getWidth(); x++){
                // Only pixels whose whole ARGB value is 0 count, so a transparent pixel with any
                // colour bits set is skipped.
                if (bmp.getPixel(x,y) == 0){

                    if (x < loX){
                        loX = x;
                    }
                    if (x > hiX){
                        hiX = x;
                    }

                    if (y < loY){
                        loY = y;
                    }
                    if (y > hiY){
                        hiY = y;
                    }
                }
            }
        }

        // If no pixel matched, this reads loX=width, hiX=0, loY=height, hiY=0. For a 4 by 4 bitmap
        // transparent only at (1,2), it reads loX=1, hiX=1, loY=2, hiY=2.
        String res = String.format(Locale.getDefault(), "---------------------RESULT loX=%d, hiX=%d, loY=%d, hiY=%d",
                loX, hiX, loY, hiY);
        Log2.getInstance().printMessage(res);
    }
}
