package quabevio.melvovio.util.subscriptions

/**
 * SubscriptionDuration.from matches iso8601Key exactly, so each key must be unique.
 */
interface ISubscriptionDuration {
    /** The ISO_8601 string key used to resolve the duration  */
    var iso8601Key: String

    /** The string resource to display  */
    var titleRes: Int
}
