/*
 * Runnable wrapper whose run calls FurthestReadLocationUtil.checkFurthestLocation each time it is
 * executed.
 */
package quabevio.melvovio.fragments.history

internal object FurthestLocationCheckRunnable : Runnable {
    override fun run() {
        FurthestReadLocationUtil.checkFurthestLocation()
    }
}
