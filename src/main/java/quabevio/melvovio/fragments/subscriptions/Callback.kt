/*
 * Declares a listener told which id was selected and whether the user made the selection.
 */
package quabevio.melvovio.fragments.subscriptions

interface Callback {
    fun onSelected(id: Long, userInitiated: Boolean)
}
