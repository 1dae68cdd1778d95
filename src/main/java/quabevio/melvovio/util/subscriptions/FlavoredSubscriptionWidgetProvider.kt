package quabevio.melvovio.util.subscriptions

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * An implementation of a SubscriptionWidgetProvider for retrieving flavor information
 * @property flavor The given flavor for this widget, looked up by the content.flavor value
 */
abstract class FlavoredSubscriptionWidgetProvider<T>(jsonObject: JSONObject): SubscriptionWidgetProvider(jsonObject) {
    /**
     * Declared above init so its null initializer runs first and does not overwrite the lookup.
     */
    var flavor: FeedFlavor? = null

    init {
        try {
            // Only look up the flavor if id and layout values were successfully parsed
            if (getId() != -1 && getLayout() != null) {
                // Get the flavor if it exists
                val flavorKey = jsonObject.optJSONObject("content")?.optString("flavor")?.lowercase(Locale.getDefault()) ?: "none"
                // Stays null when no flavor is stored under the key. Only lowercase stored keys
                // can match.
                flavor = FeedFlavors[flavorKey]
            }
        } catch (jex: JSONException) {
            jex.printStackTrace()
        }
    }
}
