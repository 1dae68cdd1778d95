package quabevio.melvovio.subscriptions

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

/**
 * Shows an UpgradeDowngradeDialogView for the subscription and billing ids given in the arguments
 * (KEY_SUBSCRIPTION_ID, KEY_BILLING_ID; -1 when missing, which makes the view show its error).
 */
class UpgradeDowngradeDialog : DialogFragment(), UpgradeDowngradeDialogView.DialogCallback {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = UpgradeDowngradeDialogView(inflater.context)
        view.provide(
            this,
            arguments?.getLong(KEY_SUBSCRIPTION_ID, -1L) ?: -1L,
            arguments?.getLong(KEY_BILLING_ID, -1L) ?: -1L
        )
        return view
    }

    override fun activity(): Activity? = activity
}
