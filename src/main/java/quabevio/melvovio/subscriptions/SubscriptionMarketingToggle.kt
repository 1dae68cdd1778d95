/*
 * Keeps an in-memory marketing flag backed by a SharedPreferences boolean that defaults to true.
 * isActive returns only the cached value, which stays true until updateMarketingActive loads the
 * stored one. setMarketingActive updates both the cache and the stored value.
 */
package quabevio.melvovio.subscriptions

import android.content.Context

object SubscriptionMarketingToggle {
    private var isActive = true

    fun isActive(): Boolean {
        return isActive
    }

    fun updateMarketingActive(context: Context) {
        isActive = getMarketingActive(context)
    }

    fun getMarketingActive(context: Context): Boolean {
        return context.getSharedPreferences(
            FILE_SUBSCRIPTION_TOGGLE,
            Context.MODE_PRIVATE
        ).getBoolean(KEY_SUBSCRIPTION_TOGGLE, true)
    }

    fun setMarketingActive(context: Context, active: Boolean) {
        isActive = active
        context.getSharedPreferences(
            FILE_SUBSCRIPTION_TOGGLE,
            Context.MODE_PRIVATE
        ).edit().putBoolean(KEY_SUBSCRIPTION_TOGGLE, active).apply()
    }
}
