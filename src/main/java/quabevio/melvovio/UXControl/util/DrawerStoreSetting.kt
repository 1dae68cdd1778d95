/*
 * Stores and reads a flag in default shared preferences that says whether to show the drawer
 * marketing banner.
 */
package quabevio.melvovio.UXControl.util

import android.content.Context

import androidx.preference.PreferenceManager

object DrawerStoreSetting {

    fun setDrawerMarketing(context: Context, show: Boolean) {
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putBoolean("show_banner_marketing", show)
        // apply writes asynchronously, but later reads in this process see the new value.
        editor.apply()
    }

    fun shouldShowDrawerMarketing(context: Context): Boolean {
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(context)
        // Defaults to true until a value has been stored.
        return prefs.getBoolean("show_banner_marketing", true)
    }
}
