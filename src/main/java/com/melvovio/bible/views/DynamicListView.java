/*
 * Lets the user reorder list rows by dragging them. A long press, heard only after enableLongClick
 * and only while reordering is on, records the pressed row as the dragged position. From then on
 * onTouchEvent takes over the gesture: each move over a different row swaps the dragged item with
 * that row through the adapter, and the dragged position follows the item. Lifting or cancelling
 * the touch ends the drag and hands the event back to ListView.
 */
package com.melvovio.bible.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.bible.adapters.BetterArrayAdapter;

/**
 * A list whose rows can be reordered: once long clicks are enabled and reordering is on, a long
 * press picks a row up, and dragging it over another row swaps the two through the adapter
 * (BetterArrayAdapter.swapElements, which tells its swap listener).
 */
public class DynamicListView extends ListView
{
    /**
     * Off by default, so a long press does nothing until setReorderEnabled(true), even when the
     * listener is installed.
     */
    private boolean mReorderEnabled = false;
    /**
     * Adapter index of the row being dragged, or INVALID_POSITION when no drag is in progress;
     * onTouchEvent uses it to choose between drag handling and normal ListView behaviour.
     */
    private int mDraggedPosition = INVALID_POSITION;

    public DynamicListView(Context context)
    {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setReorderEnabled(boolean enabled)
    {
        mReorderEnabled = enabled;
    }

    public void enableLongClick()
    {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id)
            {
                // Returning false leaves the long press unconsumed, so the list handles it as if
                // no listener were set.
                if (!mReorderEnabled)
                    return false;
                mDraggedPosition = position;
                view.setPressed(true);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mDraggedPosition == INVALID_POSITION)
            return super.onTouchEvent(event);

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                // A drag from row 2 over row 3 swaps items 2 and 3 and moves the dragged position
                // to 3; going on over row 4 then swaps 3 and 4, so the item travels with the
                // finger one row at a time.
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                ListAdapter adapter = getAdapter();
                if (position != INVALID_POSITION && position != mDraggedPosition
                        && adapter instanceof BetterArrayAdapter)
                {
                    ((BetterArrayAdapter<?>) adapter).swapElements(mDraggedPosition, position);
                    mDraggedPosition = position;
                }
                // Moves are consumed even when nothing is swapped, so the list does not scroll
                // under a drag.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDraggedPosition = INVALID_POSITION;
                setPressed(false);
                return super.onTouchEvent(event);
            default:
                return true;
        }
    }
}
