/*
 * Paints a horizontal bar split into coloured segments, one per StorageViewItem. The segments run
 * left to right in list order, and each width is proportional to the item's percent. setItems
 * replaces the list and triggers a redraw; until it is called, nothing is drawn.
 */
package quabevio.melvovio.audio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import quabevio.melvovio.audio.data.StorageViewItem;

import java.util.List;

public class StorageBar extends View
{
    private List<StorageViewItem> mItems;
    private Paint mPaint;
    private RectF mRect;

    public StorageBar(Context context)
    {
        super(context);
        this.init();
    }

    public StorageBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.init();
    }

    public StorageBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init()
    {
        mPaint = new Paint();
        mRect = new RectF();
        // From API 21 onward, drawing is clipped to the view's outline, so segments cannot paint
        // outside the outline shape.
        if (Build.VERSION.SDK_INT >= 21)
        {
            setClipToOutline(true);
        }
    }

    public void setItems(List<StorageViewItem> items)
    {
        mItems = items;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (mItems == null)
        {
            return;
        }
        int pos = 0;
        int total = 100;
        float width = (float) getWidth() / total;
        for (StorageViewItem item : mItems)
        {
            // Each width is truncated to whole pixels. Example: a width of 300 gives 3 px per
            // percent, so 33.3 percent yields 99 px. Pixels left over at the right stay unpainted,
            // and totals above 100 run past the right edge.
            int size = (int) (width * item.getPercent());
            mPaint.setColor(item.getColor());
            mRect.set(pos, 0, pos + size, getHeight());
            canvas.drawRect(mRect, mPaint);
            pos = pos + size;
        }
    }
}
