/*
 * Runnable that calls navigateToBilling on the fragment with the stored subscription id.
 */
package quabevio.melvovio.fragments.library

internal class ResubscribeNavigationRunnable(
    private val fragment: LibraryFragment,
    val resubscribeSubscriptionId: Long
) : Runnable {
    override fun run() {
        fragment.navigateToBilling(resubscribeSubscriptionId)
    }
}
