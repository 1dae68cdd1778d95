/*
 * Attaches a display price to a subscription while still behaving as a Subscription3. Every
 * interface method shown forwards straight to the wrapped instance, so code that takes a
 * Subscription can receive the wrapper and also read its price. SubscriptionInfoUtil fills the
 * price with the Play price or the "unknown" text.
 */
package quabevio.melvovio.fragments.subscriptions.info

import unnamed.DateValue
import unnamed.IndexedIterable
import unnamed.Subscription3 as Subscription

/**
 * price is a var outside the Subscription interface, so it can be replaced after construction
 * without touching the wrapped object.
 */
class SubscriptionWrapper(var price: String, val subscription: Subscription) : Subscription {
    override fun GetSubscriptionId(): Long {
        return subscription.GetSubscriptionId()
    }

    override fun GetExpires(): DateValue {
        return subscription.GetExpires()
    }

    override fun IsValid(): Boolean {
        return subscription.IsValid()
    }

    override fun GetBillPeriod(): Int {
        return subscription.GetBillPeriod()
    }

    override fun GetPurchased(): DateValue {
        return subscription.GetPurchased()
    }

    override fun GetName(): String {
        return subscription.GetName()
    }

    override fun GetDocumentProductIds(): IndexedIterable<Long> {
        return subscription.GetDocumentProductIds()
    }

    /**
     * Membership is answered entirely by the wrapped subscription; the wrapper adds no document
     * ids of its own.
     */
    override fun Contains(documentProductId: Long): Boolean {
        return subscription.Contains(documentProductId)
    }

    override fun GetStatus(): Int {
        return subscription.GetStatus()
    }

    override fun IsWillRenew(): Boolean {
        return subscription.IsWillRenew()
    }

    override fun GetBillingId(): Long {
        return subscription.GetBillingId()
    }

    /**
     * The unique id is the wrapped subscription's, so a wrapper and its original report the same
     * id even though they are different objects.
     */
    override fun GetUniqueId(): Long {
        return subscription.GetUniqueId()
    }

    override fun GetPlatform(): Int {
        return subscription.GetPlatform()
    }
}
