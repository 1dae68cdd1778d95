/*
 * Reacts to the first layout of the library view. It removes itself, and narrows the footer to
 * 550dp when the root view is wider than 600dp. If a post-purchase event is pending, it shows the
 * downloaded-purchase dialog half a second later.
 */
package quabevio.melvovio.fragments.library

import android.os.Handler
import android.view.View
import androidx.fragment.app.FragmentActivity
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.UIUtils

class LayoutChangeListener(private val fragment: LibraryFragment, private val activity: FragmentActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing itself first makes these checks run on the first layout pass only, not on every
        // later resize.
        v?.removeOnLayoutChangeListener(this)

        val widthCap = UIUtils.convertDpToPixels(600.0f).toInt()
        if (fragment.mRootView.getMeasuredWidth() > widthCap) {
            val footerWidth = UIUtils.convertDpToPixels(550.0f).toInt()
            val lp = fragment.mFooter.getLayoutParams()
            lp.width = footerWidth
            fragment.mFooter.setLayoutParams(lp)
        }

        if (LibraryFragment.getPostPurchaseEvent() != null) {
            // The event is read into a local, so the delayed dialog uses the value present now
            // even if the stored event changes within the 500 ms.
            val copy = LibraryFragment.getPostPurchaseEvent()
            Handler().postDelayed(Runnable {
                val productName =
                    (copy ?: throw NullPointerException()).subscription.title.toString2()
                val downloadProductIds =
                    copy.productsToDownload
                SubscriptionUtil.showDownloadPurchasedDialog(
                    this.activity,
                    productName,
                    downloadProductIds
                )
            }, 500L)
        }
    }
}
