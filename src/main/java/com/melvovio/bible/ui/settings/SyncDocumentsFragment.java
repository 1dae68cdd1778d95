/*
 * A book-sync settings screen that copies two switches between SharedPreferences and
 * SettingsManager. RESOURCES pairs each switch's string resource with a core setting id.
 * setDefault sets the switch from the core value, and onSharedPreferenceChanged writes the switch
 * into the core and then calls setDefault again.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.preference.TwoStatePreference;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

import unnamed.Settings2;
import unnamed.SettingsManager;

public class SyncDocumentsFragment extends SettingsFragment
{

    /**
     * Each R.string id, looked up by name from the preference key, maps to a core setting id used
     * by getBoolOrDefault and setBool.
     */
    static final SparseIntArray RESOURCES = new SparseIntArray()
    {
        {
            put( R.string.sync_books, 1279 );
            put( R.string.sync_books_over_cell, 1286 );
        }
    };

    @Override
    protected SparseIntArray getResourceMap()
    {
        return RESOURCES;
    }

    @Override
    protected void setDefault( String id )
    {
        int resourceId = getIdForResource( id );
        int coreId = getCoreIdFromResourceId( resourceId );

        Settings2 settings2 = SettingsManager.getInstance();

        // The key is the string from sync_book_settings_values and must name a TwoStatePreference
        // in book_sync_settings.
        TwoStatePreference pref = (TwoStatePreference) getPreferenceManager().findPreference( id );
        if ( resourceId == R.string.sync_books )
        {
            // A core setting that was never set shows the switch unchecked.
            boolean enabled = settings2.getBoolOrDefault( coreId, false );
            pref.setChecked( enabled );
        }
        else if ( resourceId == R.string.sync_books_over_cell )
        {
            boolean enabled = settings2.getBoolOrDefault( coreId, false );
            pref.setChecked( enabled );
        }
    }

    @Override
    public void onSharedPreferenceChanged( SharedPreferences preferences, String key )
    {
        Settings2 settings2 = SettingsManager.getInstance();

        int resourceId = getIdForResource( key );
        if ( resourceId == R.string.sync_books )
        {
            boolean enabled = preferences.getBoolean( key, false );
            settings2.setBool( getCoreIdFromResourceId( resourceId ), enabled, true );
        }
        else if ( resourceId == R.string.sync_books_over_cell )
        {
            boolean enabled = preferences.getBoolean( key, false );
            settings2.setBool( getCoreIdFromResourceId( resourceId ), enabled, true );
        }
        // Calling setDefault after the write sets the switch from the value now stored in the
        // core.
        setDefault( key );
    }

    @Override
    protected int getSettingsArrayResourceId()
    {
        return R.array.sync_book_settings_values;
    }

    @Override
    protected int getXmlResourceId()
    {
        return R.xml.book_sync_settings;
    }

}
