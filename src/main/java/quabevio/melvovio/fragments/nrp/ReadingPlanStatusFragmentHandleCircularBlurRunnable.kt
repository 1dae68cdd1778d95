package quabevio.melvovio.fragments.nrp

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import quabevio.melvovio.util.BlurUtils
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Blurs the background behind the circular progress on a background thread, then shows the
 * progress circle and scrolls to the selected day on the main thread.
 */
internal class ReadingPlanStatusFragmentHandleCircularBlurRunnable constructor(
    private val mFragment: ReadingPlanStatusFragment,
    private val mRootView: View
) :
    Runnable {
    override fun run() {
        // Uses the plan's selected day when a plan value exists, and falls back to 0 when there is
        // none.
        var firstSelected = (if (mFragment.viewModel.planLiveData.value != null)
            mFragment.viewModel.planLiveData.value!!.selectedDayIndex
        else
            mFragment.viewModel.planLiveData.value?.nextIncompleteDayIndex)
            ?: 0
        // The background is captured here, before the blur is handed to the IO thread.
        val background =
            BlurUtils.getChildBackground(mRootView as ViewGroup, mFragment.mCircularProgressBackground)
        val activity: FragmentActivity? = mFragment.activity
        // Without an activity, simply display progress and scroll
        if (activity == null) {
            mFragment.showProgressCircle()
            mFragment.mDaysRecylerView.scrollToPosition(firstSelected)
            return
        }
        // Hold the activity weakly while blurring in the background
        val weakReference = WeakReference(activity)
        // The job is not tied to the fragment's lifecycle, so the activity is held only weakly.
        GlobalScope.launch(Dispatchers.IO) {
            val blurredImage =
                BlurUtils.clipToCircle(
                    BlurUtils.getBlurredBitmap5x(weakReference.get(), background)
                )
            // Back on main thread
            launch(Dispatchers.Main) {
                if (!mFragment.isAdded || mFragment.view == null) return@launch
                // If the blur yields nothing, the existing image stays, but the progress still
                // appears.
                if (blurredImage != null) {
                    mFragment.mCircularProgressBackground.setImageBitmap(blurredImage)
                }
                mFragment.showProgressCircle()
                mFragment.mDaysRecylerView.scrollToPosition(firstSelected)
            }
        }
    }

}
