/*
 * Notified, with a context, when a subscription prompt is dismissed.
 */
package quabevio.melvovio.relatedcontent

import android.content.Context

interface IRGSubscriptionDismissedCallback {
    fun onDismissed(context: Context)
}
