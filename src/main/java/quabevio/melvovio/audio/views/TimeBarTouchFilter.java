/*
 * A layout that passes the touches it receives on to a DefaultTimeBar and a BaseButton, with a
 * gesture detector deciding which one gets them. Every event first goes to CustomGestureDetector,
 * which keeps a copy of the latest event, and its CustomGestureListener keeps a copy of the down
 * event. Drags and long presses replay the stored down and then the latest event to the time bar.
 * A confirmed single tap goes to the button if the stored down lies inside the button's screen
 * bounds, and to the time bar otherwise. Every ACTION_UP goes straight to the time bar, so
 * configure must be called before the first touch.
 */
package quabevio.melvovio.audio.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import quabevio.melvovio.UXControl.BaseButton;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

public class TimeBarTouchFilter extends RelativeLayout
{
    protected DefaultTimeBar timeBar;
    protected BaseButton verseButton;

    public TimeBarTouchFilter(Context context)
    {
        super(context);
        this.initialize();
    }

    public TimeBarTouchFilter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initialize();
    }

    public TimeBarTouchFilter(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }
    public TimeBarTouchFilter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initialize();
    }

    /**
     * Sets the two targets used by all forwarding; the header button is stored as verseButton.
     */
    public void configure(DefaultTimeBar timeBar, BaseButton headerButton)
    {
        this.timeBar = timeBar;
        this.verseButton = headerButton;
    }

    private void initialize()
    {
        customGestureDetector = new CustomGestureDetector(getContext(), new CustomGestureListener(this));
    }

    public boolean passToSuperTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    /**
     * The null initializer runs before the constructor body, so the detector created in
     * initialize() is the value kept.
     */
    protected CustomGestureDetector customGestureDetector = null;
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector's result only decides whether the inherited handling runs. The method still
        // returns true so that the whole gesture, including later moves and the up, keeps arriving
        // here.
        boolean returnValue = false;
        returnValue = customGestureDetector.onTouchEvent(event);
        if ( event.getAction() == MotionEvent.ACTION_UP )
        {
            // Every up goes to the time bar whatever the detector did, so a drag always ends
            // there.
            timeBar.dispatchTouchEvent(event);
            returnValue = true;
        }
        if ( returnValue == false )
        {
            super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Screen rectangle of the view. For null it returns an empty Rect, which contains no point, so
     * taps fall through to the time bar.
     */
    public Rect getLocationOnScreen(View view)
    {
        if ( view != null)
        {
            int[] viewcoordinate = new int[2];
            view.getLocationOnScreen(viewcoordinate);
            return new Rect(viewcoordinate[0], viewcoordinate[1], viewcoordinate[0] + view.getWidth(), viewcoordinate[1] + view.getHeight());
        }
        return new Rect();
    }

    class CustomGestureDetector extends GestureDetector
    {
        /**
         * Private copy of the most recent event, kept because the event passed in may be recycled
         * after dispatch; the listener forwards this copy as the current event.
         */
        MotionEvent cachedEvent = null;
        public CustomGestureDetector(OnGestureListener listener, Handler handler)
        {
            super(listener, handler);
        }
        public CustomGestureDetector(OnGestureListener listener)
        {
            super(listener);
        }
        public CustomGestureDetector(Context context, OnGestureListener listener)
        {
            super(context, listener);
        }
        public CustomGestureDetector(Context context, OnGestureListener listener, Handler handler)
        {
            super(context, listener, handler);
        }
        public CustomGestureDetector(Context context, OnGestureListener listener, Handler handler, boolean unused)
        {
            super(context, listener, handler, unused);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            this.cacheEvent(ev);
            return super.onTouchEvent(ev);
        }

        /**
         * Recycles the previous copy before taking a new one, so only one copy is held at a time;
         * a null argument just clears it.
         */
        private void cacheEvent(MotionEvent event)
        {
            if ( this.cachedEvent != null )
            {
                this.cachedEvent.recycle();
                this.cachedEvent = null;
            }
            if ( event != null )
            {
                this.cachedEvent = MotionEvent.obtain(event);
            }
        }

        public MotionEvent cachedEvent()
        {
            return this.cachedEvent;
        }
    }

    class CustomGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        TimeBarTouchFilter source;
        MotionEvent cachedEvent = null;
        public CustomGestureListener(TimeBarTouchFilter source)
        {
            this.source = source;
        }

        /**
         * Same scheme as the detector's cache, but only onDown fills it, so it holds the gesture's
         * down event until that event is forwarded once.
         */
        private void cacheEvent(MotionEvent event)
        {
            if ( this.cachedEvent != null )
            {
                this.cachedEvent.recycle();
                this.cachedEvent = null;
            }
            if ( event != null )
            {
                this.cachedEvent = MotionEvent.obtain(event);
            }
        }

        private MotionEvent cachedEvent()
        {
            return this.cachedEvent;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // The stored down is sent only on the first scroll callback and then cleared, so the
            // time bar sees one down followed by each later move from the detector's cache.
            MotionEvent cachedEvent = this.cachedEvent();
            if ( cachedEvent != null )
            {
                timeBar.dispatchTouchEvent(cachedEvent);
                this.cacheEvent(null);
            }
            timeBar.dispatchTouchEvent(customGestureDetector.cachedEvent());
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            // Returning true here lets GestureDetector go on to report scrolls, taps and long
            // presses for this gesture.
            this.cacheEvent(e);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Flings are consumed without forwarding; the final up still reaches the time bar
            // through onTouchEvent.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            // Forwards in the same way as a drag start, so a press held still still begins a touch
            // on the time bar at the press point.
            MotionEvent cachedEvent = this.cachedEvent();
            if ( cachedEvent != null )
            {
                timeBar.dispatchTouchEvent(cachedEvent);
                this.cacheEvent(null);
            }
            timeBar.dispatchTouchEvent(customGestureDetector.cachedEvent());
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Also hands the up event to the layout's inherited onTouchEvent.
            this.source.passToSuperTouchEvent(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            // This runs after the double-tap timeout, when the up has already gone to the time
            // bar. The stored down's raw screen coordinates pick the target, so they can be
            // compared with the button's screen rectangle.
            MotionEvent cachedEvent = this.cachedEvent();
            Point point = new Point((int)cachedEvent.getRawX(), (int) cachedEvent.getRawY());
            if ( getLocationOnScreen(verseButton).contains(point.x, point.y))
            {
                applySingleTap(verseButton, cachedEvent);
            }
            else
            {
                applySingleTap(timeBar, cachedEvent);
            }
            return true;
        }

        /**
         * Sends the stored down and then the detector's latest event, so the target sees a
         * complete press; after a tap, that latest event is the up.
         */
        private void applySingleTap(View view, MotionEvent event)
        {
            if ( event != null )
            {
                view.dispatchTouchEvent(event);
                cacheEvent(null);
            }
            view.dispatchTouchEvent(customGestureDetector.cachedEvent());
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Double-tap events are consumed without forwarding, except the up, which onTouchEvent
            // always sends to the time bar.
            return true;
        }
    }
}
