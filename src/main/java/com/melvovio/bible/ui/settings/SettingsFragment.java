package com.melvovio.bible.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.SparseIntArray;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.FlurryDelegate;

import com.google.common.collect.Maps;

import core.otFoundation.application.android.ConsoleLogger;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Base for preference screens. It loads the XML, syncs each listed preference from stored settings
 * on creation, and receives preference changes only while resumed.
 */
public abstract class SettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = "SettingsFragment";

    private static final HashMap<String, Integer> RES_ARRAY = Maps.newHashMap();

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        addPreferencesFromResource( getXmlResourceId() );
        // Must follow addPreferencesFromResource so that setDefault can find the preferences.
        setDefaults();
        FlurryDelegate.Companion.logEvent("My Stuff - Open App Settings");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so changes are delivered only while resumed.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener( this );
    }

    @Override
    public void onPause()
    {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this );
        super.onPause();
    }

    protected void setDefaults()
    {
        // Each entry is both a preference key and the name of an R.string field. setDefault runs
        // once per entry.
        String[] array = getResources().getStringArray( getSettingsArrayResourceId() );
        for ( String id : array )
        {
            setDefault( id );
        }
    }

    /**
     * Set default as described by stored value
     *
     * @param key with the name of the setting
     */
    abstract protected void setDefault( String key );

    abstract protected int getXmlResourceId();

    /**
     * return the id of the R.array.$NAME which is a string-array containing the id strings used in
     * R.string to refer to the translated text.
     *
     * @return the resource array id
     */
    abstract protected int getSettingsArrayResourceId();

    /**
     * return an map between the R settings ids and the SettingsManager ids
     *
     * @return a map between the settings IDs
     */
    abstract protected SparseIntArray getResourceMap();

    protected int getCoreIdFromResourceId( int resourceId )
    {
        // Returns 0 for an unmapped id. Requires getResourceMap to return a non-null map.
        return getResourceMap().get( resourceId );
    }

    /**
     * @param field of string resources
     * @return the resource id for the field
     */
    protected static int getIdForResource( String field )
    {
        // Returns -1 when the field cannot be read. Successful lookups are cached in RES_ARRAY;
        // failures are retried on every call.
        int res = -1;
        try
        {
            Integer idObj = RES_ARRAY.get( field );
            if ( idObj == null )
            {
                Field idField = R.string.class.getField( field );
                res = idField.getInt( null );
                RES_ARRAY.put( field, res );
            }
            else
            {
                res = idObj;
            }
        }
        catch ( Exception ex )
        {
            ConsoleLogger.loge( TAG, "Failure to get drawable id.", ex );
        }
        return res;
    }
}
