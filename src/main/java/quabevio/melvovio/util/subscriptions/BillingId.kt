/*
 * Mutable holder for one billing id, its duration, price and trial label.
 */
package quabevio.melvovio.util.subscriptions

class BillingId {
    var id: Long = -1
    var duration: SubscriptionDuration = SubscriptionDuration.Unknown
    var price: String = "Unknown Price"
    var trialPeriod: String = "14-Day"
}
