package quabevio.melvovio.views.windowLinkButton

/**
 * Receives the steps of the window-link tutorial animation: the fade value, the button's
 * elevation, and the start and end of a show (true) or hide (false).
 */
interface ITutorialAnimationCallback {
    fun updateAlpha(alpha: Float)
    fun updateButtonElevation(elevation: Float)
    fun updateWindowLinkHintWidth()
    fun onAnimationStart(visible: Boolean)
    fun onAnimationEnd(visible: Boolean)
}
