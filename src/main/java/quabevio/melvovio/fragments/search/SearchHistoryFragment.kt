/*
 * Lists saved search records newest first and lets the user rerun one or delete them all. A
 * ManagedDataQuery over the SearchEvent table supplies the rows. Each row is a LongValue key that
 * getSearchRecord turns into a SearchEvent. The fragment is its own SectionedListAdapter, so the
 * list callbacks and the click handlers read the same query. Picking a row copies that search into
 * SettingsManager's overrideStore, posts a SearchHistoryEvent and pops the fragment. The toolbar's
 * clear action deletes every record after confirmation and reruns the query.
 */
package quabevio.melvovio.fragments.search

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.events.DismissSoftKeyboardEvent
import quabevio.melvovio.events.SearchHistoryEvent
import quabevio.melvovio.sectionedLists.SectionedListAdapter
import quabevio.melvovio.sectionedLists.SectionedListFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otFoundation.device.otDevice

import de.greenrobot.event.EventBus

import unnamed.LongValue
import unnamed.ManagedDataObject2
import unnamed.ManagedDataQuery
import unnamed.ManagedDataSet
import unnamed.SortableList
import unnamed.SearchQuery3
import unnamed.SearchOptions
import unnamed.SearchEvent
import unnamed.SettingsManager

class SearchHistoryFragment : SectionedListFragment(), SectionedListAdapter {

    /**
     * Built once in the initializer and read by every adapter method. getRow returns keys, not
     * records, so each reader resolves the key through SearchOptions.getSearchRecord.
     */
    private var mFetchController: ManagedDataQuery

    init {
        mFetchController = ManagedDataQuery(SearchOptions.getInstance() as ManagedDataSet, SearchEvent.tableName())
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sort is added before the first onQueryChanged, so row 0 is always the search with
        // the latest timestamp.
        mFetchController.addFilterColumns("timestamp DESC")
        mFetchController.onQueryChanged()
    }

    override fun onCreateView(inflater : LayoutInflater, container: ViewGroup?,
                                             savedInstanceState: Bundle?) : View {
        mRootView = inflater.inflate(R.layout.history_sectioned_list, container, false)
        // A toolbar layout assigned before view creation is kept. Zero means none was set, so the
        // search-history toolbar is used.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_search_history
        mToolbarView = inflater.inflate(mToolbarID, null)

        mToolbarBack = mToolbarView.findViewById(R.id.back) as View
        mToolbarBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        val titleView = mToolbarView.findViewById(R.id.note_title) as BaseTextView
        // The type size and font are changed only when inActivity() is true; otherwise the
        // layout's own styling stays.
        if(inActivity()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            titleView.setFamilyAndStyle("SourceSansPro", "regular")
        }
        val clear_history = mToolbarView.findViewById(R.id.clear_history) as TextView
        setClearHistoryClickListener(clear_history)

        wrapper =  otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)
        return wrapper
    }

    private fun setClearHistoryClickListener(view : View) {
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val builder : AlertDialog.Builder = AlertDialog.Builder(activity).setTitle(R.string.search_clear_search_history)
                builder.setMessage(R.string.search_clear_search_question).setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val searchRows : SortableList<LongValue> = SortableList<LongValue>()

                        // collect all rows first, then delete their search records
                        val count = mFetchController.getCountAt(0)
                        // With a count of 3, keys from rows 0, 1 and 2 are all captured into
                        // searchRows before the second loop deletes anything.
                        for (pos in 0L until count) {
                            searchRows.add(mFetchController.getRow(0, pos) as LongValue)
                        }

                        for ( i in 0 until searchRows.size()) {
                            val search : SearchEvent? = SearchOptions.getInstance().getSearchRecord((searchRows.get(i.toLong()) as LongValue).value)
                            SearchOptions.getInstance().GetManagedDataContext().deleteObject(search as ManagedDataObject2?)
                        }

                        // The query is rerun before the adapter is notified, so getRowCount
                        // already reports the reduced count when the list redraws.
                        mFetchController.onQueryChanged()
                        mAdapter.notifyDataSetChanged()
                        mAdapter.notifyDataSetInvalidated()

                    }
                }).setNegativeButton("Cancel", null).show()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        val adapter = this
        // The adapter is attached and the query rerun on every resume, not once in onCreate, so
        // the list reflects records saved while the fragment was hidden.
        setSectionedListAdapter(adapter)
        mFetchController.onQueryChanged()
        EventBus.getDefault().post(DismissSoftKeyboardEvent())
    }

    override fun onListItemClick(listView: ListView, view: View, position: Int, id: Long) {

        // The click position is reduced by one before reading section 0, so position 1 maps to row
        // 0 and position 3 to row 2.
        val row = mFetchController.getRow(0, (position - 1).toLong()) as LongValue
        val search : SearchEvent = SearchOptions.getInstance().getSearchRecord(row.value) as SearchEvent
        // Restamping with the current device time moves this search to the top of the
        // timestamp-descending order the next time the query runs.
        search.setTimestamp(otDevice.getInstance().currentTime.toDouble())

        val os : SearchQuery3  = SettingsManager.getInstance().overrideStore

        os.setDescription(search.getDisplayString().toString())
        os.text = search.searchString.toString()
        os.objectRecord = search.getFilter()
        // The changed flag is raised only after the description, text and filter have all been
        // written.
        SettingsManager.getInstance().overrideStore.setChanged(true)

        // The event carries both the row key and the search string. The fragment then removes
        // itself from its container.
        UXEventBus.getDefault().post(SearchHistoryEvent(row.value, search.getSearchString().toString()))
        container.pop(this)
    }

    override fun onBackPressed() {
        container.pop(this)
    }



    /**
     * Implementation of SectionedListAdapter Interface
     */

    public override fun getViewTypeCount() : Int {
        return 1
    }

    public override fun getItemViewType(section: Int, row: Int) : Int {
        return 0
    }

    override fun getSectionCount(): Int {
        return 1
    }

    override fun getRowCount(section: Int) : Int{
        // Counts come straight from the query. Only section 0 is ever asked for, because
        // getSectionCount returns 1.
        return  mFetchController.getCountAt(section.toLong())
    }

    override fun getSectionTitle(section: Int) : String{
        return getString(R.string.search_search_history)
    }

    override fun reset() {
    }

    override fun getItem(section: Int, row: Int): Any? {
        // Returns null because rows are read through mFetchController in getView rather than
        // through an item object.
        return null
    }

    override fun getView(section: Int, row: Int, convertView : View?, parent: ViewGroup) : View {
        var v : RelativeLayout

        // A recycled view is cast straight to RelativeLayout. With a single view type, every view
        // handed back came from the same layout.
        if (convertView == null){
            val inflater : LayoutInflater = activity!!.getLayoutInflater()
            v = inflater.inflate(R.layout.icon_two_label_list_item, parent, false) as RelativeLayout
        } else v = convertView as RelativeLayout


        val l1 : TextView = v.findViewById(R.id.firstLine) as TextView
        val l2 : TextView = v.findViewById(R.id.secondLine) as TextView
        val icon : ImageView = v.findViewById(R.id.icon) as ImageView
        // The icon is hidden on each bind, including recycled views.
        icon.setVisibility(View.GONE)


        var row = mFetchController.getRow(section.toLong(), row.toLong()) as LongValue
        val search : SearchEvent = SearchOptions.getInstance().getSearchRecord(row.value) as SearchEvent

        l1.setText(search.getDisplayString().toString())

        val filter = search.getFilter()
        // The second line shows the filter's title. A record with no filter shows the whole_bible
        // string instead.
        if(filter != null) {
            l2.setText(filter.getFilterTitle())
        } else {
            l2.setText(R.string.whole_bible)
        }

        return v
    }

    public override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

}
