/*
 * Lays children out left to right in rows, wrapping to a new row when the next child would pass
 * the available width. onMeasure measures each non-GONE child and counts the wraps. It takes the
 * tallest child plus the vertical gap as one height shared by all rows and stores it in the
 * line_height field. onLayout repeats the wrap walk against the view's full width and steps down
 * by that stored height, so it depends on onMeasure having run first.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.R;

/**
 * A layout that places its children in rows from left to right, starting a
 * new row when the next child no longer fits into the available width.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Row height from the last onMeasure: the tallest child height plus the vertical gap.
     */
    private int line_height;
    private float mInternalHorizontalPadding;
    private float mInternalVerticalPadding;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FlowLayout, 0, 0);
        // Styleable index 0 is the horizontal gap and index 1 the vertical gap, both in pixels and
        // both 0 when absent.
        mInternalHorizontalPadding = a.getDimension(0, 0.0F);
        mInternalVerticalPadding = a.getDimension(1, 0.0F);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        sizeWidth = sizeWidth - getPaddingLeft() - getPaddingRight();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        sizeHeight = sizeHeight - getPaddingTop() - getPaddingBottom();
        final int count = getChildCount();
        int line_height = 0;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        int rows = 0;

        int childHeightMeasureSpec;
        // Children get an AT_MOST height limit only when this view's height is AT_MOST; under
        // EXACTLY or UNSPECIFIED they are measured with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    sizeHeight, MeasureSpec.AT_MOST);
        } else {
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final LayoutParams lp = child.getLayoutParams();
                child.measure(MeasureSpec.makeMeasureSpec(sizeWidth,
                        MeasureSpec.AT_MOST), childHeightMeasureSpec);
                final int childw = child.getMeasuredWidth();
                line_height = Math.max(line_height, (int)(child.getMeasuredHeight() + mInternalVerticalPadding));

                // Example with no padding, width 300, gap 10 and three 100-wide children: xPos
                // goes 0, 110, 220, then 220 + 100 > 300 wraps the third child, so rows becomes 1.
                if (xPos + childw > sizeWidth) {
                    xPos = getPaddingLeft();
                    rows++;
                }

                xPos = (int)(xPos + (childw + mInternalHorizontalPadding));
            }
        }
        this.line_height = line_height;
        // rows counts wraps, so the content height is rows times line_height, plus one more
        // line_height for the last row, which is added below.
        yPos = rows * line_height;

        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            sizeHeight = yPos + line_height;

        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Under AT_MOST the content height is used only when it is smaller than the limit;
            // under EXACTLY the given size stands.
            if (yPos + line_height < sizeHeight) {
                sizeHeight = yPos + line_height;
            }
        }

        setMeasuredDimension(sizeWidth + getPaddingLeft() + getPaddingRight(),
                sizeHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params are 1 by 1 pixels; onMeasure ignores them and always measures children
        // AT_MOST the width.
        return new LayoutParams(1, 1);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Every LayoutParams is a ViewGroup.LayoutParams, so any non-null params are accepted.
        if (p instanceof ViewGroup.LayoutParams) {
            return true;
        }
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int width = r - l;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final int childw = child.getMeasuredWidth();
                final int childh = child.getMeasuredHeight();
                // The wrap test here uses r - l, the full width including padding.
                if (xPos + childw > width) {
                    xPos = getPaddingLeft();
                    yPos += line_height;

                }
                child.layout(xPos, yPos, xPos + childw, yPos + childh);
                // The horizontal gap is added after every child, matching the advance in
                // onMeasure.
                xPos = (int)(xPos + (childw + mInternalHorizontalPadding));
            }
        }
    }
}
