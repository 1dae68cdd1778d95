/*
 * Shows a list of search commands beside an editable query. Picking a command rewrites the query,
 * and submitting posts a SearchCommandEvent on the UX event bus and then pops this fragment. The
 * starting query comes from the "current_search" argument. CommandAdapter calls back into
 * addCommand and showInfo; showInfo pushes SearchCommandInfoFragment with the command's name,
 * which that fragment resolves back into a Command. Leaving always goes through onBackPressed,
 * which clears focus and hides the keyboard before popping.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SearchView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.search.adapters.CommandAdapter
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.data.CommandType
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

class SearchCommandFragment : OTFragment(), CommandAdapter.Callback {
    private lateinit var mSearchView: SearchView
    /**
     * Receives focus on exit, so the search field stops holding it.
     */
    private lateinit var mDummyView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(R.layout.search_commands, container, false)
        val recyclerView: RecyclerView = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        mDummyView = mRootView.findViewById(R.id.dummy_view)
        mSearchView = mRootView.findViewById(R.id.search_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val adapter = CommandAdapter(this)
        recyclerView.adapter = adapter

        // A missing arguments bundle or a missing key leaves the field empty.
        val currentSearch = arguments?.getString("current_search", "") ?: ""
        mSearchView.setQuery(currentSearch, false)
        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Typing does nothing here; only submission acts.
            override fun onQueryTextChange(newText: String?): Boolean {
                return true
            }

            // The event is posted before the pop, so subscribers get the query as the fragment
            // leaves.
            override fun onQueryTextSubmit(query: String): Boolean {
                UXEventBus.getDefault().post(SearchCommandEvent(query))
                onBackPressed()
                return true
            }
        })
        setupToolbar(inflater)
        // The empty listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views underneath.
        mRootView.setOnClickListener {}
        return mRootView
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        // Setup toolbar
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic1
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon)
        mToolbarOptions.setVisibility(View.GONE)
        val toolbarTitle = mToolbarView.findViewById<View>(R.id.note_title) as BaseTextView
        toolbarTitle.text = getString(R.string.search_search_with_commands)
        if (inActivity()) {
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            toolbarTitle.setFamilyAndStyle("SourceSansPro", "regular")
        }
    }

    /**
     * APPEND commands go after the trimmed query: query "love" with "AND" gives "love AND ". A
     * command ending in ")" wraps the query: "NOT()" gives "NOT( love ) ". Any other command gives
     * "", and the query is left unchanged.
     */
    override fun addCommand(command: Command) {
        val text = when {
            command.getType() == CommandType.APPEND -> "${mSearchView.query.trim()} ${command.command} "
            command.command.endsWith(")") -> "${
                command.command.substring(0, command.command.length - 1)
                    .trim()
            } ${mSearchView.query.trim()} ) "

            else -> ""
        }
        if (text.isNotEmpty()) {
            mSearchView.setQuery(text, false)
        }
    }

    /**
     * Passes the enum name and this fragment's target container; the info fragment looks the
     * command up again by that name.
     */
    override fun showInfo(command: Command) {
        val arguments = Bundle()
        arguments.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        arguments.putString("command", command.name)
        container.push(SearchCommandInfoFragment::class.java, arguments, this)
    }

    /**
     * Focus moves to the dummy view and the keyboard is hidden before popping, so the keyboard is
     * not left open over the previous screen.
     */
    override fun onBackPressed() {
        mSearchView.clearFocus()
        mDummyView.requestFocus()
        UIUtils.hideSoftKeyboard(mSearchView)
        container.pop(this)
    }

    override fun reset() {
        // do nothing
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }
}
