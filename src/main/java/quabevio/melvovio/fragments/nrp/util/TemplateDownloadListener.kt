/*
 * Turns the notification center's template-installed and template-download-failed broadcasts into
 * success and failure callbacks for one template id. A caller builds it with the id and a
 * callback, calls register before the download is awaited, and calls unregister when finished.
 * Success is reported only when the notification carries a LongValue equal to the id and the
 * manager can find that day. Failure is reported only while the day still cannot be found.
 */
package quabevio.melvovio.fragments.nrp.util

import core.otFoundation.application.otNotificationCenter

import unnamed.ComparableObject
import unnamed.DailyReadingManager
import unnamed.LongValue

class TemplateDownloadListener(
    val templateId: Long,
    callback: Callback?
) : ComparableObject() {
    interface Callback {
        fun onDownloadFailure()
        fun onDownloadSuccess()
    }

    var callback: Callback? = callback

    fun register() {
        otNotificationCenter.Instance().RegisterObjectForNotification(
            this,
            "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION"
        )
        otNotificationCenter.Instance().RegisterObjectForNotification(
            this,
            "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION"
        )
    }

    fun unregister() {
        otNotificationCenter.Instance().UnregisterObjectForNotification(
            this,
            "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION"
        )
        otNotificationCenter.Instance().UnregisterObjectForNotification(
            this,
            "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION"
        )
        // Clearing the callback means any notification that still arrives after unregistering
        // reaches nothing, through the null-safe calls in HandleNotification.
        callback = null
    }

    override fun HandleNotification(
        sender: ComparableObject?,
        notificationName: String?,
        data: ComparableObject?
    ) {
        when {
            notificationName?.compareTo("TEMPLATE_INSTALL_COMPLETE_NOTIFICATION") == 0 -> {
                ComparableObject.asType(data, LongValue::class.java)?.let {
                    if (it.value == templateId) {
                        // The day lookup confirms that the installed template can be read before
                        // success is reported.
                        DailyReadingManager.getInstance().findDayById(templateId)?.let {
                            callback?.onDownloadSuccess()
                        }
                    }
                }
            }
            notificationName?.compareTo("TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION") == 0 -> {
                // Failure notifications get no id check here, so any failed download reports
                // failure to this listener unless its own template is already present.
                if (DailyReadingManager.getInstance().findDayById(templateId) == null) {
                    callback?.onDownloadFailure()
                }
            }
        }
        // The notification is passed on to the base class after it has been handled here.
        super.HandleNotification(sender, notificationName, data)
    }
}
