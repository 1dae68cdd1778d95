/*
 * Turns vertical drags and taps on a handle into split-window commands posted on the UX event bus.
 * Each touch goes first to a private gesture detector and then to the inherited DraggerLayout
 * handling. The detector's listener sends scroll moves to handleTouchEvent, which sorts the
 * finger's raw Y into a fullscreen, open or closed zone and posts a UXDraggerPositionEvent. A
 * release after a scroll is sorted the same way and commits the result. The inherited mLastAction
 * field links the two paths: onScroll sets it to ACTION_UP, and the tap callbacks overwrite it so
 * a release after a tap does not commit a drag.
 */
package quabevio.melvovio.UXControl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.UXControl.util.StudyBarUIUtil;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.keyboard.events.FullscreenCloseSplitEvent;
import quabevio.melvovio.util.keyboard.events.FullscreenSplitEvent;

public class DraggerVerticalLayout extends DraggerLayout
{
    protected GestureDetector mCustomGestureDetector = null;
    /**
     * When true, single and double taps still update mLastAction but post no split or toolbar
     * events.
     */
    public boolean noTaps = false;

    public void setNoTaps()
    {
        noTaps = true;
    }

    public DraggerVerticalLayout(Context context)
    {
        super(context);
        init(context);
    }

    public DraggerVerticalLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public DraggerVerticalLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        setMinHeight(0);
        // The listener is an inner class, so it reads this layout's noTaps and mLastAction
        // directly.
        mCustomGestureDetector = new GestureDetector(new CustomGestureListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector gets a copy, which is recycled right after, and the untouched original then
        // goes to the inherited handler.
        MotionEvent dodgyEvent = MotionEvent.obtain(event);

        mCustomGestureDetector.onTouchEvent(dodgyEvent);
        dodgyEvent.recycle();

        // The detector has already run on this release, so a tap has reset mLastAction to 2 by
        // now; only a release that follows a scroll still finds ACTION_UP and reaches
        // handleTouchEvent.
        if ( event.getAction() == MotionEvent.ACTION_UP && mLastAction == MotionEvent.ACTION_UP)
        {
            handleTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    private void handleTouchEvent(MotionEvent event )
    {
        // Scroll state is switched on at the start of every call and switched off only when a
        // release commits the drag.
        DisplayMapping.Instance().setScrollState(true);
        // The reported height is the distance from the finger to the bottom of the root view plus
        // one and a half handle heights. For a 1000 px root, a touch at raw Y 600 and a 40 px
        // handle, this gives 400 + 60 = 460.
        int arrowSpace = (int)(getHeight() * 1.5f);
        int screenHeight = getScreenHeight();
        int ypos = (int)event.getRawY();
        int actualHeight = screenHeight - ypos;
        int height = actualHeight + arrowSpace;

        // state: 1 = fullscreen at the top, 2 = open, 3 = closed at the bottom
        float yValue = 0;
        int state;
        // Above mSnapTop the blend grows toward the top: with mSnapTop 200 and raw Y 50, the
        // interpolator receives 1 - 50/200 = 0.75.
        if(ypos < mSnapTop)
        {
            float one = 1.0f - (float)ypos/mSnapTop;
            yValue = mInterpolator.getInterpolation(one);
            state = 1;
        }
        else
        {
            state = 2;
        }

        float fblend = 1.0f;
        // The bottom zone overrides the state and keeps the blend at 1.0; outside it the blend is
        // the top-zone value, or 0 in the middle zone.
        if ( ypos > screenHeight - mSnapBottom)
        {
            state = 3;
        }
        else
        {
            fblend = yValue;
        }

        Configuration config = getContext().getResources().getConfiguration();
		int orientation = config.orientation;

        if ( event.getAction() == MotionEvent.ACTION_UP && mLastAction == MotionEvent.ACTION_UP) // if we have up 2x disable scroll state
        {
            DisplayMapping.Instance().setScrollState(false);
            // A release in the top zone asks for fullscreen, and one in the bottom zone toggles
            // the split window and study bar; neither sends a position event.
            if ( state == 1 )
            {
                FullscreenSplitEvent fsplit = new FullscreenSplitEvent();
                UXEventBus.getDefault().post(fsplit);
                return;
            }
            else if ( state == 3 )
            {
                SplitWindowControl.getInstance().toggleSplitWindow();
                StudyBarUIUtil.getInstance().toggleStudyBar();
                return;
            }
            else
            {
                // A release in the middle settles in the open state with the dispose flag set,
                // three pixels taller than the height computed for this touch.
                sendScrollEvent(height + 3, orientation, 2, 0.0f, true);
            }
        }
        else if ( event.getAction() == MotionEvent.ACTION_MOVE )
        {
            // Moves report the live state and blend without dispose.
            sendScrollEvent(height, orientation, state, fblend, false);
            DisplayMapping.Instance().setScrollState(true);
        }
    }

    private int getScreenHeight()
    {
        ViewGroup root = findRootView();
        Rect rec = new Rect();
        root.getGlobalVisibleRect(rec);

        return rec.height();
    }

    /**
     * Walks up the parent chain and returns the first ViewGroup whose id is R.id.root, or null
     * when no ancestor has it.
     */
    private ViewGroup findRootView()
    {
        ViewParent parent = getParent();
        while ( parent != null )
        {
            if ( parent instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup)parent;
                if ( group.getId() == R.id.root)
                    return group;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private void sendScrollEvent(int height, int orientation, int state, float fblend, boolean dispose)
    {
        UXDraggerPositionEvent hevent = new UXDraggerPositionEvent(height, orientation, state, fblend, dispose);
        UXEventBus.getDefault().post(hevent);
    }

    /**
     * Posts the stored dragger position, or 0 when the split window is closed, with state 4 and
     * the dispose flag set.
     */
    public void sendInitEvent()
    {
        int pos = DraggerPosition.getInstance().getPosition();
        SplitWindowControl control = SplitWindowControl.getInstance();
        if ( control.isOpen()== false)
            pos = 0;
        Configuration config = getContext().getResources().getConfiguration();
		int orientation = config.orientation;
        sendScrollEvent(pos, orientation, 4, 0.0f, true);
    }

    /**
     * Runs the inherited touch handling without feeding this layout's gesture detector.
     */
    public boolean passToSuperTouchEvent(MotionEvent e)
    {
        return super.onTouchEvent(e);
    }



    class CustomGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        DraggerVerticalLayout source;

        public CustomGestureListener(DraggerVerticalLayout source)
        {
            this.source = source;
        }

        @Override
        public boolean onDown(MotionEvent detector)
        {
            return false;           // true = you want more events
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Only move events run the drag logic; afterwards mLastAction records that a scroll
            // happened, so the next release commits it.
            if ( e2.getAction() == MotionEvent.ACTION_MOVE )
            {
                handleTouchEvent(e2);
            }

            mLastAction = MotionEvent.ACTION_UP;

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            // A double tap closes the toolbar and requests fullscreen once, on its release.
            if ( e.getAction() == MotionEvent.ACTION_UP && !noTaps )
            {
                ToolbarFragment.CloseToolbar closemsg = new ToolbarFragment.CloseToolbar();
                UXEventBus.getDefault().post(closemsg);

                FullscreenSplitEvent fs = new FullscreenSplitEvent();
                UXEventBus.getDefault().post(fs);

            }
            // The value 3 differs from ACTION_UP, so the release ending a double tap does not
            // commit a drag.
            mLastAction = 3;
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if ( !noTaps )
            {
                // When the primary dimmer is hidden, the tap toggles the split window and study
                // bar and moves the handle to the stored open position; when it is shown and the
                // dragger is fullscreen, the tap leaves fullscreen and closes the split.
                if ( ActivityManager.Instance().GetAsQuabeVioMainActivity().getPrimaryDimmer().getVisibility() != View.VISIBLE)
                {
                    SplitWindowControl.getInstance().toggleSplitWindow();
                    StudyBarUIUtil.getInstance().toggleStudyBar();
                    int pos = DraggerPosition.getInstance().getOpenPosition();
                    Configuration config = getContext().getResources().getConfiguration();
                    int config_or = config.orientation;
                    sendScrollEvent(pos, config_or, 2, 0.0f, true);
                }
                else if ( DraggerPosition.getInstance().isFullscreen())
                {
                    FullscreenCloseSplitEvent close = new FullscreenCloseSplitEvent();

                    UXEventBus.getDefault().post(close);
                    UXEventBus.getDefault().post(new CloseSplitEvent());
                }
            }
            mLastAction = 2;

            return true;
        }

        /**
         * Runs on the release of a tap, before onTouchEvent checks mLastAction, so that release is
         * not handled as the end of a drag.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            mLastAction = 2;

            return true;
        }
    }
}
