/*
 * A storage options screen that turns the block cache on or off whenever a preference whose key
 * contains "Enable Cache" changes. Its settings come from storage_options_settings and
 * storage_values.
 */
package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import quabevio.melvovio.R;

import unnamed.BlockCache;
import unnamed.SettingsManager;

public class StorageOptionsFragment extends SettingsFragment
{

    @Override
    protected void setDefault( String id )
    {
        id.contains( "Enable Cache" );
    }

    @Override
    public void onSharedPreferenceChanged( SharedPreferences preferences, String key )
    {
        if ( key.contains( "Enable Cache" ) )
        {
            SettingsManager.getInstance();
            // A missing value reads as true, so the cache is enabled unless the preference is
            // stored as false.
            boolean enabled = preferences.getBoolean( key, true );
            if ( !enabled )
            {
                BlockCache.getInstance().disable();
            }
            else
            {
                BlockCache.getInstance().enable();
            }
        }
        setDefault( key );
    }

    @Override
    protected int getXmlResourceId()
    {
        return R.xml.storage_options_settings;
    }

    @Override
    protected int getSettingsArrayResourceId()
    {
        return R.array.storage_values;
    }

    @Override
    protected SparseIntArray getResourceMap()
    {
        return null;
    }
}
