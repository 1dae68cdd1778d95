/*
 * Shows the description of one search command, named by the "command" argument that
 * SearchCommandFragment supplies. The name is resolved with Command.valueOf, and
 * CommandInfoAdapter supplies the rows. If the argument is missing or names no Command, the
 * fragment pops itself, shows an unknown-error toast, and returns the inflated view with no
 * adapter and no toolbar. Back only pops.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.search.adapters.CommandInfoAdapter
import quabevio.melvovio.fragments.search.data.Command

class SearchCommandInfoFragment : OTFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mRootView = inflater.inflate(
            R.layout.search_commands_description,
            parent,
            false
        )

        val recyclerView: RecyclerView = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Both failure paths pop before showing the toast and still return mRootView, because
        // onCreateView must return a view.
        val commandName: String? = arguments?.getString("command")
        if (commandName == null) {
            getContainer().pop(this)
            Toast.makeText(
                context,
                R.string.error_an_unknown_err_occurred,
                Toast.LENGTH_SHORT
            ).show()
            return mRootView
        }

        // valueOf matches only an exact constant name, case included. Any other name throws
        // IllegalArgumentException, which is caught here; a lowercase spelling of a constant, for
        // example, fails.
        val command: Command = try {
            Command.valueOf(commandName)
        } catch (e: IllegalArgumentException) {
            getContainer().pop(this)
            Toast.makeText(
                context,
                R.string.error_an_unknown_err_occurred,
                Toast.LENGTH_SHORT
            ).show()
            return mRootView
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = CommandInfoAdapter(command)

        setupToolbar(inflater)
        // As in the command list, the empty listener keeps taps from passing through to the screen
        // below.
        mRootView.setOnClickListener { }
        return mRootView
    }

    override fun reset() {
        // do nothing
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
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
        toolbarTitle.text = getString(R.string.search_keyword_info)
        if (inActivity()) {
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            toolbarTitle.setFamilyAndStyle("SourceSansPro", "regular")
        }
    }

    /**
     * Unlike the command list, going back here does not touch focus or the keyboard.
     */
    override fun onBackPressed() {
        getContainer().pop(this)
    }
}
