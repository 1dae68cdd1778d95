/*
 * Keeps a private boolean preference for showing the URL test screen, false when unset. toggle
 * flips it, saves it with apply, and posts the new value as an OTURLTestToggleEvent, but only when
 * a default bus exists.
 */
package quabevio.melvovio.fragments.urltest

import android.content.Context

object OTURLTestSetting {
	private const val FILE_SHOW_OT_URL_TESTING = "FILE_SHOW_OT_URL_TESTING"
	private const val KEY_SHOW_OT_URL_TESTING = "KEY_SHOW_OT_URL_TESTING"

	fun toggle(context: Context): Boolean {
		return (!shouldShow(context))
			.also { context.getSharedPreferences(FILE_SHOW_OT_URL_TESTING, Context.MODE_PRIVATE)
					.edit()
					.putBoolean(KEY_SHOW_OT_URL_TESTING, it)
					.apply()
			}
			.also { OTURLTestEventBus.default?.post(OTURLTestToggleEvent(it)) }
	}

	fun shouldShow(context: Context): Boolean {
		return context.getSharedPreferences(FILE_SHOW_OT_URL_TESTING, Context.MODE_PRIVATE)
			.getBoolean(KEY_SHOW_OT_URL_TESTING, false)
	}
}
