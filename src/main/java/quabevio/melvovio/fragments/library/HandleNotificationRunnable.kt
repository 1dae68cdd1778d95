/*
 * Handles one notification on whatever thread runs it. A library change with a qualifying code
 * clears cached audiobooks and posts one reload event per id. A settings change containing the
 * watched setting updates the subscription snackbar and calls RecommendedUtil.execute with the
 * app's package name. Whichever branch runs, the listener is told at the end that the notification
 * is finished.
 */
package quabevio.melvovio.fragments.library

import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.snackbar.RecommendedUtil
import quabevio.melvovio.fragments.library.snackbar.SnackbarChoreographer
import unnamed.ComparableObject
import unnamed.LongIdList
import unnamed.LongValue
import unnamed.SortableList

internal class HandleNotificationRunnable(
    private val listener: LibraryFragment.LibraryUpdateListener,
    private val notificationName: String,
    private val notificationData: ComparableObject,
    private val sender: ComparableObject
) : Runnable {
    override fun run() {
        if (notificationName.compareTo("LibraryChangedEvent") == 0) {
            if (notificationData is LongIdList) {
                val data = notificationData
                val changeId = data.id
                // Only these library change codes trigger a reload
                if (changeId == 9 || changeId == 12 || changeId == 13) {
                    AudioUtil.ClearCachedIAudioBooks()

                    // An empty id list still clears the cache but posts no reload event.
                    val iterator = data.ids.iterator()

                    while (iterator.hasNext()) {
                        var productId = iterator.next()
                        // Code 12 posts a reload with product id 0
                        if (data.id == 12) {
                            productId = 0L
                        }

                        EventBusLibrary.getDefault().post(LibraryReloadEvent(productId))
                    }
                }
            }
        } else if (notificationName.compareTo(
                "SettingsChangeEvent"
            ) == 0 && notificationData is SortableList<*>
        ) {
            val iterator = notificationData.iterator()

            while (iterator.hasNext()) {
                val entity = iterator.next()
                // React only to a change of setting 1347
                if (entity is LongValue && entity.value.toInt() == 1347) {
                    SnackbarChoreographer.subscriptionBehavior?.updateShouldShow()
                    listener.fragment.context?.let {
                        RecommendedUtil.execute(it.packageName)
                    }
                    // Stops at the first match, so a repeated entry for the setting triggers the
                    // refresh only once.
                    break
                }
            }
        }
        // This also runs for unrecognized names or data types, so the listener is notified unless
        // a call above throws.
        listener.finishHandleNotification(sender, notificationName, notificationData)
    }
}
