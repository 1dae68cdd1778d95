/*
 * Runnable that calls resubscribe on the fragment when it runs.
 */
package quabevio.melvovio.fragments.library

internal class ResubscribeRunnable(private val fragment: LibraryFragment) : Runnable {
    override fun run() {
        fragment.resubscribe()
    }
}
