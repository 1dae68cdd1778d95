/*
 * Singleton that keeps the last two layout rectangles reported to layoutChange. It judges the
 * keyboard visible when the height shrank by more than 250 pixels between them.
 */
package quabevio.melvovio.util.keyboard;

import android.app.Activity;
import android.graphics.Rect;

import quabevio.melvovio.activities.QuabeVioActivity;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

public class ScreenState {
	private static final ScreenState ourInstance = new ScreenState();
	private static final Activity activity = QuabeVioActivity.whoami;
	private static final int Threshold = 250;
	
	private ScreenState() {}
	private Rect curr = null;
	private Rect prev = null;
	
	public void layoutChange(Rect r)
	{
		// On the first report both slots get the same rectangle, so getState sees no height
		// difference and reports hidden.
		if(curr == null && prev == null){
			prev = r;
			curr = r;	
		}else{
			prev = curr;
			curr = r;
		}
	}

	public static ScreenState getInstance() {
		return ourInstance;
	}
	
	/**
	 * Throws NullPointerException if called before any layoutChange. Example: prev 1800 and curr
	 * 1000 give a diff of 800, which is visible; curr 1700 gives a diff of 100, which is hidden. A
	 * height that grew is always hidden.
	 */
	int getState()
	{
		int diff = Math.abs(curr.height() - prev.height());
		
		if((prev.height() > curr.height()) && diff > Threshold){
			//Keyboard has been shown 
			return KeyBoardStateChangeEvent.KEYBOARD_VISABLE;
		}else{
			return KeyBoardStateChangeEvent.KEYBOARD_HIDDEN;
		}
	
	}
	
}
