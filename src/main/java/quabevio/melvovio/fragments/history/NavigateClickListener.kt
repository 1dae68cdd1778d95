/*
 * Click listener that holds a dialog and a RecentTextLocation; a click dismisses the dialog, then
 * hands the location to FurthestReadLocationUtil for navigation.
 */
package quabevio.melvovio.fragments.history

import android.view.View
import androidx.appcompat.app.AlertDialog
import unnamed.RecentTextLocation

internal class NavigateClickListener(private val dialog: AlertDialog, private val furtherLocation: RecentTextLocation) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        FurthestReadLocationUtil.navigateToFurthestLocation(furtherLocation)
    }
}
