/*
 * Keeps one private preference that says whether the auto-download dialog should be shown. It
 * reads as true until a value has been saved.
 */
package quabevio.melvovio.fragments.library.util

import android.content.Context

private const val FILE_NAME = "should_show_auto_download_dialog"
private const val KEY_SHOULD_SHOW = "should_show_auto_download_dialog"

object AutoDownloadSetting {

    fun shouldShowAutoDownloadDialog(context: Context): Boolean {
        return context.getSharedPreferences(FILE_NAME, 0).getBoolean(KEY_SHOULD_SHOW, true)
    }

    fun setShouldShowAutoDownloadDialog(context: Context, shouldShow: Boolean) {
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        context.getSharedPreferences(FILE_NAME, 0).edit().putBoolean(KEY_SHOULD_SHOW, shouldShow).apply()
    }

}
