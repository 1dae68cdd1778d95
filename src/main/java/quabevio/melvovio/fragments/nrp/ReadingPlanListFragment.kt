/*
 * Shows a list built from FeaturedTemplatesData once it reloads. With a non-empty TEMPLATE_TITLE
 * argument, it lists the templates of the root element whose title matches, ignoring case. With an
 * empty title, it lists the plans of the first root element. The fragment observes the shared data
 * from onCreate to onDestroy and starts a reload in onCreateView. Each update() builds a fresh
 * adapter. Adapter callbacks navigate within the reading-plans graph to details or goal setting
 * and pass ids in Bundles.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.nrp.adapters.MyPlansAdapter
import quabevio.melvovio.fragments.nrp.adapters.MyTemplatesAdapter
import quabevio.melvovio.fragments.nrp.data.CurrentPlan
import quabevio.melvovio.fragments.nrp.data.CurrentTemplate
import quabevio.melvovio.fragments.nrp.data.Element
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import core.otBook.library.otLibrary
import unnamed.ReadingPlan
import unnamed.ReadingTemplateInfo
import unnamed.ReadingTemplateRecord
import unnamed.LibraryDocument
import java.util.Observable
import java.util.Observer

/*
 * Fragment showing all plans for a template
 */
class ReadingPlanListFragment : Fragment(), MyPlansAdapter.Callback, MyTemplatesAdapter.Callback, Observer {
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Holds whichever adapter the last reload built; it is replaced, not reused, on each
     * notification.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private lateinit var mTitleView: TextView
    private lateinit var mSpinner: ProgressBar
    private lateinit var mTemplateTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // args!! requires the fragment to be created with arguments. A missing key gives "", which
        // selects the all-plans branch when data exists.
        mTemplateTitle = args!!.getString("TEMPLATE_TITLE", "")
        // Registered before onCreateView starts the reload, so the first notification reaches
        // reloaded().
        FeaturedTemplatesData.addObserver(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.readingplans_list_fragment, container, false)

        mRecyclerView = rootView.findViewById<View>(R.id.recycler_view) as RecyclerView
        mTitleView = rootView.findViewById<View>(R.id.text_view) as TextView
        mSpinner = rootView.findViewById<View>(R.id.spinner) as ProgressBar

        mRecyclerView.layoutManager = LinearLayoutManager(context)
        setupToolbar(rootView)
        // Results arrive through update(); the spinner stays visible until then.
        FeaturedTemplatesData.reload()
        return rootView
    }

    override fun onDestroy() {
        FeaturedTemplatesData.deleteObserver(this)
        super.onDestroy()
    }

    private fun setupToolbar(rootView: View) {
        // Without a context the toolbar is left unwired.
        val context = context ?: return

        rootView.findViewById<View>(R.id.back).setOnClickListener { view: View? -> findNavController().popBackStack() }
        val typedValue = TypedValue()
        // Resolves the theme's otBackIcon attribute to a drawable resource, so the back arrow
        // follows the active theme.
        context.theme.resolveAttribute(R.attr.otBackIcon, typedValue, true)
        val iconId = typedValue.resourceId
        (rootView.findViewById<View>(R.id.back).findViewById<View>(R.id.back_icon) as ImageView).setImageResource(iconId)
        rootView.findViewById<View>(R.id.menu_icon).setOnClickListener { view: View? -> findNavController().navigate(R.id.list_to_search, Bundle()) }
        val title = rootView.findViewById<BaseTextView>(R.id.note_title)
        title.text = getString(R.string.reading_plans)

        // Title styling depends on the host: a full activity gets a 16sp SourceSansPro title,
        // while a popup only loses its toolbar shadow.
        if (activity is OTFragmentActivity) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) // fontsize = 16
            title.setFamilyAndStyle("SourceSansPro", "regular")
        } else if (activity is OTFragmentPopup) {
            (activity as OTFragmentPopup).hideToolbarShadow()
        }
    }

    private fun reloaded() {
        val data = FeaturedTemplatesData.rootElements
        // For example, title "Gospels" takes the first branch whatever the data holds. Title ""
        // with three roots takes the else branch and uses only data[0]. Title "" with null or
        // empty data also takes the first branch, where the loop runs over an empty list and
        // nothing is shown.
        if (!mTemplateTitle.equals("", ignoreCase = true) || data == null || data.size <= 0) {
            // Display the templates of the root whose title matches.
            for (root in data.orEmpty()) {
                val title = root.title
                // Only the first root whose title matches is used, because of the break below.
                if (title != null && title.equals(mTemplateTitle, ignoreCase = true)) {
                    mTitleView.text = title
                    val elems = root.elements
                    val templates: MutableList<CurrentTemplate> = ArrayList()
                    for (elem in elems) {
                        // Elements with no template record are skipped.
                        val template: ReadingTemplateInfo? = ReadingTemplateRecord.findById(elem.id)
                        if (template != null) {
                            val coverUrl = elem.getImageURL(4097)
                            // Every element that has a template must yield an image URL, because
                            // the !! throws on null.
                            templates.add(CurrentTemplate(template, coverUrl!!))
                        }
                    }
                    mAdapter = MyTemplatesAdapter(this)
                    mRecyclerView.adapter = mAdapter
                    (mAdapter as MyTemplatesAdapter).swapList(templates)
                    break
                }
            }
        } else {
            // Display all plans
            var `val`: List<Element>
            // Only the first root's elements are listed; any other roots are ignored.
            val value = data[0]
            `val` = value.elements
            val plans: MutableList<CurrentPlan> = ArrayList(`val`.size)
            for (i in `val`.indices) {
                val e = `val`[i]
                val plan: ReadingPlan? = ReadingPlan.getPlanById(e.id)
                if (plan != null) {
                    val docId = plan.preferredProductId
                    val ourLibrary: otLibrary = otLibrary.getInstance()
                    val doc: LibraryDocument? = ourLibrary.getDocumentCached(docId)
                    // True only when the preferred product is found in the library cache and its
                    // documentType is 2.
                    val isEvaluation = (doc != null
                            && doc.documentType == 2)
                    val imageURL = e.getImageURL(4097)
                    val title = e.title
                    // Only the plan, image URL, title and evaluation flag come from data; the
                    // remaining arguments are fixed at null, 0 or "".
                    val curPlan = CurrentPlan(plan, imageURL, null, 0, 0, title, "", 0, isEvaluation)
                    if (curPlan.plan != null) {
                        plans.add(curPlan)
                    }
                }
            }
            mAdapter = MyPlansAdapter(this)
            (mAdapter as MyPlansAdapter).setListType(1)
            mRecyclerView.adapter = mAdapter
            (mAdapter as MyPlansAdapter).swapList(plans)
        }
        // Reached on every path, including when no root matched, so the spinner never stays after
        // a notification.
        mSpinner.visibility = View.GONE
    }

    /* Callback from MyPlansAdapter for selecting a particular reading plan.
        Logs the selection and opens the details of the plan's template.
      */
    override fun onViewScheduleClicked(item: CurrentPlan?) {
        if (item == null) {
            return
        }
        val eventInfo = HashMap<String, String>()
        // The selection is logged with the template id as a string. Details then opens with the
        // same "featured_template_list" source tag that templateClicked uses.
        val templateId = item.plan.readingTemplateId
        eventInfo["templateId"] = java.lang.Long.toString(templateId)
        FlurryDelegate.logEvent("Daily Reading - Selected Reading Plan", eventInfo)
        val args = Bundle()
        args.putLong("TEMPLATE_ID", item.plan.readingTemplateId)
        args.putString("Title", item.title)
        args.putString("source", "featured_template_list")

        val navController = findNavController()
        navController.navigate(R.id.list_to_details, args)
    }

    /**
     * Intentionally empty; this list offers no continue-reading action.
     */
    override fun onContinueReadingClicked(item: CurrentPlan?) {}
    override fun onCreateGoal(currPlan: CurrentPlan?) {
        if (currPlan == null) {
            return
        }
        val args = Bundle()
        args.putLong("PLAN_ID", currPlan.plan.GetObjectId())
        args.putLong("TEMPLATE_ID", currPlan.plan.readingTemplateId)
        args.putString("IMAGE_URL", currPlan.coverUrl)
        // NEW_PLAN is false here, whereas the preferred-translations creation flow passes true.
        args.putBoolean("NEW_PLAN", false)
        val navController = findNavController()
        navController.navigate(R.id.list_to_set_goal, args)
    }

    override fun templateClicked(current: ReadingTemplateInfo) {
        val args = Bundle()
        args.putLong("TEMPLATE_ID", current.id)
        // The title shown on details comes from the template's sqlName text.
        args.putString("Title", current.sqlName.text)
        args.putString("source", "featured_template_list")
        val navController = findNavController()
        navController.navigate(R.id.list_to_details, args)
    }

    override fun update(o: Observable?, arg: Any?) {
        // Every notification rebuilds the list from scratch, whichever branch applies.
        reloaded()
    }
}
