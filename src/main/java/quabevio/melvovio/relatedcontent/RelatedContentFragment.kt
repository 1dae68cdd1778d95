/*
 * Shows the user's configured related content. The configuration query is built on an IO thread,
 * and then, on the main thread, a query controller is created, added as an activity lifecycle
 * observer and pushed. Configuration-change notifications reload the root controller on the UI
 * thread. onDestroy removes the observer so the activity lifecycle stops calling the controller.
 */
package quabevio.melvovio.relatedcontent

import android.os.Bundle
import android.view.View
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.notifications.CoreMessageHandler
import quabevio.melvovio.relatedcontent.controllers.RCQueryController
import core.otRelatedContent.query.RCUserConfigQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ComparableObject

class RelatedContentFragment : NavigationFragment(), CoreMessageHandler.IListener {
    var controller: RCQueryController? = null
    private val _coreListener = CoreMessageHandler(this, "RelatedContentConfigurationChangedEvent")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlobalScope.launch(Dispatchers.IO) {
            val root = RCUserConfigQuery()
            launch(Dispatchers.Main) {
                // The fragment may have been detached while the query was built, and in that case
                // no controller is created.
                if (!isDetached && context != null) {
                    controller = RCQueryController(this@RelatedContentFragment, root)
                    activity?.lifecycle?.addObserver(controller!!)
                    pushController(controller!!)
                }
            }
        }
    }

    override fun onDestroy() {
        if (controller != null) activity?.lifecycle?.removeObserver(controller!!)
        super.onDestroy()
    }

    /**
     * Notifications can arrive off the main thread, hence the hop. With no activity the change is
     * dropped, and the reload is skipped when asType gives null.
     */
    override fun handleNotification(sender: Any?, notificationName: String, notificationData: Any?) {
        (activity ?: return).runOnUiThread {
            ComparableObject.asType(rootController(), RCQueryController::class.java)?.reload()
        }
    }
}
