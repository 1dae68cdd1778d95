/*
 * Fragment footer advertising new recommended items with three images and a count badge. onCreate
 * registers it as SnackbarChoreographer.newRecommendedBehavior and subscribes it to the library
 * event bus; onDestroy undoes both. A RecommendedBadgeCount event refreshes the badge text and
 * sets shouldShow only when there are new items and the recommendations preference is on, which
 * defaults to true. A Scrolled event clears shouldShow. Tapping the footer launches StoreFragment
 * with a page argument, and onUp runs the image animation once per fragment instance.
 */
package quabevio.melvovio.fragments.library.snackbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.RecommendedBadgeCount
import quabevio.melvovio.fragments.library.events.Scrolled
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.RecommendedManager
import quabevio.melvovio.util.UIUtils

import com.google.common.eventbus.Subscribe

import unnamed.RecommendedItemsManager

class NewRecommendedBehavior : Fragment(), SnackbarBehavior {
    private var imageView1: ImageView? = null
    private var imageView2: ImageView? = null
    private var imageView3: ImageView? = null
    private var badgeView: TextView? = null

    override var shouldShow: Boolean = false
    private var mRecommendedImageMargin = 0
    /**
     * One-shot flag; cleared after the first onUp so the animation never repeats for this
     * instance.
     */
    private var shouldAnimate = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SnackbarChoreographer.newRecommendedBehavior = this
        EventBusLibrary.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment:
        val view = inflater.inflate(R.layout.nux_fragment_footer_new_recommended, container, false)
        imageView1 = view.findViewById(R.id.recommended_image1)
        imageView2 = view.findViewById(R.id.recommended_image2)
        imageView3 = view.findViewById(R.id.recommended_image3)
        badgeView = view.findViewById(R.id.recommended_badge)
        // An 8dp margin converted to pixels for the current density, passed to the image
        // animation.
        mRecommendedImageMargin = UIUtils.convertDpToPixels(8f).toInt()
        view.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt(
                FragmentTargetContainers.TargetKey,
                R.id.activity_fragment_container
            )
            bundle.putInt("page", 2)
            OTFragmentActivity.launch(activity, StoreFragment::class.java, bundle)
        }
        return view
    }

    override fun onDestroy() {
        EventBusLibrary.getDefault().unregister(this)
        SnackbarChoreographer.newRecommendedBehavior = null
        super.onDestroy()
    }

    override fun onUp() {
        if (shouldAnimate) {
            RecommendedUtil.initAnimateRecommendedItems(
                imageView1, imageView2, imageView3,
                mRecommendedImageMargin
            )
            shouldAnimate = false
        }
    }

    override fun setVisibility(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @Subscribe
    fun onEvent(event: RecommendedBadgeCount) {
        badgeView?.text = RecommendedManager.Instance().badgeNumber.toString()

        // The preference key comes from resources, with the same literal as a fallback when there
        // is no context.
        val show_recommendation_setting_key =
            context?.resources?.getString(R.string.library_show_recommendations_setting)
                ?: "library_show_recommendations_setting"
        val show_recommendations = PreferenceManager.getDefaultSharedPreferences(context!!)
            .getBoolean(show_recommendation_setting_key, true)
        // Example: newItemCount 3 with the setting on gives true; a count of 0 gives false
        // whatever the setting.
        shouldShow = (RecommendedItemsManager.getInstance().newItemCount > 0
                && show_recommendations)
    }

    @Subscribe
    fun onEvent(event: Scrolled) {
        // Only clears the flag; unlike RecommendedBehavior, it does not call
        // SnackbarChoreographer.cycle here.
        if (shouldShow) {
            shouldShow = false
        }
    }

}
