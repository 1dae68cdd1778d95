/*
 * Wraps a Bundle of extras into one event object. The constructor stores the reference as given,
 * and getExtras returns that same reference.
 */
package quabevio.melvovio.util.keyboard.events;

import android.os.Bundle;

public class KillAndRestartEvent {

	private Bundle extras = null;
	
	//**************************************************
	// Constructor
    //**************************************************	
	public KillAndRestartEvent(Bundle extras)
	{
		this.extras = extras;
	}
	
	//**************************************************
	// Public Methods
    //**************************************************
	public Bundle getExtras()
	{
		return extras;
	}
}
