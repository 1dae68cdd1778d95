/*
 * Shows the download_indicator layout in an activity. It applies the reading-mode theme first and
 * keeps the default theme if that lookup throws.
 */
package quabevio.melvovio.activities

import android.os.Bundle

import quabevio.melvovio.R
import quabevio.melvovio.util.ReadingModeUtils


class DownloadIndicator : otBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setTheme(ReadingModeUtils.getInstance().getThemeResId(this))
        } catch (e: Throwable) {
        }
        setContentView(R.layout.download_indicator)
    }
}
