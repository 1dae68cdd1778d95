/*
 * Stores one boolean in private SharedPreferences recording whether the previous session ended in
 * a crash; apply writes it asynchronously, and reading returns false until it has been set.
 */
package quabevio.melvovio.util

import android.content.Context

object LastSessionCrashedPersister {

	fun setSessionEndedInCrash(ctx: Context, sessionEndedInCrash: Boolean) {
		val settings = ctx.getSharedPreferences(
			"LAST_SESSION_CRASHED_FILE_NAME",
			Context.MODE_PRIVATE
		)
		settings.edit().putBoolean("LAST_SESSION_CRASHED_KEY", sessionEndedInCrash).apply()
	}

	fun sessionDidEndInCrash(ctx: Context): Boolean {
		val settings = ctx.getSharedPreferences(
			"LAST_SESSION_CRASHED_FILE_NAME",
			Context.MODE_PRIVATE
		)
		return settings.getBoolean("LAST_SESSION_CRASHED_KEY", false)
	}
}
