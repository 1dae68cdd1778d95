package quabevio.melvovio.util.subscriptions

/**
 * The feed is nullable, so implementations must handle a null feed.
 */
interface IFeedCallback {
	/**
	 * Callback for when the subscription feed is finished.
	 * @param feed The feed containing subscription details
	 */
	fun onFinished(feed: SubscriptionMarketingFeed?)
}
