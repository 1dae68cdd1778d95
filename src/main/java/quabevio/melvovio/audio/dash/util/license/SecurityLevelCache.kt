/*
 * Persists one boolean flag in a private SharedPreferences file. putRequiresL3 writes it
 * asynchronously through apply, and requiresL3 reads it back, returning false until a value has
 * been written.
 */
package quabevio.melvovio.audio.dash.util.license

import android.content.Context

internal object SecurityLevelCache {
	fun putRequiresL3(context: Context, requiresL3: Boolean) {
		context
				.getSharedPreferences(FILE_REQUIRES_L3, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(KEY_REQUIRES_L3, requiresL3)
				.apply()
	}

	fun requiresL3(context: Context): Boolean {
		return context
		.getSharedPreferences(FILE_REQUIRES_L3, Context.MODE_PRIVATE)
				.getBoolean(KEY_REQUIRES_L3, false)
	}
}


private const val FILE_REQUIRES_L3 = "FILE_REQUIRES_L3"

private const val KEY_REQUIRES_L3 = "KEY_REQUIRES_L3"
