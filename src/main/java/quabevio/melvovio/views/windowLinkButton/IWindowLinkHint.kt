package quabevio.melvovio.views.windowLinkButton

/**
 * Lets the window-link button pass its hint text to the view that shows it.
 */
interface IWindowLinkHint {
    /**
     * Sets the current "window-link" hint text.
     *
     * @param hint The hint text to be shown beside the "window-link" button.
     */
    fun setWindowLinkHint(hint: String)
}
