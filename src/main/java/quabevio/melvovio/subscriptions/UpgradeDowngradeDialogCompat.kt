/*
 * Builds the same UpgradeDowngradeDialogView as UpgradeDowngradeDialog, but on the platform
 * DialogFragment, acting as the view's callback and passing it the subscription and billing ids
 * from the arguments.
 */
package quabevio.melvovio.subscriptions

import android.app.Activity
import android.app.DialogFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * UpgradeDowngradeDialog for screens built on the platform Fragment (android.app), shown through
 * the platform FragmentManager.
 */
@Suppress("DEPRECATION")
class UpgradeDowngradeDialogCompat : DialogFragment(), UpgradeDowngradeDialogView.DialogCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = UpgradeDowngradeDialogView(inflater.context)
        // A missing key and a null arguments bundle both give -1L.
        view.provide(
            this,
            arguments?.getLong(KEY_SUBSCRIPTION_ID, -1L) ?: -1L,
            arguments?.getLong(KEY_BILLING_ID, -1L) ?: -1L
        )
        return view
    }

    /**
     * The view gets the hosting activity, which is null while the fragment is not attached.
     */
    override fun activity(): Activity? = activity
}
