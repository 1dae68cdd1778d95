/*
 * Clears the shared furthestLocationUp flag on OpeningDialogChoreographer whenever a dialog this
 * listener is attached to gets cancelled.
 */
package quabevio.melvovio.fragments.history

import android.content.DialogInterface
import quabevio.melvovio.fragments.updatedfirstrun.util.OpeningDialogChoreographer

internal object ClearFurthestLocationCancelListener : DialogInterface.OnCancelListener {
    override fun onCancel(dialogInterface: DialogInterface?) {
        OpeningDialogChoreographer.furthestLocationUp = false
    }
}
