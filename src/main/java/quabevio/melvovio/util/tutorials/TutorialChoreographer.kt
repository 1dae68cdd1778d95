/*
 * Process-wide tutorial state: whether a tutorial is active, and the click action pending for its
 * next step.
 */
package quabevio.melvovio.util.tutorials

object TutorialChoreographer {
    var inTutorial: Boolean = false

    var clickListener: Runnable? = null
}
