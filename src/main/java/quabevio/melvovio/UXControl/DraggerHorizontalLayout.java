/*
 * Drag handle that moves a split view horizontally. Each touch event is copied to a gesture
 * detector whose listener records in the inherited mLastAction whether the gesture was a scroll
 * (1), a tap (2) or a double tap (3). Scroll moves and the release after a scroll go through
 * handleTouchEvent, which turns the raw x position into a state and posts position events on
 * UXEventBus or toggles the split window and study bar. Taps open or close the split. Every event
 * then still goes to the base DraggerLayout.
 */
package quabevio.melvovio.UXControl;

import android.content.Context;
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

public class DraggerHorizontalLayout extends DraggerLayout {

    /**
     * Created in init by each constructor; its inner listener writes the outer mLastAction.
     */
    protected GestureDetector mCustomGestureDetector = null;


    /*
        Constructors
     */
    public DraggerHorizontalLayout(Context context) {
        super(context);
        init(context);
    }

    public DraggerHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DraggerHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setMinWidth(0);

        mCustomGestureDetector = new GestureDetector(new CustomGestureListener(this));
    }

    /*
        Overridden methods
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The detector gets its own copy, recycled right away, so the original reaches super
        // unchanged.
        MotionEvent cloneEv = MotionEvent.obtain(ev);
        mCustomGestureDetector.onTouchEvent(cloneEv); // Custom gesture detector to detect taps and double taps before parent view moves
        cloneEv.recycle();

        // A release is handled here only after a scroll; taps are handled by the listener
        // callbacks instead.
        if (ev.getAction() == MotionEvent.ACTION_UP && mLastAction == 1) {
            handleTouchEvent(ev);
        }

        return super.onTouchEvent(ev);
    }

    private void handleTouchEvent(MotionEvent ev){
        // Example: a width of 40 gives 40 + 20 = 60.
        int offsetAmount = getWidth() + (int)(getWidth()*.5f);
        final int outFoScreenWidth = getScreenWidth();

        // This will set the position to go to, or keep closed.

        int position = (int) ev.getRawX();
        // Example: screen width 1000, raw x 300 and offset 60 give 1000 - 300 + 60 = 760.
        int dLSPos = outFoScreenWidth - position + offsetAmount;

        // State 1 lies within mSnapTop of the left edge and state 3 within mSnapBottom of the
        // right edge. Where both ranges overlap, 3 wins because it is checked second.
        int state = 2; // Assumes middle for most purposes
        float percentage = 0;

        if(position < mSnapTop){
            // Example: mSnapTop 200 and x 50 give 1 - 0.25 = 0.75 before interpolation, and x 0
            // gives 1.
            percentage = 1.0f - ((float)position / mSnapTop);
            percentage = mInterpolator.getInterpolation(percentage);
            state = 1;
        }
        if(position > outFoScreenWidth - mSnapBottom){
            percentage = 1.0f;
            state = 3;
        }

        int deviceOrientation = getContext().getResources().getConfiguration().orientation;


        // Only a release after a scroll reaches this branch, because onTouchEvent calls in on
        // ACTION_UP with mLastAction 1 and onScroll calls in only on ACTION_MOVE.
        if(ev.getAction() == MotionEvent.ACTION_UP && mLastAction == 1){
            // Scroll state is set on each move and cleared on release.
            DisplayMapping.Instance().setScrollState(false);

            if(state == 1){
                FullscreenSplitEvent fullscreenSplitEvent
                        = new FullscreenSplitEvent();

                UXEventBus.getDefault().post(fullscreenSplitEvent);
            }else if(state == 3){
                SplitWindowControl.getInstance().toggleSplitWindow();
                StudyBarUIUtil.getInstance().toggleStudyBar();
            } else {
                // A release in the middle posts state 2 with animation, and the position moves by
                // 3.
                dLSPos+=3;
                sendScrollEvent(dLSPos, deviceOrientation, 2, 0.0f, true);
            }

        }else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            sendScrollEvent(dLSPos, deviceOrientation, state, percentage, false);
            DisplayMapping.Instance().setScrollState(true);
        }
    }

    private int getScreenWidth(){
        // The visible width of the ancestor with id root is used as the screen width.
        ViewGroup brRootView = findRootView();
        Rect r = new Rect();
        brRootView.getGlobalVisibleRect(r);
        return r.width();
    }

    private ViewGroup findRootView(){
        ViewParent v = getParent();
        while(v != null){
            if(v instanceof ViewGroup){
                ViewGroup vg = (ViewGroup)v;
                if(vg.getId() == R.id.root){
                    return vg;
                }
            }
            v = v.getParent();
        }
        // The loop ends only when v is null, so this returns null when no ancestor has id root.
        return (ViewGroup)v;
    }

    private void sendScrollEvent(int pos, int orientation, int state, float offset, boolean animate){
        UXDraggerPositionEvent uXDraggerPositionEvent =
                new UXDraggerPositionEvent(pos, orientation, state, offset,animate);

        UXEventBus.getDefault().post(uXDraggerPositionEvent);
    }

    /**
     * Posts the stored dragger position with state 4, animated.
     */
    public void sendInitEvent(){
        sendScrollEvent(DraggerPosition.getInstance().getPosition(),
                getContext().getResources().getConfiguration().orientation, 4, 0.0f, true);
    }

    class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        DraggerHorizontalLayout source;

        public CustomGestureListener(DraggerHorizontalLayout source) {
            this.source = source;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e2.getAction() == MotionEvent.ACTION_MOVE) {
                handleTouchEvent(e2);
            }

            // Marks the gesture as a scroll so that the release in onTouchEvent runs
            // handleTouchEvent.
            mLastAction = 1;

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Setting 2 keeps the following release from running the drag handling.
            mLastAction = 2;
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // The double-tap callback also fires for the down and move events of the second tap;
            // only its up closes the toolbar and posts a fullscreen split.
            if (e.getAction() == MotionEvent.ACTION_UP) { // Close the toolbar on double tap
                UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbar());
                UXEventBus.getDefault().post(new FullscreenSplitEvent());

            }

            mLastAction = 3; // 3 = Double Tap.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With the primary dimmer hidden, the split opens and the dragger animates to the open
            // position. With it visible, the split closes only in fullscreen, and otherwise
            // nothing is posted.
            if (ActivityManager.Instance().GetAsQuabeVioMainActivity().getPrimaryDimmer().getVisibility() != View.VISIBLE) {
                SplitWindowControl.getInstance().toggleSplitWindow();
                StudyBarUIUtil.getInstance().toggleStudyBar();
                sendScrollEvent(DraggerPosition.getInstance().getOpenPosition(),
                        getContext().getResources().getConfiguration().orientation, 2, 0.0f, true);
            }else if (DraggerPosition.getInstance().isFullscreen()) {
                FullscreenCloseSplitEvent fullscreenCloseSplitEvent = new FullscreenCloseSplitEvent();
                UXEventBus.getDefault().post(fullscreenCloseSplitEvent);

                CloseSplitEvent closeSplitEvent = new CloseSplitEvent();
                UXEventBus.getDefault().post(closeSplitEvent);
            }

            mLastAction = 2;
            return true;
        }


    }



}
