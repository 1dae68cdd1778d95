/*
 * Click listener that dismisses the AlertDialog passed in at construction and ignores which view
 * was clicked.
 */
package quabevio.melvovio.fragments.history

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
