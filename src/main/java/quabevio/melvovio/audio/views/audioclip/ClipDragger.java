/*
 * Turns touch gestures on a button into horizontal drag reports that are posted as
 * ClipDraggerPositionEvent on UXEventBus. Every touch event goes to a GestureDetector, whose
 * listener writes the kind of the current gesture into mLastAction. Each scroll step posts a
 * non-final event and marks DisplayMapping as scrolling. When the finger lifts after a scroll, one
 * final event with a zero delta is posted and the scrolling mark is cleared. Reported positions
 * are raw screen x minus the parent left bound.
 */
package quabevio.melvovio.audio.views.audioclip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.audio.views.audioclip.events.ClipDraggerPositionEvent;
import quabevio.melvovio.util.DisplayMapping;

public class ClipDragger extends Button {
	/**
	 * Starts as ACTION_SCROLLED, but onDown sets it to 0 at the start of each gesture. The up
	 * handler sends a final event only when this is still ACTION_SCROLLED, so a tap or double tap
	 * ends without one.
	 */
	protected int mLastAction = ACTION_SCROLLED;
	protected GestureDetector mCustomGestureDetector = null;
	protected static final int ACTION_SCROLLED = 1;
	protected static final int ACTION_SINGLE_TAPPED = 2;
	protected static final int ACTION_DOUBLE_TAPPED = 3;
	/**
	 * Subtracted from raw screen x in sendScrollEvent, so reported positions are measured from
	 * this bound. It stays 0 until setParentLeftBound is called.
	 */
	private int mParentLeftBound;
	private int mParentRightBound;

	public ClipDragger(Context context) {
		super(context);
		init();
	}

	public ClipDragger(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClipDragger(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ClipDragger(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init(){
		
		mCustomGestureDetector = new GestureDetector(getContext(), new CustomGestureListener(this));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector gets a copy that is recycled right after use, and the original event still
		// reaches super.onTouchEvent, so normal Button press handling goes on.
		MotionEvent e = MotionEvent.obtain(event);
		mCustomGestureDetector.onTouchEvent(e);
		e.recycle();
		
		// The detector has already run for this event, so mLastAction describes the current
		// gesture when ACTION_UP is checked.
		if (event.getAction() == MotionEvent.ACTION_UP){
			if (mLastAction == ACTION_SCROLLED) {
				handleTouchEvent(0, event);
			}

		}
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * ACTION_UP after a scroll posts a final event and clears the scroll state. ACTION_MOVE posts
	 * a non-final event and only then sets the scroll state. Any other action posts nothing.
	 */
	private void handleTouchEvent(int distanceX, MotionEvent event) {
	    int x = (int) event.getRawX();
		if (event.getAction() == MotionEvent.ACTION_UP
	    		&& mLastAction == ACTION_SCROLLED) {
	    	DisplayMapping.Instance().setScrollState(false);
	        sendScrollEvent(distanceX, event, true);
	    }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        sendScrollEvent(distanceX, event, false);
	        DisplayMapping.Instance().setScrollState(true);
	    }
	}
		
	private int getScreenWidth() {
	    final ViewGroup decorView = findRootView();
	    Rect rect = new Rect();
	    decorView.getGlobalVisibleRect(rect);
	    return rect.width();
	}
	
	/**
	 * Walks up the parent chain until it finds a ViewGroup whose id is R.id.root. It returns null
	 * if the chain ends without one.
	 */
	private ViewGroup findRootView() {
	    ViewParent superParent = getParent();
	    
	    while (superParent != null) {
	        if (superParent instanceof ViewGroup) {
	        	ViewGroup vg = (ViewGroup) superParent;
	            int id = vg.getId();
	            if(id == R.id.root) {
	            	return vg;
	            }
	        }
	        superParent = superParent.getParent();
	    }
	    return null;
	}

	class CustomGestureListener extends GestureDetector.SimpleOnGestureListener{
    	ClipDragger  source;
    	public CustomGestureListener(ClipDragger source){
    		this.source = source;
    	}
	    @Override
	    public boolean onDown(MotionEvent e) {
	        // A new gesture has not scrolled yet.
	        mLastAction = 0;
	        return false;
	    }
	    
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	        return true;
	    }
	    
	    @Override
	    public boolean onSingleTapUp(MotionEvent e) {
	        // Marks the gesture as a tap, so the following ACTION_UP posts no final position
	        // event.
	        mLastAction = ACTION_SINGLE_TAPPED;
	        return true;
	    }
	    
	    @Override
	    public boolean onDoubleTapEvent(MotionEvent e) {
	    	int action = e.getAction();
	    	//a double tap event took place
	        mLastAction = ACTION_DOUBLE_TAPPED;
	    	return false;
	    }
	    
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    	if (e2.getAction() == MotionEvent.ACTION_MOVE) {
	            // The float distance is truncated toward zero, so 2.7 pixels reports as 2 and
	            // movement under one pixel reports as 0.
	            handleTouchEvent((int)distanceX, e2);
	        }
	    	// Set on every scroll callback, so the ACTION_UP that ends this gesture takes the
	    	// final-event branch in onTouchEvent.
	    	mLastAction = ACTION_SCROLLED;
	        return false;
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        return false;
	    }
	}

	private void sendScrollEvent(int distanceX, MotionEvent event, boolean b) {		
		// With raw x 500 and a parent left bound of 100, the reported position is 300. The final
		// flag b is passed through unchanged.
		int screenPosition = (int)event.getRawX() - mParentLeftBound;
		ClipDraggerPositionEvent clipDraggerPositionEvent = new ClipDraggerPositionEvent(this, distanceX, screenPosition, b);
		UXEventBus.getDefault().post(clipDraggerPositionEvent);
	}
	
	public void setParentLeftBound(int parentLeftBound){
		this.mParentLeftBound = parentLeftBound;
	}
	public void setParentRightBound(int parentRightBound){
		this.mParentRightBound = parentRightBound;
	}
}
