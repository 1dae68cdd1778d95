/*
 * init parses the view's tag as an integer and picks the corner arrays of the matching
 * orientation. For each half it builds one closed Path and one LinearGradient running from fully
 * transparent to the translucent black constant. onDraw paints the ImageView content first and
 * then fills each path with its own gradient through one shared Paint. All corner coordinates are
 * computed once, when the fields initialise, by passing dp values through
 * UIUtils.convertDpToPixels and truncating to int.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import quabevio.melvovio.util.UIUtils;

/**
 * Draws a two-part shaded popup arrow. The orientation comes from the view's tag:
 * 0 left, 1 up, 2 right, 3 down.
 */
public class PopupArrowView extends ImageView {
    /** Translucent black end colour of the arrow gradients. */
    private static final int POPUP_ARROW_FULL_BLACK_TRANSPARENT = 0x33000000;

    /**
     * Shared by both fills; onDraw swaps its shader between them.
     */
    private Paint mPaint;
    /**
     * mPath1 is filled with mShader1 and mPath2 with mShader2.
     */
    private Path mPath1;
    private Path mPath2;

    private Shader mShader1;
    private Shader mShader2;

    /**
     * Parsed from the String tag; 0 to 3 choose an orientation, and any other value leaves the
     * paths and shaders unset.
     */
    private int mTag;

    // left orientation path
    private int mPathLeftTopXs[]= {
            0, 
            (int)UIUtils.convertDpToPixels(10.0f), 
            (int)UIUtils.convertDpToPixels(10.0f),
            0
    };
    /**
     * Together with the xs above, the left top half has corners (0,12), (10,2), (10,6) and (0,16)
     * in dp, which init joins in that order back to the first.
     */
    private int mPathLeftTopYs[] = { 
            (int)UIUtils.convertDpToPixels(12.0f), 
            (int)UIUtils.convertDpToPixels(2.0f), 
            (int)UIUtils.convertDpToPixels(6.0f), 
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    private int mPathLeftBottomXs[] = {
            0,
            (int)UIUtils.convertDpToPixels(10.0f),
            (int)UIUtils.convertDpToPixels(10.0f),
            0
    };
    /**
     * Mirror of the top half about y 16: (0,20), (10,30), (10,26), (0,16), so both halves meet at
     * (0,16).
     */
    private int mPathLeftBottomYs[] = {
            (int)UIUtils.convertDpToPixels(20.0f),
            (int)UIUtils.convertDpToPixels(30.0f),
            (int)UIUtils.convertDpToPixels(26.0f),
            (int)UIUtils.convertDpToPixels(16.0f),
    };

    // up orientation
    private int mPathUpTopXs[] = {
            (int)UIUtils.convertDpToPixels(12.0f),
            (int)UIUtils.convertDpToPixels(2.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    /**
     * The up halves are (12,0), (2,10), (6,10), (16,0) and (20,0), (30,10), (26,10), (16,0) in dp,
     * meeting at (16,0).
     */
    private int mPathUpTopYs[] = {
            0,
            (int)UIUtils.convertDpToPixels(10.0f),
            (int)UIUtils.convertDpToPixels(10.0f),
            0
    };
    private int mPathUpBottomXs[] = {
            (int)UIUtils.convertDpToPixels(20.0f),
            (int)UIUtils.convertDpToPixels(30.0f),
            (int)UIUtils.convertDpToPixels(26.0f),
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    private int mPathUpBottomYs[] = {
            0,
            (int)UIUtils.convertDpToPixels(10.0f),
            (int)UIUtils.convertDpToPixels(10.0f),
            0
    };

    // right orientation 
    private int mPathRightTopXs[] = {
            (int)UIUtils.convertDpToPixels(16.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    /**
     * The right halves are (16,12), (6,2), (6,6), (16,16) and (16,20), (6,30), (6,26), (16,16) in
     * dp, meeting at (16,16).
     */
    private int mPathRightTopYs[] = {
            (int)UIUtils.convertDpToPixels(12.0f), 
            (int)UIUtils.convertDpToPixels(2.0f), 
            (int)UIUtils.convertDpToPixels(6.0f), 
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    private int mPathRightBottomXs[] = {
            (int)UIUtils.convertDpToPixels(16.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    private int mPathRightBottomYs[] = {
            (int)UIUtils.convertDpToPixels(20.0f),
            (int)UIUtils.convertDpToPixels(30.0f),
            (int)UIUtils.convertDpToPixels(26.0f),
            (int)UIUtils.convertDpToPixels(16.0f),
    };

    // down orientation
    private int mPathDownTopXs[] = {
            (int)UIUtils.convertDpToPixels(12.0f),
            (int)UIUtils.convertDpToPixels(2.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    /**
     * The down halves are (12,16), (2,6), (6,6), (16,16) and (20,16), (30,6), (26,6), (16,16) in
     * dp, meeting at (16,16).
     */
    private int mPathDownTopYs[] = {
            (int)UIUtils.convertDpToPixels(16.0f), 
            (int)UIUtils.convertDpToPixels(6.0f), 
            (int)UIUtils.convertDpToPixels(6.0f), 
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    private int mPathDownBottomXs[] = {
            (int)UIUtils.convertDpToPixels(20.0f),
            (int)UIUtils.convertDpToPixels(30.0f),
            (int)UIUtils.convertDpToPixels(26.0f),
            (int)UIUtils.convertDpToPixels(16.0f)
    };
    private int mPathDownBottomYs[] = {
            (int)UIUtils.convertDpToPixels(16.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(6.0f),
            (int)UIUtils.convertDpToPixels(16.0f)
    };

    public PopupArrowView(Context context) {
        super(context);
        // Each constructor ends in init, which casts the tag to String and parses it, so the view
        // needs a numeric tag by then.
        init();
    }

    public PopupArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
        init();
    }

    public PopupArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupArrowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        // Integer.valueOf throws NumberFormatException for a tag that is not an integer string.
        mTag = Integer.valueOf((String)getTag());
        // point arrays of the chosen orientation
        int[] mPathDownTopXs;
        // These locals shadow the same-named fields, which is why case 3 reads the fields through
        // this.
        int[] mPathDownTopYs;
        int[] mPathDownBottomXs;
        int[] mPathDownBottomYs;
        switch (mTag) {
        case 0:
            // The gradient goes from transparent at (0,12) to translucent black at (4,16) in dp,
            // and CLAMP keeps the end colours beyond that segment.
            mShader1 = new LinearGradient(0.0f, (int)UIUtils.convertDpToPixels(12.0f), 
                    (int)UIUtils.convertDpToPixels(4.0f), (int)UIUtils.convertDpToPixels(16.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            // The bottom gradient runs from (0,20) to (4,16), mirroring the top one toward the
            // shared corner.
            mShader2 = new LinearGradient(0.0f, (int)UIUtils.convertDpToPixels(20.0f), 
                    (int)UIUtils.convertDpToPixels(4.0f), (int)UIUtils.convertDpToPixels(16.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            mPathDownTopXs = mPathLeftTopXs;
            mPathDownTopYs = mPathLeftTopYs;
            mPathDownBottomXs = mPathLeftBottomXs;
            mPathDownBottomYs = mPathLeftBottomYs;
            break;
        case 1:
            // The up gradients run from (12,0) and from (20,0), both toward (16,4).
            mShader1 = new LinearGradient((int)UIUtils.convertDpToPixels(12.0f), 0.0f, 
                    (int)UIUtils.convertDpToPixels(16.0f), (int)UIUtils.convertDpToPixels(4.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            mShader2 = new LinearGradient((int)UIUtils.convertDpToPixels(20.0f), 0.0f, 
                    (int)UIUtils.convertDpToPixels(16.0f), (int)UIUtils.convertDpToPixels(4.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            mPathDownTopXs = mPathUpTopXs;
            mPathDownTopYs = mPathUpTopYs;
            mPathDownBottomXs = mPathUpBottomXs;
            mPathDownBottomYs = mPathUpBottomYs;
            break;
        case 2:
            // The right gradients run from (16,12) and from (16,20), both toward (12,16).
            mShader1 = new LinearGradient((int)UIUtils.convertDpToPixels(16.0f), (int)UIUtils.convertDpToPixels(12.0f), 
                    (int)UIUtils.convertDpToPixels(12.0f), (int)UIUtils.convertDpToPixels(16.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            mShader2 = new LinearGradient((int)UIUtils.convertDpToPixels(16.0f), (int)UIUtils.convertDpToPixels(20.0f), 
                    (int)UIUtils.convertDpToPixels(12.0f), (int)UIUtils.convertDpToPixels(16.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            mPathDownTopXs = mPathRightTopXs;
            mPathDownTopYs = mPathRightTopYs;
            mPathDownBottomXs = mPathRightBottomXs;
            mPathDownBottomYs = mPathRightBottomYs;
            break;
        case 3:
            // The down gradients run from (12,16) and from (20,16), both toward (16,12).
            mShader1 = new LinearGradient((int)UIUtils.convertDpToPixels(12.0f), (int)UIUtils.convertDpToPixels(16.0f), 
                    (int)UIUtils.convertDpToPixels(16.0f), (int)UIUtils.convertDpToPixels(12.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            mShader2 = new LinearGradient((int)UIUtils.convertDpToPixels(20.0f), (int)UIUtils.convertDpToPixels(16.0f), 
                    (int)UIUtils.convertDpToPixels(16.0f), (int)UIUtils.convertDpToPixels(12.0f), 0, POPUP_ARROW_FULL_BLACK_TRANSPARENT, Shader.TileMode.CLAMP);
            mPathDownTopXs = this.mPathDownTopXs;
            mPathDownTopYs = this.mPathDownTopYs;
            mPathDownBottomXs = this.mPathDownBottomXs;
            mPathDownBottomYs = this.mPathDownBottomYs;
            break;
        default:
            // For an unknown tag this returns before the paths are built, so mPath1 and mPath2
            // stay null.
            return;
        }

        // Each path visits its four corners in array order and returns to the first, closing the
        // quadrilateral.
        mPath1 = new Path();
        mPath1.moveTo(mPathDownTopXs[0], mPathDownTopYs[0]);
        mPath1.lineTo(mPathDownTopXs[1], mPathDownTopYs[1]);
        mPath1.lineTo(mPathDownTopXs[2], mPathDownTopYs[2]);
        mPath1.lineTo(mPathDownTopXs[3], mPathDownTopYs[3]);
        mPath1.lineTo(mPathDownTopXs[0], mPathDownTopYs[0]);

        mPath2 = new Path();
        mPath2.moveTo(mPathDownBottomXs[0], mPathDownBottomYs[0]);
        mPath2.lineTo(mPathDownBottomXs[1], mPathDownBottomYs[1]);
        mPath2.lineTo(mPathDownBottomXs[2], mPathDownBottomYs[2]);
        mPath2.lineTo(mPathDownBottomXs[3], mPathDownBottomYs[3]);
        mPath2.lineTo(mPathDownBottomXs[0], mPathDownBottomYs[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ImageView content is drawn first, so the arrow halves lie over it.
        super.onDraw(canvas);

        mPaint.setStyle(Paint.Style.FILL);
        // With a shader set, the fill colours come from the shader; the blue contributes only its
        // full alpha.
        mPaint.setColor(Color.BLUE);

        mPaint.setShader(mShader1);
        canvas.drawPath(mPath1, mPaint);

        mPaint.setShader(mShader2);
        canvas.drawPath(mPath2, mPaint);
    }
}
