/*
 * Shows the sync log of one managed data set, picked by the "managed_data_index" argument, as a
 * list grouped by day. onCreateView stores the index and starts getAdapterAsync, which builds the
 * rows on an IO coroutine through getAdapter and getList, then sets the adapter on the main
 * thread. getList reads the log rows section by section, turns each into a ListItem, sorts them
 * newest first and inserts a header whenever the day changes. SyncListAdaper draws headers and
 * entries with two view types and turns clicks off for headers. onItemClick passes the entry id
 * and the same index to the detail destination.
 */
package quabevio.melvovio.fragments.sync

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.R
import quabevio.melvovio.util.DateUtils
import com.google.common.collect.Lists
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ManagedDataQuery
import unnamed.IQueryResult
import unnamed.SyncManager
import unnamed.ManagedDataSet

class SyncListFragment : Fragment(), AdapterView.OnItemClickListener {
    private lateinit var mListView: ListView
    /**
     * Kept so that onItemClick can forward the same data set index to the detail screen.
     */
    private var managedDataManagerIndex: Int = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v: View = inflater.inflate(R.layout.fragment_sync_list, container, false)
        mListView = v.findViewById(R.id.sync_item_list)
        val button = v.findViewById<View>(R.id.sync_button)
        button.visibility = View.GONE
        mListView.onItemClickListener = this
        val args = arguments
        // If there are no arguments, or the key is absent, index 0 is used.
        val managedDataManagerIndex = (args?.getInt("managed_data_index") ?: 0)
        this.managedDataManagerIndex = managedDataManagerIndex
        getAdapterAsync(managedDataManagerIndex)
        handleToolbar(v)
        return v
    }

    private fun handleToolbar(v: View) {
        val noteTitle = v.findViewById<TextView>(R.id.note_title)
        // A missing "Title" argument falls back to the sync_log string, and null arguments fall
        // back to the literal.
        val title = arguments?.getString("Title", getString(R.string.sync_log)) ?: "Sync Log"
        noteTitle.text = title
        v.findViewById<View>(R.id.back).setOnClickListener { activity?.onBackPressed() }
    }

    private fun getAdapterAsync(managedDataManagerIndex: Int) {
        // The list is read off the main thread, but ListView may only be touched on Main, so the
        // adapter is handed over in a nested Main launch.
        GlobalScope.launch(Dispatchers.IO) {
            val adapter = getAdapter(managedDataManagerIndex)
            launch(Dispatchers.Main) {
                // The coroutine lives in GlobalScope, so by the time it finishes the fragment may
                // be detached, and then the adapter is not set.
                if (activity != null) {
                    mListView.adapter = adapter
                }
            }
        }
    }

    internal fun getAdapter(managedDataManagerIndex: Int): ListAdapter {
        return SyncListAdaper(activity, getList(activity, managedDataManagerIndex))
    }

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        val title = getString(R.string.sync_log)
        val bundle = Bundle()
        bundle.putInt("managed_data_index", managedDataManagerIndex)
        // getItemIdAtPosition returns the adapter's getItemId, which is the log row id taken from
        // cursor column 0. Headers are disabled, so a click always lands on an entry.
        bundle.putInt("item-index", mListView.getItemIdAtPosition(position).toInt())
        bundle.putString("Title", title + " - " + getString(R.string.details))
        findNavController().navigate(R.id.sync_list_to_sync_item, bundle)
    }

    class SyncListAdaper(
        private val mContext: Context?,
        private val mObjects: List<ListItem>
    ) : BaseAdapter() {
        /**
         * The order matches getItemViewType: index 0 is the header layout and index 1 is the
         * two-line entry layout.
         */
        private val mViewLayoutResources = intArrayOf(
            R.layout.list_header,
            R.layout.list_item_simple_two_lines
        )

        override fun getCount(): Int {
            return mObjects.size
        }

        override fun getItem(position: Int): ListItem {
            return mObjects[position]
        }

        override fun getItemId(position: Int): Long {
            return getItem(position).id.toLong()
        }

        override fun getView(
            position: Int,
            v: View?,
            parent: ViewGroup
        ): View {
            var v = v
            // Because getViewTypeCount reports two types, ListView only recycles a view of the
            // same type, so the view IDs used in bindView exist in the reused layout.
            if (v == null) {
                v = newView(position, parent)
            }
            return bindView(position, v)
        }

        override fun getViewTypeCount(): Int {
            return mViewLayoutResources.size
        }

        private fun newView(position: Int, parent: ViewGroup): View {
            return LayoutInflater.from(mContext)
                .inflate(
                    mViewLayoutResources[getItemViewType(position)],
                    parent,
                    false
                )
        }

        private fun bindView(position: Int, view: View): View {
            val item = getItem(position)
            if (item.isHeader) {
                val tv = view.findViewById<TextView>(R.id.list_header_title)
                tv.text = item.title
            } else {
                val tvTitle = view.findViewById<TextView>(R.id.title)
                tvTitle.text = item.title
                val tvSubtitle = view.findViewById<TextView>(R.id.sub_title)
                tvSubtitle.text = item.subtitle
            }
            return view
        }

        /**
         * Headers can't be clicked, which keeps onItemClick to real log entries.
         */
        override fun isEnabled(position: Int): Boolean {
            return !getItem(position).isHeader
        }

        override fun getItemViewType(position: Int): Int {
            return if (getItem(position).isHeader) 0 else 1
        }
    }

    /**
     * Used both for day headers and for log entries. Headers keep id 0 and timestamp 0.
     */
    class ListItem {
        var isHeader = false
        var id = 0
        var title: String? = null
        var subtitle: String? = null
        /**
         * Milliseconds since the epoch, used for sorting and for grouping by day.
         */
        var timestamp: Long = 0
    }

    private fun getList(c: Context?, managedDataManagerIndex: Int): List<ListItem> {
        val list: MutableList<ListItem> = Lists.newArrayList()

        val sdf = SimpleDateFormat("MMM d h:mm a", Locale.US)
        val mdmSets = SyncManager.getInstance().managedDataSets
        val mds = mdmSets[managedDataManagerIndex.toLong()] as ManagedDataSet

        val mdq = ManagedDataQuery(mds, "__3a_sync_log__")
        // The query count gives the number of sections, and getCountAt gives the rows in each
        // section. Each pair (section, row) is then fetched with getSyncLogEntries.
        mdq.addFilterColumns("days_since_epoch")
        val sectionCount = mdq.count

        for (i in 0 until sectionCount) {
            val section = i.toLong()
            val rowCount = mdq.getCountAt(section)

            for (j in 0 until rowCount) {
                var cursor: IQueryResult? = null

                // The finally block disposes the cursor even when reading a column throws.
                try {
                    cursor = mds.GetManagedDataContext().getSyncLogEntries(section, j.toLong())
                    if (cursor != null && cursor.hasRow()) {
                        // Column 4 holds seconds, and it is scaled to milliseconds below; for
                        // example 90 becomes 90000.
                        val timestamp = cursor.getLong(4)

                        val result = cursor.getOTString(2).toString()
                        val titleId: Int
                        // Any result string other than success, failed or cancelled gets the same
                        // text as failed.
                        if (result == "success") {
                            titleId = R.string.sync_succeeded
                        } else if (result == "failed") {
                            titleId = R.string.sync_failed_contact_support
                        } else if (result == "cancelled") {
                            titleId = R.string.sync_safely_interrupted
                        } else {
                            titleId = R.string.sync_failed_contact_support
                        }

                        val cal = Calendar.getInstance()
                        cal.timeInMillis = timestamp * 1000

                        val item = ListItem()
                        item.isHeader = false
                        // Column 0 is truncated to Int, and this is the value later sent as
                        // "item-index".
                        item.id = cursor.getLong(0).toInt()
                        item.title = c!!.getString(titleId)
                        item.subtitle = sdf.format(cal.time)
                        item.timestamp = timestamp * 1000
                        list.add(item)
                    }
                } finally {
                    cursor?.Dispose()
                }
            }
        }

        // Newest entries first
        list.sortWith(Comparator { lhs, rhs ->
            val x = rhs.timestamp
            val y = lhs.timestamp
            // The comparator sorts in descending order. With lhs 5000 and rhs 9000, x is 9000 and
            // y is 5000, so the result is 1 and the 9000 entry comes first.
            if ((x < y)) -1 else (if ((x == y)) 0 else 1)
        })
        var lastDate: Date? = null

        val listWithHeaders: MutableList<ListItem> = Lists.newArrayList()
        // Comparing yyyyMMdd strings in the default time zone detects a change of calendar day.
        // Because the list is sorted, each day gets exactly one header.
        val sdf2 = SimpleDateFormat("yyyyMMdd")

        // Insert a day header whenever the calendar day changes
        for (item in list) {
            val date = Date(item.timestamp)

            if (lastDate == null || sdf2.format(lastDate) != sdf2.format(date)
            ) {
                val header = ListItem()
                header.isHeader = true
                // The header text comes from the first entry of that day, which is the newest one.
                header.title = DateUtils.formatToYesterdayOrToday(item.timestamp)
                listWithHeaders.add(header)
                lastDate = date
            }

            listWithHeaders.add(item)
        }

        // If the log is empty, the result is an empty list and no headers are added.
        return listWithHeaders
    }
}
