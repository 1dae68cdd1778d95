/*
 * Runs the reading-plans landing screen. It places a my-plans list and a featured-plans list as
 * child fragments in its own child fragment manager. A transparent progress overlay stays up until
 * the shared FeaturedTemplatesData notifies its observers after a reload. It listens on two
 * channels: EventBusRP reload and completion events start a new reload, and the java.util.Observer
 * callback hides the overlay. The featured child gets this fragment as its IShowsProgress
 * callback, so it can show and hide the same overlay.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.fragment.findNavController
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlansReloadEvent
import quabevio.melvovio.util.UIUtils
import java.util.Observable
import java.util.Observer

class ReadingPlanFeaturedFragment : Fragment(), IShowsProgress, Observer {
    private lateinit var mTransparentProgress: View
    /**
     * Origin tag from the "source" argument. It is handed to the featured child and written back
     * into the arguments before jumping to details.
     */
    private lateinit var mSource: String
    private lateinit var myPlansFragment: MyPlansFragment
    private lateinit var featuredPlansFragment: FeaturedPlansFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both registrations last for the fragment's whole lifetime, not just its view, and
        // onDestroy undoes both.
        EventBusRP.getDefault().register(this)
        FeaturedTemplatesData.addObserver(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.nux_readingplans_featured, container, false)
        mTransparentProgress = view.findViewById(R.id.transparent_progress)
        val topDivider = view.findViewById<View>(R.id.top_divider)

        handleToolbar(view)

        val arguments = arguments
        // A null bundle and a missing key both end up as "unknown".
        mSource = arguments?.getString("source", "unknown") ?: "unknown"

        // Both children are built with findNavController(), so this fragment must sit inside a
        // NavHost when its view is created.
        addMyPlansFragment()
        addFeaturedPlansFragment()

        // The overlay starts visible on every view creation and is hidden only through update() ->
        // reloaded() or hideProgress().
        mTransparentProgress.visibility = View.VISIBLE
        topDivider.visibility = if (UIUtils.isTablet()) View.VISIBLE else View.GONE
        return view
    }

    override fun onResume() {
        super.onResume()

        val arguments = arguments
        if (arguments != null) {
            // A nonzero TEMPLATE_ID sends the screen straight to details, passing the same bundle
            // (now also carrying source). Resetting it to 0 afterwards stops the next onResume,
            // for example after returning from details, from navigating again.
            val templateId = arguments.getLong("TEMPLATE_ID", 0)
            if (templateId != 0L) {
                arguments.putString("source", mSource)
                findNavController().navigate(R.id.featured_to_details, arguments)

                // clear template once it has been used
                arguments.putLong("TEMPLATE_ID", 0)
            }
        }

        // Paired with unregister in onPause, so the featured child stays registered only while
        // this screen is resumed; a reload follows on every resume.
        featuredPlansFragment.register()
        reload()
    }

    override fun onPause() {
        featuredPlansFragment.unregister()
        super.onPause()
    }

    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        // FeaturedTemplatesData is shared, since ReadingPlanListFragment observes it too. Its
        // contents are cleared when this host is destroyed.
        FeaturedTemplatesData.clear()
        FeaturedTemplatesData.deleteObserver(this)
        super.onDestroy()
    }

    private fun handleToolbar(rootView: View) {
        rootView.findViewById<View>(R.id.back).setOnClickListener {
            // popBackStack returns false when there is nothing to pop within the graph; the whole
            // activity is then finished instead.
            if (!findNavController().popBackStack()) {
                activity?.finish()
            }
        }

        rootView.findViewById<View>(R.id.menu_icon).setOnClickListener {
            findNavController().navigate(R.id.featured_to_search, Bundle())
        }

        rootView.findViewById<BaseTextView>(R.id.note_title).let {
            it.text = getString(R.string.reading_plans)
        }
    }

    private fun addMyPlansFragment() {
        val navController = findNavController()
        myPlansFragment = MyPlansFragment.newInstance(navController)
        // The child screens live in this fragment's own manager, so they follow this view's
        // lifecycle.
        val fm = childFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(R.id.my_plans_fragment, myPlansFragment).commit()
    }

    private fun addFeaturedPlansFragment() {
        val navController = findNavController()
        // The cast only fixes the declared type; the featured child uses it to call showProgress
        // and hideProgress.
        val progressCallback = this as IShowsProgress
        featuredPlansFragment = FeaturedPlansFragment.newInstance(navController, progressCallback, mSource)
        val fm = childFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_featured_plans, featuredPlansFragment).commit()
    }

    /**
     * Reached through EventBusRP after registration in onCreate; both event types simply trigger
     * another reload.
     */
    fun onEvent(event: ReadingPlansReloadEvent) {
        reload()
    }

    fun onEvent(event: ReadingPlanCompleted) {
        reload()
    }

    private fun reload() {
        FeaturedTemplatesData.reload()
    }

    private fun reloaded() {
        // The guard skips the overlay when the fragment is detached or has no context at
        // notification time.
        if (!isDetached && context != null) {
            mTransparentProgress.visibility = View.GONE
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        reloaded()
    }

    override fun showProgress() {
        if (!isDetached && context != null) {
            // The overlay is looked up again by id on the current view rather than through
            // mTransparentProgress.
            view!!.findViewById<FrameLayout>(R.id.transparent_progress).let {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun hideProgress() {
        if (!isDetached && context != null) {
            view!!.findViewById<FrameLayout>(R.id.transparent_progress).let {
                it.visibility = View.GONE
            }
        }
    }
}
