/*
 * Base activity that registers with the default EventBus while resumed and unregisters on pause,
 * and starts and ends a FlurryDelegate session in onStart and onStop, ignoring anything those
 * calls throw. Subclasses share mToolbarContainer.
 */
package quabevio.melvovio.activities;

import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.util.UIUtils;

import de.greenrobot.event.EventBus;

public class otBaseActivity extends FragmentActivity {
	private boolean first_onResume = true;
	private ImageButton menu_button = null;
	protected RelativeLayout menu_layout = null;
	protected ToolBarContainer mToolbarContainer;
	@Override
	public void onResume()
	{
		super.onResume();
		if (first_onResume)
		{
			first_onResume = false;
		}
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		try{
			FlurryDelegate.Companion.onEndSession(this);
		}catch(Throwable t){

		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		try{
			FlurryDelegate.Companion.onStartSession(this);
		}catch(Throwable t){

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus finds this handler by its name and parameter type; it hides the soft keyboard for
	 * the content view when the event is posted while the activity is resumed.
	 */
	public void onEvent(DismissSoftKeyboardEvent e){
		UIUtils.hideSoftKeyboard(getWindow().getDecorView().findViewById(android.R.id.content));
	}
}
