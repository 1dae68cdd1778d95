/*
 * Shows a library footer with an "updates available" label and a button that opens the store
 * updates screen. Updates arrive by two paths. A LibraryUpdatesAvailable core notification comes
 * through OTBridgeObject and is handled on the main looper: it refreshes the label and calls
 * SnackbarChoreographer.notifyUpdates. A StoreUpdatesChanged event on the library event bus
 * refreshes the label and only sets shouldShow. Both paths act only when LibraryUpdates reports a
 * productCount above zero, and any scroll clears shouldShow. onCreate registers with the
 * choreographer, the bridge and the bus, and onDestroy undoes each registration.
 */
package quabevio.melvovio.fragments.library.snackbar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.events.StoreUpdatesChanged
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.Scrolled
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.web.nxtStoreUpdatesFragment
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import com.google.common.eventbus.Subscribe

import unnamed.ComparableObject
import unnamed.LibraryUpdates

class UpdatesBehavior : Fragment(), SnackbarBehavior, OTBridgeableObject {
    /**
     * Returns null once unregisterForCoreNotifications has cleared the bridge.
     */
    override fun getCoreBridge(): OTBridgeObject? {
        return bridge
    }

    /**
     * Other notification names are ignored. The name check runs inside the runnable on the main
     * looper. Because setUpdatesString posts its own runnable, the label text changes after
     * notifyUpdates has already run.
     */
    override fun HandleNotification(sender: ComparableObject, notificationName: String, payload: ComparableObject?) {
        val mainHandler = Handler(Looper.getMainLooper())

        val myRunnable = Runnable {
            if (notificationName.compareTo("LibraryUpdatesAvailable") == 0) {
                val updatesCount = LibraryUpdates.getInstance().productCount
                if (updatesCount > 0) {
                    setUpdatesString()
                    SnackbarChoreographer.notifyUpdates()
                }
            }
        }
        mainHandler.post(myRunnable)
    }

    @Subscribe
    fun onEvent(event: StoreUpdatesChanged) {
        // A count of zero leaves shouldShow unchanged. Unlike the core notification path, this
        // path does not call the choreographer.
        val updatesCount = LibraryUpdates.getInstance().productCount
        if (updatesCount > 0) {
            setUpdatesString()
            shouldShow = true
        }
    }

    override fun setVisibility(value: Boolean) {
        view?.visibility = if (value) View.VISIBLE else View.GONE
    }

    @Subscribe
    fun onEvent(event: Scrolled) {
        // Only clears the flag. It does not call SnackbarChoreographer.cycle, unlike
        // SubscriptionBehavior.
        if (shouldShow) {
            shouldShow = false
        }
    }

    override fun onUp() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The choreographer, bridge and event bus are registered here. onDestroy releases them in
        // the opposite order and also clears the choreographer's reference.
        SnackbarChoreographer.updatesBehavior = this
        registerForCoreNotifications()

        EventBusLibrary.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.nux_fragment_footer_updates, container, false)
        mUpdatesText = view.findViewById(R.id.updates_label)
        mUpdatesButton = view.findViewById(R.id.updates_button)
        mUpdatesButton?.setOnClickListener {
            val bundle = Bundle()
            // Tells the launched activity which container should hold the store updates fragment.
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            OTFragmentActivity.launch(
                activity, nxtStoreUpdatesFragment::class.java, bundle
            )
        }
        return view
    }

    override fun onDestroy() {
        EventBusLibrary.getDefault().unregister(this)
        unregisterForCoreNotifications()
        SnackbarChoreographer.updatesBehavior = null
        super.onDestroy()
    }

    /**
     * Created together with the fragment, so the first registerForCoreNotifications reuses it.
     * After unregister it is null, and a later register creates a new one.
     */
    var bridge: OTBridgeObject? = OTBridgeObject(this)

    fun registerForCoreNotifications() {
        if (bridge == null) {
            bridge = OTBridgeObject(this)
        }
        bridge?.RegisterForNotification("LibraryUpdatesAvailable")
    }

    fun unregisterForCoreNotifications() {
        bridge?.UnregisterForNotification("LibraryUpdatesAvailable")
        bridge = null
    }

    private var mUpdatesText: TextView? = null
    private var mUpdatesButton: TextView? = null

    fun setUpdatesString() {
        val mainHandler = Handler(Looper.getMainLooper())

        val myRunnable = Runnable {
            val updates = LibraryUpdates.getInstance()
            val numUpdates = updates.productCount
            // getString needs an attached fragment, so when there is no context the label keeps
            // its old text. productCount is read when the runnable runs and is substituted into
            // the resource's format. For example, a count of 3 fills its placeholder with 3.
            if (context != null) {
                val formattedString = String.format(getString(R.string.updates_are_available_for_library_items), numUpdates)
                mUpdatesText?.text = formattedString
            }
        }
        mainHandler.post(myRunnable)
    }

    override var shouldShow: Boolean = false

}
