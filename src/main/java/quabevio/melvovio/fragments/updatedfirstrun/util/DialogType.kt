/*
 * Identifies the opening dialogs that OpeningDialogChoreographer keeps from overlapping.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

enum class DialogType {
    Appirater, FurthestLocation, ExpiredSubscription
}
