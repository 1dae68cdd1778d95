/*
 * Link states of the window-link button, which picks its icon and resting opacity from them.
 */
package quabevio.melvovio.views.windowLinkButton

enum class State {
    LINKED,
    LOCKED,
    UNLINKED,
}
