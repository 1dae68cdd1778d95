/*
 * Binds three preferences to core setting ids through RESOURCES: scroll direction (145), window
 * sync (139) and related-content window sync (1364). setDefault loads the value a preference shows
 * from SettingsManager. onSharedPreferenceChanged writes the user's choice back, refreshes the
 * scroll-direction list, and shows or hides the matching window link button when a sync option
 * changes. The preferences come from the scrolling_settings XML.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.views.windowLinkButton.WindowLinkButton;

import unnamed.Settings2;
import unnamed.SettingsManager;

public class ScrollingFragment extends SettingsFragment
{
	// Maps preference keys to core setting ids
	static final SparseIntArray RESOURCES = new SparseIntArray()
	{{
		put(R.string.scroll_direction, 145);
		put(R.string.window_sync, 139);
		put(R.string.window_sync_related_content, 1364);
	}};

	/**
	 * Entry values in order: index 0 is "false" and index 1 is "true". They match String.valueOf
	 * of the stored boolean, so setValue selects the right entry.
	 */
	private final String[] SCROLL_CORE_VALUES = new String[] { "false", "true" };

	@Override
	protected void setDefault(String mKey)
	{
		int resId = getIdForResource(mKey);
		int coreId = getCoreIdFromResourceId(resId);

		switch (resId)
		{
			case R.string.scroll_direction:
			{
				Settings2 sm = SettingsManager.getInstance();
				ListPreference pref = (ListPreference) getPreferenceManager().findPreference(mKey);
				pref.setEntryValues(SCROLL_CORE_VALUES);
				// Reads setting 145 directly; when nothing is stored, the default false selects
				// the "false" entry.
				pref.setValue(String.valueOf(sm.getBoolOrDefault(145, false)));
				// The summary shows the label of the entry that is now selected.
				pref.setSummary(pref.getEntry());
				break;
			}
			case R.string.window_sync:
			case R.string.window_sync_related_content:
			{
				Settings2 sm = SettingsManager.getInstance();
				((TwoStatePreference) getPreferenceManager().findPreference(mKey))
					.setChecked(sm.getBoolOrDefault(coreId, false));
				break;
			}
		}
	}

	@Override
	protected SparseIntArray getResourceMap()
	{
		return RESOURCES;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		Settings2 sm = SettingsManager.getInstance();

		int resId = getIdForResource(key);
		int coreId = getCoreIdFromResourceId(resId);

		switch (resId)
		{
			case R.string.scroll_direction:
			{
				String scrollPref = sharedPreferences.getString(key, null);
				if (scrollPref != null)
				{
					// Stored either as a number or as "true"/"false"
					try
					{
						// A numeric string such as "1" is stored as an int. "true" or "false"
						// makes Short.valueOf throw, so the catch stores it as a boolean instead.
						// Either way, setDefault then reloads the list from the boolean in setting
						// 145.
						short value = Short.valueOf(scrollPref);
						sm.setInt(coreId, value, true);
						setDefault(key);
					}
					catch (Throwable err)
					{
						sm.setBool(coreId, Boolean.valueOf(scrollPref), true);
						setDefault(key);
					}
				}

				boolean verticalScrolling = SettingsManager.getInstance().getBoolOrDefault(145, false);

				break;
			}
			case R.string.window_sync:
			{
				boolean value = sharedPreferences.getBoolean(key, false);
				sm.setBool(coreId, value, true);
				// Turning window sync on or off also shows or hides the parallel link button.
				WindowLinkButton.Companion.putParallelButtonVisible(getActivity(), value);
				break;
			}
			case R.string.window_sync_related_content:
			{
				boolean value = sharedPreferences.getBoolean(key, false);
				sm.setBool(coreId, value, true);
				// The related-content option shows or hides the resource guide button in the same
				// way.
				WindowLinkButton.Companion.putResourceGuideButtonVisible(getActivity(), value);
				break;
			}
		}
	}

	@Override
	protected int getSettingsArrayResourceId()
	{
		return R.array.scroll_settings_values;
	}

	@Override
	protected int getXmlResourceId()
	{
		return R.xml.scrolling_settings;
	}
}
