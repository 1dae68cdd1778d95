/*
 * Computes the drawer width in pixels from the main activity's display width and drawer_width
 * dimension.
 */
package quabevio.melvovio.fragments.drawer

import android.graphics.Point
import quabevio.melvovio.R
import quabevio.melvovio.util.ActivityManager
import kotlin.math.min

object DrawerLayoutUtil {
    fun calculateDrawerWidth(): Float {
        // Returned unchanged when no main activity is available.
        var width = 475f
        val size = Point()

        val signInAsPDFActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        if (signInAsPDFActivity != null) {
            signInAsPDFActivity.windowManager.defaultDisplay.getSize(size)
            // Takes the smaller value; for example, a 1000 px wide display caps the width at 850.
            width = min(
                size.x * 0.85f,
                signInAsPDFActivity.resources.getDimension(R.dimen.drawer_width)
            )
        }

        return width
    }
}
