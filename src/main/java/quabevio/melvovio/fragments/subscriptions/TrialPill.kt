/*
 * Plain holder for one pill's id, title and enabled flag.
 */
package quabevio.melvovio.fragments.subscriptions

class TrialPill(
    val id: Long,
    val title: String,
    val enabled: Boolean
)
