/*
 * Carries two screen rectangles captured at a keyboard state change and derives the keyboard's
 * height from them. Visibility is not stored in the event; it is read from the KeyboardDetector
 * singleton each time it is asked for.
 */
package quabevio.melvovio.util.keyboard.events;

import android.app.Activity;
import android.graphics.Rect;

import quabevio.melvovio.util.keyboard.KeyboardDetector;

public class KeyBoardStateChangeEvent {
	
	private Rect visable = null;
	private Rect max = null;
	private Activity activity = null;
	
	// constructor
	public KeyBoardStateChangeEvent(Rect visable, Rect max)
	{
		this.visable = visable;
		this.max  = max;
	}
	
	//**************************************************
	// Public Methods
    //**************************************************
	public static int KEYBOARD_VISABLE =1;	
	public static int KEYBOARD_HIDDEN = 0;	
	
	public boolean isVisable()
	{
		KeyboardDetector.Instance().state();
		
		// Only a state equal to KEYBOARD_VISABLE (1) counts as visible, so KEYBOARD_HIDDEN (0) or
		// any other state value makes this false.
		return (KeyboardDetector.Instance().state() == KEYBOARD_VISABLE);
	}
	
	//--------------------------------------------------------------------------------------------
	public boolean isHidden()
	{
		return !isVisable();
	}
	
	//--------------------------------------------------------------------------------------------
	public Rect getVisableScreenSize()
	{
		return visable;
	}
	
	//--------------------------------------------------------------------------------------------
	public int keyboardHeight()
	{
		// The max height minus the visible height gives the height the keyboard covers. For
		// example, max 1920 and visible 1200 give 720. A null rectangle from the constructor makes
		// this throw NullPointerException.
		return max.height() - visable.height();
	}
}
