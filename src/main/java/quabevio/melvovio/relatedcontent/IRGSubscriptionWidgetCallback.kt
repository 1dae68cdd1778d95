/*
 * Single hook asking its implementer to remove the subscription group.
 */
package quabevio.melvovio.relatedcontent

interface IRGSubscriptionWidgetCallback {
    fun removeSubscriptionGroup()
}
