/*
 * Caches the views of one subscription row, looked up once when the holder is built so that
 * binding a row does not repeat findViewById calls. Each property is assigned exactly once in
 * init, which is why all of them can be read-only vals.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R

class SubscriptionInfoViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    val subscriptionName: TextView
    val subscriptionStatus: TextView
    val subscriptionPrice: TextView
    /**
     * Typed as a plain View, so the layout element behind expand_price can be any view type.
     */
    val expandPriceButton: View
    val billingSchedule: TextView
    val subscriptionExpirationLabel: TextView
    val subscriptionExpiration: TextView
    val subscriptionPlatformLabel: TextView
    val subscriptionPlatform: TextView
    val manageSubscriptionButton: Button

    init {
        subscriptionName = view.findViewById(R.id.subscription_name)
        subscriptionStatus = view.findViewById(R.id.subscription_status)
        subscriptionPrice = view.findViewById(R.id.subscription_price)
        expandPriceButton = view.findViewById(R.id.expand_price)
        billingSchedule = view.findViewById(R.id.billing_schedule)
        subscriptionExpirationLabel = view.findViewById(R.id.subscription_expiration_label)
        subscriptionExpiration = view.findViewById(R.id.subscription_expiration)
        subscriptionPlatformLabel = view.findViewById(R.id.subscription_platform_label)
        subscriptionPlatform = view.findViewById(R.id.subscription_platform)
        // This id comes from niv.quabevio.melvovio.R, while every other id in this holder comes
        // from the imported R.
        manageSubscriptionButton = view.findViewById(niv.quabevio.melvovio.R.id.manage_subscription_button)
    }
}
