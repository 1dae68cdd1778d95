/*
 * Persists per-placement marketing show/hide flags in private SharedPreferences, keyed by location
 * and id.
 */
package quabevio.melvovio.util.subscriptions

import android.content.Context
import quabevio.melvovio.amazon.util.AmazonUtil

private const val FILE_NAME = "subscription_marketing_preferences"

object SubscriptionMarketingPreferences {
    fun setShouldShow(context: Context, location : String, id : Int, shouldShow: Boolean) {
        val prefs = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(createKey(location, id), shouldShow)
        editor.apply()
    }

    fun shouldShow(context: Context, location : String, id : Int) : Boolean {
        val prefs = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE)

        // Unset keys default to true, but the result is always false on Amazon devices.
        return prefs.getBoolean(createKey(location, id), true) && !AmazonUtil.getInstance().deviceAmazon()
    }

    /**
     * Location "library" with id 3 gives key "library.3".
     */
    private fun createKey(location: String, id: Int): String {
        return "$location.$id"
    }
}
