/*
 * Shows the sync log entries for one log id, taken from a managed data set chosen by index.
 * onCreateView reads the "item-index" and "managed_data_index" arguments, then builds the list on
 * an IO coroutine. createList keeps the rows whose column 1 matches the id and sorts them newest
 * first. The adapter is attached on the main thread only if the activity is still alive. Rows are
 * disabled, and the toolbar shows an optional title and a back button.
 */
package quabevio.melvovio.fragments.sync

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R

import com.google.common.collect.Lists
import com.melvovio.bible.adapters.BetterArrayAdapter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ManagedDataQuery
import unnamed.SyncManager
import unnamed.ManagedDataSet

class SyncItemFragment : Fragment(), AdapterView.OnItemClickListener {
    /**
     * Log id from "item-index", read by createList on the IO thread.
     */
    private var myId = 0
    /**
     * Key into SyncManager's managedDataSets, widened to Long at lookup.
     */
    private var managedDataManagerIndex = 0
    private var listView: ListView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val retval: View
        retval = inflater.inflate(R.layout.fragment_sync_list, container, false)
        listView = retval.findViewById<View>(R.id.sync_item_list) as ListView
        listView!!.setOnItemClickListener(this)

        // Retrieve arguments
        val args = arguments
        myId = args!!.getInt("item-index")
        managedDataManagerIndex = args.getInt("managed_data_index")
        // Both argument fields are assigned above first, because the background list build reads
        // them.
        putAdapterAsync()
        handleToolbar(retval)
        return retval
    }

    private fun handleToolbar(rootView: View) {
        // Initialize custom toolbar
        val noteTitleView = rootView.findViewById<TextView>(R.id.note_title)
        val args = arguments
        // Falls back to the sync_log string when "Title" is absent; the literal is used only when
        // arguments is null.
        val title = args?.getString("Title", getString(quabevio.melvovio.R.string.sync_log)) ?: "Sync Log"
        noteTitleView.text = title

        // Initialize back button handler
        rootView.findViewById<View>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity = activity
                activity?.onBackPressed()
            }
        })
    }

    private fun putAdapterAsync() {
        // The list is built off the main thread, and the coroutine is not cancelled with the
        // fragment, so the main-thread step checks the activity before touching the view.
        GlobalScope.launch(Dispatchers.IO) {
            val adapter = createAdapter()
            launch(Dispatchers.Main) {
                // Skips attaching when the fragment is detached or its activity is finishing.
                if (activity == null || activity!!.isFinishing)
                    return@launch
                listView?.setAdapter(adapter)
            }
        }
    }

    internal fun createAdapter(): ListAdapter {
        val list: MutableList<ListItem> = createList(managedDataManagerIndex)
        return object : BetterArrayAdapter<ListItem>(activity, R.layout.sync_item, list) {
            // Pattern yields month abbreviation, day and 12-hour time with AM/PM, in US English.
            var sdf = SimpleDateFormat("MMM d h:mm a", Locale.US)

            // Every row reports disabled, so taps never reach onItemClick.
            override fun isEnabled(position: Int): Boolean {
                return false
            }

            override fun bindView(v: View, context: Context, position: Int) {
                val item = getItem(position)
                val calendar = Calendar.getInstance()
                val tom = calendar
                // The timestamp is treated as epoch milliseconds.
                tom.timeInMillis = item!!.timestamp
                (v.findViewById<View>(androidx.media.R.id.title) as TextView).text = item.title
                (v.findViewById<View>(R.id.sub_title) as TextView).text = sdf.format(tom.time)
                (v.findViewById<View>(R.id.note) as TextView).text = getText(R.string.code).toString() + ": " + item.subtitle
            }
        }
    }

    private fun createList(managerIndex: Int): MutableList<ListItem> {
        val list: MutableList<ListItem> = Lists.newArrayList<ListItem>()
        val collection = list
        val mgr = SyncManager.getInstance()
        // A missing entry at this index makes the cast throw.
        val ds = mgr.managedDataSets[managerIndex.toLong()] as ManagedDataSet

        // query the sync log info table
        val mdq = ManagedDataQuery(ds, "__3b_sync_log_info__")
        mdq.addFilterColumns("sync_log_id")
        val edc_r = ds.GetManagedDataContext().getSyncLogInfo(myId.toLong(), 0L)
        if (edc_r != null && edc_r.hasRow()) {
            var more = true
            // Each pass reads the current row before canStep decides whether another pass follows,
            // so the first row is read without a prior step call.
            while (more) {
                if (edc_r.getLong(1).toInt() == myId) {
                    val item = ListItem()
                    item.id = edc_r.getLong(1).toInt()
                    item.title = edc_r.getOTString(4).toString()
                    item.subtitle = edc_r.getOTString(3).toString()
                    item.timestamp = edc_r.getLong(5)
                    collection.add(item)
                }
                more = edc_r.canStep()
            }
        }
        // newest entries first
        Collections.sort(collection, object : Comparator<ListItem> {
            override fun compare(op1: ListItem, op2: ListItem): Int {
                // Sorts descending: op1 at 200 and op2 at 100 gives -1, so op1 comes first;
                // comparing instead of subtracting avoids Long overflow.
                return if (op2.timestamp < op1.timestamp) -1 else if (op2.timestamp == op1.timestamp) 0 else 1
            }
        })
        return collection
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // rows are disabled, so clicks need no handling
    }

    /**
     * Row model filled by createList: id from column 1, subtitle from column 3, title from column
     * 4 and timestamp from column 5.
     */
    class ListItem {
        var title: String? = null
        var subtitle: String? = null
        var id = 0
        var timestamp: Long = 0
    }
}
