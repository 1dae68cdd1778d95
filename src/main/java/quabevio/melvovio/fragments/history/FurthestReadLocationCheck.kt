/*
 * Looks up a further read location for the last opened product and, on the main thread, shows its
 * dialog over the main activity if one is available.
 */
package quabevio.melvovio.fragments.history

import quabevio.melvovio.util.ActivityManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.SettingsManager

internal fun CoroutineScope.checkFurthestLocationIn() {
    // Returns early when boolean setting 1316, default true, is off.
    if (!SettingsManager.getInstance().getBoolOrDefault(1316, true)) return

    val furtherLocation = FurthestReadLocationUtil.getFurtherLocation(FurthestReadLocationUtil.lastOpenedProductId) ?: return

    // show dialog

    launch(Dispatchers.Main) {
        ActivityManager.Instance().GetAsQuabeVioMainActivity()?.also {
            FurthestReadLocationUtil.showFurthestLocationDialog(it, furtherLocation)
        }
    }
}
