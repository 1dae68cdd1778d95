/*
 * Shows the signed-in account email as the summary of the login preference, and opens the login
 * screen when that preference is tapped while the network is connected. The fragment registers on
 * both event buses in onCreate and unregisters in onDestroy. A login success event refreshes the
 * summary, whether the bus delivers it or onResume finds it as a sticky event.
 */
package com.melvovio.bible.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.util.LoginManager;

import core.otFoundation.settings.MelvoVioAccountManager;

import de.greenrobot.event.EventBus;

import unnamed.OTString;

public class AccountFragment extends PreferenceFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register to event bus
		EventBus.getDefault().register(this);
		LoginEventBus.getDefault().register(this);

		addPreferencesFromResource(R.xml.account_settings);

		// Must follow addPreferencesFromResource, because it looks up the preference that the XML
		// creates.
		setUserNameInSummary();
		
		// Register listener that opens the login screen
		try {
			Preference loginPref = findPreference(getString(R.string.account_change_login));
			loginPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = null;
					
					if(QuabeVioApplication.getInstance().networkConnected()) {
						intent = new Intent(AccountFragment.this.getActivity(), LoginActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(AccountFragment.this.getActivity(), com.melvovio.core.R.string.account_login_missing_internet, Toast.LENGTH_LONG).show();
					}
					
					// Returning false lets the preference's default click handling run as well.
					return false;
				}
			});
			
		} catch (Throwable t) {
			// A failure while wiring the listener, such as a missing preference, is only logged,
			// so the screen still opens without the click handler.
			CrashlyticsDelegate.Companion.logException(t);
		}

	}

	@Override
	public void onResume(){
		super.onResume();

		// A login that finished while the fragment was not resumed is handled here. Removing the
		// sticky event means it is handled once and not again on the next resume.
		final LoginManager.LoginSuccessEvent event = EventBus.getDefault().removeStickyEvent(LoginManager.LoginSuccessEvent.class);

		if (event != null) {
			onEvent(event);
		}
	}

	@Override
	public void onPause(){
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	
		EventBus.getDefault().unregister(this);
		LoginEventBus.getDefault().unregister(this);
	}
	
	public void onEvent(final LoginManager.LoginSuccessEvent event) {
		final Activity activity = getActivity();
		
		// EventBus calls onEvent on the posting thread, so the preference update is moved onto the
		// UI thread.
		activity.runOnUiThread(
				() -> setUserNameInSummary()
		);
	}
	
	private void setUserNameInSummary() {
		final PreferenceScreen rootPreference = getPreferenceScreen();
		final Preference loginPreference = rootPreference.findPreference(getString(R.string.account_change_login));

		OTString email = MelvoVioAccountManager.getInstance().getEmail();
		String userName = (email == null || email.length() == 0) ?
				getString(com.melvovio.core.R.string.setting_none) :
				email.toString();

		loginPreference.setSummary(String.format(getString(com.melvovio.core.R.string.account_change_user), userName));
	}

}
