/*
 * Decides whether one of the opening dialogs may appear, based on flags that callers raise while
 * those dialogs are on screen.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import quabevio.melvovio.util.tutorials.TutorialChoreographer

object OpeningDialogChoreographer {
    var dataDownloadUp = false
    var expiredSubscriptionUp = false
    var furthestLocationUp = false
    var appiraterUp = false

    /**
     * Nothing may show during a tutorial; otherwise a dialog shows only when none of the other
     * three flags is up, and the data download flag blocks all three types.
     */
    fun requestToShow(dialogType: DialogType): Boolean {
        if (TutorialChoreographer.inTutorial) { return false }

        return when(dialogType) {
            DialogType.Appirater -> !dataDownloadUp && !furthestLocationUp && !expiredSubscriptionUp
            DialogType.FurthestLocation -> !dataDownloadUp && !appiraterUp && !expiredSubscriptionUp
            DialogType.ExpiredSubscription -> !dataDownloadUp && !appiraterUp && !furthestLocationUp
        }
    }
}
