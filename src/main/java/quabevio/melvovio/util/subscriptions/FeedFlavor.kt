package quabevio.melvovio.util.subscriptions

/**
 * The tapped colors subtract 0x101010 once, at construction. For example, 0xFF808080 becomes
 * 0xFF707070.
 */
class FeedFlavor(
    /** The flavor key of the billingIds object in the JSON document  */
    val jsonKey: String,
    /** The title of the flavor from the JSON document  */
    val title: String,
    /** The subscriptionProductId of the flavor from the JSON document  */
    val subscriptionId: Long = 0,
    /** A flat array of BillingId objects from the flavored billing ids  */
    val billingIds: List<BillingId>,
    /** The background color of the top section of the upper paint component  */
    val upperPaint: Int = -14136226,
    /** The background color of the mid section of the upper paint component  */
    val midPaint: Int = -4012744,
    /** The background color of the lower section of the upper paint component  */
    val lowerPaint: Int = -8143451,
    /** The text color if painted over the three different section paints  */
    val overPaintText: Int = -14136226) {
    /**
     * This is the list of products that will be shown in the partial covers
     * above the purchase buttons.
     * Empty is allowed if a partial cover is not preferred.
     */
    var coverProductIds: List<Long> = emptyList()
    /** The upper paint color on a tapped state  */
    var upperPaintClicked: Int = upperPaint - 0x101010
    /** The lower paint color on a tapped state  */
    var lowerPaintClicked: Int = lowerPaint - 0x101010

    /**
     * @return The `#billingIds` array transformed into a flat array of long values
     */
    val billingIdsAsLong: List<Long>
        get() {
            // Builds a new list on every read. Ids keep billingIds order and duplicates are kept.
            return ArrayList<Long>().apply {
                this@FeedFlavor.billingIds.forEach {
                    add(it.id)
                }
            }
        }
}
