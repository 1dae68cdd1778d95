/*
 * Fragment footer for recommended items, showing three animated images without a badge. onCreate
 * registers it as SnackbarChoreographer.recommendedBehavior and on the library event bus;
 * onDestroy undoes both. A ScrolledToTop event starts RecommendedUtil.execute with the package
 * name, but only while the footer is not meant to show. A Scrolled event hides it and cycles the
 * choreographer. Both handlers serialize on one lock object, so a check and its update of
 * shouldShow happen together.
 */
package quabevio.melvovio.fragments.library.snackbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.Scrolled
import quabevio.melvovio.fragments.library.events.ScrolledToTop
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.UIUtils

import java.util.concurrent.locks.ReentrantLock

class RecommendedBehavior : Fragment(), SnackbarBehavior {
    /**
     * lateinit and assigned in onCreateView; calling onUp before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageView1: ImageView
    private lateinit var imageView2: ImageView
    private lateinit var imageView3: ImageView
    override var shouldShow = false
    private var mRecommendedImageMargin = 0
    private var shouldAnimate = true
    /**
     * Used as the monitor for both onEvent handlers so they never interleave on shouldShow.
     */
    private val lock = ReentrantLock()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SnackbarChoreographer.recommendedBehavior = this
        EventBusLibrary.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment:
        val view = inflater.inflate(R.layout.nux_fragment_footer_recommended, container, false)
        imageView1 = view.findViewById(R.id.recommended_image1)
        imageView2 = view.findViewById(R.id.recommended_image2)
        imageView3 = view.findViewById(R.id.recommended_image3)
        // An 8dp margin converted to pixels, passed to the one-time image animation.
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
        SnackbarChoreographer.recommendedBehavior = null
        super.onDestroy()
    }

    override fun onUp() {
        if (shouldAnimate) {
            RecommendedUtil.initAnimateRecommendedItems(
                imageView1, imageView2, imageView3,
                mRecommendedImageMargin
            )
            // Cleared so later onUp calls skip the animation.
            shouldAnimate = false
        }
    }

    override fun setVisibility(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun onEvent(event: ScrolledToTop) {
        synchronized(lock) {
            // Only start the load while the snackbar isn't showing.
            if (!shouldShow) {
                RecommendedUtil.execute(activity?.packageName)
            }
        }
    }

    fun onEvent(event: Scrolled) {
        synchronized(lock) {
            // The choreographer is cycled only when the flag actually changes from true to false,
            // not on every scroll.
            if (shouldShow) {
                shouldShow = false
                SnackbarChoreographer.cycle()
            }
        }

    }

}
