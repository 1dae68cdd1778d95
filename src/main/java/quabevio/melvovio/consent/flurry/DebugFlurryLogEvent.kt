/*
 * Mirrors analytics calls to Logcat for debugging. Each logEvent, logPayment and endTimedEvent
 * overload formats its arguments into one string. When debug is true, it passes that string to
 * log, which prints it at info level under FLURRYTAG between two separator lines.
 */
package quabevio.melvovio.consent.flurry

import android.content.Context
import android.content.Intent
import android.util.Log
import quabevio.melvovio.util.ActivityManager

object DebugFlurryLogEvent {
    val FLURRYTAG = "FLURRYTAG"
    /**
     * Read once, when the object is first accessed, from the main activity's preferences (key
     * LOGFLURRYEVENTS, default false). Later preference changes are ignored unless debug is
     * reassigned.
     */
    var debug: Boolean = getDebugState()

    fun logEvent(eventName: String) {
        if (debug) log(eventName)
    }

    fun logEvent(eventName: String, value: Boolean) {
        if (debug) log("$eventName $value")
    }

    fun logEvent(eventName: String, attributes: Map<String, String>) {
        if (debug) log("$eventName ${convertMapToString(attributes)}")
    }

    fun logEvent(eventName: String, attributes: Map<String, String>, value: Boolean) {
        if (debug) log("$eventName ${convertMapToString(attributes)} $value")
    }

    fun logPayment(
        requestCode: Int, intent: Intent,
        attributes: MutableMap<String, String>
    ) {
        if (debug) log("$requestCode $intent ${convertMapToString(attributes)}")
    }

    fun endTimedEvent(eventName: String) {
        if (debug) log(eventName)
    }


    /**
     * A map a→1, b→2 becomes {{a,1}{b,2}}, following the map's key order; an empty map gives {}.
     */
    fun convertMapToString(map: Map<String, String>): String {
        var output = "{"
        for (aKey in map.keys) {
            output += "{$aKey,${map[aKey]}}"
        }
        output += "}"
        return output
    }

    fun log(data: String) {
        Log.i(
            FLURRYTAG,
            "--------------------------------------------------------------------------------- "
        )
        Log.i(FLURRYTAG, data)
        Log.i(
            FLURRYTAG,
            "--------------------------------------------------------------------------------- "
        )
    }

    fun getDebugState(): Boolean {
        return ActivityManager.Instance().GetAsQuabeVioMainActivity()
            .getPreferences(Context.MODE_PRIVATE)
            .getBoolean("LOGFLURRYEVENTS", false)
    }
}
