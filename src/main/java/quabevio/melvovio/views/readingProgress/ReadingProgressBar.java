/*
 * Draws a horizontal bar of 100 equal cells over a theme background colour, filling the cells
 * between a begin and an end point in a colour picked by type. updateProgress turns fractions from
 * 0 to 1 into cell indices and stores the type. updateColors then resolves the theme colours and
 * invalidates, so onDraw repaints with the new range and colour. Each constructor calls init,
 * which must create both paints before updateColors sets their colours.
 */
package quabevio.melvovio.views.readingProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import quabevio.melvovio.R;

public class ReadingProgressBar  extends View
{

    private Paint mForegroundPaint;
    private RectF mRect;
    private int mType = TYPE_EBOOK;
    private Paint mBackgroundPaint;

    public static final int TYPE_READING_PLAN = 5;
    public static final int TYPE_EBOOK = 6;
    /**
     * Before any updateProgress call, these defaults fill cells 26 to 50 in the ebook colour.
     */
    private int mBegin= 25;
    private int mEnd = 50;

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        final int width = this.getMeasuredWidth();
        final int height = this.getMeasuredHeight();

        canvas.drawRect(new Rect(0,0, width, height), mBackgroundPaint);


        // For a width of 300, each cell is 3 pixels, so cell 26 spans 75 to 78.
        final float cellWidth = (float) width / 100;

        for(int i = 1; i <= 100; i++)
        {
            // mBegin is exclusive and mEnd inclusive: mBegin 25 and mEnd 50 fill cells 26 to 50.
            if(i > mBegin && i <= mEnd)
            {
                mRect.left = (i - 1) * cellWidth;
                mRect.top = 0;
                mRect.right = (i) * cellWidth;
                mRect.bottom = height;
                canvas.drawRect(mRect, mForegroundPaint);
            }
        }

    }


    public ReadingProgressBar(Context context)
    {
        super(context);
        init();
    }

    public ReadingProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ReadingProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void init()
    {
        mBackgroundPaint = new Paint();
        mForegroundPaint = new Paint();
        updateColors();
        // This one rectangle is reused by onDraw for every filled cell.
        mRect = new RectF();
    }

    public void updateColors()
    {
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.otProgressBackground, value, true);
        mBackgroundPaint.setColor(value.data);

        // A type other than the two constants leaves the foreground colour as it was.
        switch (mType)
        {
            case TYPE_EBOOK:
            {
                getContext().getTheme().resolveAttribute(R.attr.otProgressEbook, value, true);
                mForegroundPaint.setColor(value.data);
                break;
            }
            case TYPE_READING_PLAN:
            {
                getContext().getTheme().resolveAttribute(R.attr.otProgressReadingPlan, value, true);
                mForegroundPaint.setColor(value.data);
                break;
            }
        }

        invalidate();
    }

    public void updateProgress(int type, float begin, float end)
    {
        // A fraction outside 0 to 1 drops the whole call, so the previous range, type and colours
        // stay.
        if(begin > 1.0f || end > 1.0f || begin < 0.0f || end < 0.0f )
        {
            return;
        }
        else
        {
            // The cast truncates, so 0.257 becomes 25.
            mBegin = (int) (begin * 100f);
            mEnd= (int) (end * 100f);

            // keep a minimum visible segment
            if(mEnd- mBegin < 4)
            {
                // Widens spans under 4 units; mEnd uses mBegin before the shift. E.g. 0.50 to 0.51
                // gives 50/51, then 48/53, filling cells 49 to 53. Values below 1 or above 100 are
                // clipped by the draw loop.
                mEnd = mBegin + 3;
                mBegin -= 2;
            }

            mType = type;
            updateColors();

        }
    }
}
