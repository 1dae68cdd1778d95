/*
 * Pairs a cross-link outcome with a target subscription id that defaults to 0.
 */
package quabevio.melvovio.views

class CrossLinkResult(val result: Result, val targetSubscriptionId: Long = 0) {
    enum class Result {
        None, Expired, LearnMore, RelatedEbooks, RelatedAudio
    }
}
