/*
 * Shows one row per sync data set with its last sync result, lets the user start a manual sync,
 * and shows sync progress in the toolbar title. onCreate registers an inner listener with the
 * notification center for three sync notifications, and onDestroy unregisters it. Rows are built
 * from the sync manager's data sets as string maps and bound by a SimpleAdapter. Each notification
 * is handled on the UI thread, where it updates the title and the isSyncing flag. The finish
 * notification rebuilds the adapter and starts a background lookup of the last sync time.
 */
package quabevio.melvovio.fragments.sync

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.Utility

import core.otFoundation.application.otNotificationCenter
import core.otFoundation.settings.MelvoVioAccountManager

import unnamed.ComparableObject
import unnamed.IntValue
import unnamed.SyncManager
import unnamed.ManagedDataSet

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * These keys are shared by the row maps built in getProperListFromCore and the adapter's
 * from-array, which binds SYNC_TYPE to the title view and SYNC_RESULT to the sub-title view.
 */
private const val SYNC_TYPE: String = "sync-type"
private const val SYNC_RESULT: String = "sync-result"

class SyncInfoFragment : Fragment(), AdapterView.OnItemClickListener {
    private lateinit var adapter: ListAdapter
    /**
     * Set to true by the start and percent notifications and back to false by the finish
     * notification; the sync button starts a sync only while it is false, so taps during a running
     * sync do nothing.
     */
    var isSyncing = false
    private lateinit var lv: ListView
    private lateinit var mSyncListener: SyncStatusListener
    private lateinit var mTextView: BaseTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate and unregistering in onDestroy ties the subscription to the
        // fragment's lifetime rather than to its view's.
        mSyncListener = SyncStatusListener()
        mSyncListener.register()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_sync_list, container, false)
        // find variables
        lv = view.findViewById<View>(R.id.sync_item_list) as ListView
        val button = view.findViewById<View>(R.id.sync_button) as Button

        //set up adapter
        adapter = createAdapter()
        lv.adapter = adapter
        // Row taps are routed to onItemClick below.
        lv.onItemClickListener = this

        //click listener for syncing
        button.setOnClickListener {
            val accountManager = MelvoVioAccountManager.getInstance()
            val email = accountManager.email
            val password = accountManager.password

            // Missing or empty credentials send the user to the login screen, passing this
            // fragment's own arguments along, and no sync is started.
            if (email == null || email.length <= 0 || password == null || password.length <= 0) {
                //show login fragment
                findNavController().navigate(
                    R.id.sync_info_to_login, arguments
                )
                return@setOnClickListener
            }

            if (!isSyncing) {
                startManualSync()
            }
        }

        handleToolbar(view)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        mSyncListener.unregister()
    }


    /**
     * The row position is passed as managed_data_index; it matches the data set's index because
     * rows are added in the same order as the data sets. The new screen's title is the sync log
     * string, a dash and the tapped row's title text.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        val title = view.findViewById<View>(R.id.title) as TextView
        val strTitle = title.text.toString()

        val bundle = Bundle()
        bundle.putInt("managed_data_index", position)
        bundle.putString("Title", getString(R.string.sync_log) + " - " + strTitle)
        findNavController().navigate(R.id.sync_info_to_sync_list, bundle)
    }

    private fun handleToolbar(view: View) {
        view.findViewById<View>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }

        mTextView = view.findViewById(R.id.note_title)
        val strTitle = getString(R.string.sync_log)
        mTextView.text = strTitle
    }

    /**
     * Builds a fresh row list on each call, so calling it again picks up the latest result codes.
     */
    private fun createAdapter(): ListAdapter {
        val adapt = SimpleAdapter(
            context,
            getProperListFromCore(context),
            R.layout.list_item_simple_two_lines,
            arrayOf(SYNC_TYPE, SYNC_RESULT),
            intArrayOf(
                R.id.title,
                R.id.sub_title
            )
        )
        return adapt
    }

    /**
     * The sync is started on the IO dispatcher so the tap does not block the UI thread; its
     * progress comes back only through the notifications handled by SyncStatusListener.
     */
    private fun startManualSync() {
        GlobalScope.launch(Dispatchers.IO) {
            val sm = SyncManager.getInstance()
            sm.forceNextSync(true)
        }
    }

    /**
     * If context is null, the first string lookup throws, and the catch below returns only the
     * rows built before that point.
     */
    private fun getProperListFromCore(context: Context?): List<Map<String, String>> {
        val setTemp: ArrayList<ManagedDataSet> = Utility.getRealArrayList(
            SyncManager.getInstance().managedDataSets.toSqList()
        )
        val setReturn: MutableList<Map<String, String>> = ArrayList(setTemp.size)
        try {
            for (man in setTemp) {
                //we have a title string
                val map: MutableMap<String, String> = HashMap()
                var data = man.GetManagedDataSetNameForUI().toString()

                // Three known set names are replaced with localized strings; any other name is
                // shown unchanged.
                data = if (data == "Library") {
                    context!!.getString(R.string.library)
                } else if (data == "Annotations") {
                    context!!.getString(R.string.annotations)
                } else if (data == "Daily Reading") {
                    context!!.getString(R.string.daily_reading)
                } else {
                    data
                }

                map[SYNC_TYPE] = data
                val value = man.GetLastSyncStatusCode()
                // Maps the status code to a label: 1 is successful, -2 cancelled and 0 failed; any
                // other code, such as -1, shows as unknown.
                val result = when(value) {
                    1 -> {
                        context!!.getString(R.string.successful)
                    }
                    -2 -> {
                        context!!.getString(R.string.cancelled)
                    }
                    0 -> {
                        context!!.getString(R.string.failed)
                    }
                    else -> {
                        context!!.getString(R.string.unknown)
                    }
                }
                map[SYNC_RESULT] = result
                setReturn.add(map)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        return setReturn
    }

    /**
     * Extends ComparableObject so it can be registered with the notification center; as an inner
     * class it updates the fragment's views and isSyncing flag directly.
     */
    inner class SyncStatusListener : ComparableObject() {
        fun register() {
            otNotificationCenter.Instance().RegisterObjectForNotification(
                this,
                "SyncManagerStartedNewSync"
            )
            otNotificationCenter.Instance().RegisterObjectForNotification(
                this,
                "SyncManagerPercentDone"
            )
            otNotificationCenter.Instance().RegisterObjectForNotification(
                this,
                "SyncManagerFinishedSync"
            )
        }

        fun unregister() {
            // Uses the same three names as register so every subscription is removed.
            otNotificationCenter.Instance().UnregisterObjectForNotification(
                this,
                "SyncManagerStartedNewSync"
            )
            otNotificationCenter.Instance().UnregisterObjectForNotification(
                this,
                "SyncManagerPercentDone"
            )
            otNotificationCenter.Instance().UnregisterObjectForNotification(
                this,
                "SyncManagerFinishedSync"
            )
        }

        override fun HandleNotification(
            sender: ComparableObject?,
            notificationName: String,
            notificationData: ComparableObject?
        ) {
            // Does nothing when the fragment has no activity; the title string is read here,
            // before the hop to the UI thread.
            var act = this@SyncInfoFragment.activity ?: return
            val title = getString(R.string.sync_log)
            // All view changes and flag updates run on the UI thread, whatever thread sent the
            // notification.
            act.runOnUiThread {
                if (notificationName == "SyncManagerStartedNewSync") {
                    var strTemp = resources.getString(R.string.my_stuff_syncing_dot_dot_dot)
                    strTemp = "$title ($strTemp)"
                    mTextView.text = strTemp
                    lv.invalidate()
                    isSyncing = true
                } else if (notificationName == "SyncManagerPercentDone") {
                    // Progress is shown only when the data is an IntValue; a value of 40 gives the
                    // sync log title followed by "(Syncing... 40% Done)".
                    if (notificationData is IntValue) {
                        var strTemp = "Syncing... " + notificationData.value + "% Done"
                        strTemp = "$title ($strTemp)"
                        mTextView.text = strTemp
                        lv.invalidate()
                        isSyncing = true
                    }
                } else if (notificationName == "SyncManagerFinishedSync") {
                    // getLastSync finishes later on another thread, so the title shows the
                    // last-sync text only after that work completes; the list is rebuilt right
                    // away so new result codes appear.
                    getLastSync()
                    adapter = createAdapter()
                    lv.adapter = adapter
                    isSyncing = false
                }
                // The base handler runs after the fragment's own handling, inside the same
                // UI-thread block.
                super.HandleNotification(sender, notificationName, notificationData)
            }
        }

        fun getLastSync() {
            // The context is captured before launching, so the background work does not read the
            // fragment's context itself.
            val ctx = context ?: return
            GlobalScope.launch(Dispatchers.IO) {
                val manager = SyncManager.getInstance()
                var timeLong = manager.getLastSyncTimestamp(
                    false,
                    true
                ) //will give us a timestamp in seconds since epoch

                // 0 means never synced and -1 means failed. Any other value is seconds and is
                // multiplied by 1000, so 1,000 seconds becomes 1,000,000 ms. It is then formatted
                // as month number, day, year and 12-hour time with an AM/PM marker, in the default
                // locale and time zone.
                val strLastSync = if (timeLong == 0L) {
                    ctx.getString(R.string.never)
                } else if (timeLong == -1L) {
                    ctx.getString(R.string.failed)
                } else {
                    timeLong *= 1000L //we need milliseconds from seconds
                    val date = Date(timeLong)
                    val formatter = SimpleDateFormat("MM dd, yyyy hh:mma")
                    formatter.format(date)
                }

                // The text is posted back to the main thread, as a child of the IO coroutine,
                // because it updates a view.
                launch(Dispatchers.Main) {
                    updateLastSyncText(strLastSync)
                }
            }
        }

        fun updateLastSyncText(strLastSync: String) {
            // Skips the update when the fragment is no longer added, since the IO work may finish
            // after it has left its activity.
            if (isAdded) {
                var strTitle = getString(R.string.sync_log)
                val strLast = getString(R.string.last_sync_colon)
                // last_sync_colon is used as a format string, with the last-sync text as its only
                // argument.
                val strTemp = String.format(strLast, strLastSync)
                strTitle = "$strTitle ($strTemp)"
                mTextView.text = strTitle
            }
        }
    }
}
