/*
 * Shows a configurable subscription prompt and decides how often such prompts may appear. Callers
 * set the text fields and mainAction before the view is created, since onViewCreated copies them
 * once into the layout. onViewCreated also raises
 * OpeningDialogChoreographer.expiredSubscriptionUp, which every exit path lowers again. onStart
 * sizes the window by screen width. The companion keeps separate last-shown times for expired and
 * expiring prompts in one preferences file and reports whether two weeks have passed.
 */
package quabevio.melvovio.subscriptions

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import quabevio.olivetree.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.updatedfirstrun.util.OpeningDialogChoreographer
import quabevio.melvovio.util.UIUtils

class SubscriptionDialog : DialogFragment() {

    var title = "Your Resources are Ready to Download"
    var contentText = "Begin your Bible study by downloading the subscription titles"
    var promptText = ""
    var actionText = "Download All"
    /**
     * The default opens the subscription management page and does nothing when the fragment has no
     * context.
     */
    var mainAction = Runnable {
        context?.let { SubscriptionUrlUtil.showSubscriptionManagementPage(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_subscription_expiring, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<BaseTextView>(R.id.title_text_view).text = title
        requireView().findViewById<BaseTextView>(R.id.content_text_view).text = contentText
        requireView().findViewById<BaseTextView>(R.id.prompt_text_view).text = promptText
        requireView().findViewById<BaseButton>(R.id.manage_subscription_button).text = actionText
        // The action runs before the flag is lowered and the dialog is dismissed.
        requireView().findViewById<BaseButton>(R.id.manage_subscription_button).setOnClickListener{
            mainAction.run()
            OpeningDialogChoreographer.expiredSubscriptionUp = false
            dismiss()
        }
        requireView().findViewById<BaseButton>(R.id.later_button).setOnClickListener{
            OpeningDialogChoreographer.expiredSubscriptionUp = false
            dismiss()
        }
        // Cleared in onCancel and by the two buttons, which call dismiss() and so do not pass
        // through onCancel.
        OpeningDialogChoreographer.expiredSubscriptionUp = true
    }

    override fun onStart() {
        super.onStart()
        //SET THE LAYOUT SIZE
        val metrics = DisplayMetrics()
        // With no activity, the window keeps its default size.
        val defaultDisplay = activity?.windowManager?.defaultDisplay ?: return
        defaultDisplay.getMetrics(metrics)
        // For a 500dp-wide screen the first test fails and the second passes, giving a 370dp
        // dialog; screens of 400dp or less get 290dp.
        if (metrics.widthPixels> UIUtils.convertDpToPixels(600f)){
            dialog?.window?.setLayout(UIUtils.convertDpToPixels(470f).toInt(),WindowManager.LayoutParams.WRAP_CONTENT)
        }
        else if (metrics.widthPixels> UIUtils.convertDpToPixels(400f)){
            dialog?.window?.setLayout(UIUtils.convertDpToPixels(370f).toInt(),WindowManager.LayoutParams.WRAP_CONTENT)
        }
        else{
            dialog?.window?.setLayout(UIUtils.convertDpToPixels(290f).toInt(),WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCancel(dialog: DialogInterface)
    {
        super.onCancel(dialog)
        OpeningDialogChoreographer.expiredSubscriptionUp = false
    }

    companion object {
        private const val FILE_NAME = "EXPIRED_DIALOG_LAST_SHOWN"
        private const val KEY_EXPIRED_LAST_SHOWN = "KEY_EXPIRED_LAST_SHOWN"
        private const val KEY_EXPIRING_LAST_SHOWN = "KEY_EXPIRING_LAST_SHOWN"
        /**
         * 14 days times 86,400,000 ms is 1,209,600,000, which still fits in an Int.
         */
        private const val MIN_TIME_BETWEEN = 14 * 24 * 60 * 60 * 1000 // two weeks

        fun shouldShowExpired(context: Context): Boolean
        {
            return shouldShow(context, KEY_EXPIRED_LAST_SHOWN)
        }

        fun setExpiredLastShown(context: Context, lastShown: Long) {
            setLastShown(context, KEY_EXPIRED_LAST_SHOWN, lastShown)
        }

        fun shouldShowExpiring(context: Context): Boolean
        {
            return shouldShow(context, KEY_EXPIRING_LAST_SHOWN)
        }

        fun setExpiringLastShown(context: Context, lastShown: Long) {
            setLastShown(context, KEY_EXPIRING_LAST_SHOWN, lastShown)
        }

        private fun shouldShow(context: Context, key: String): Boolean {
            val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            // A key never written reads as 0, so the elapsed time is the whole epoch and the
            // prompt is shown.
            val lastLaunch = prefs.getLong(key, 0L)
            val currentMillis = System.currentTimeMillis()
            // The gap must be strictly greater than two weeks; a stored time later than now gives
            // a negative gap and false.
            return (currentMillis - lastLaunch) > MIN_TIME_BETWEEN
        }

        private fun setLastShown(context: Context, key: String, lastShown: Long) {
            val prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            // apply writes in the background, so later reads in this process see the new time at
            // once, but it may not yet be on disk.
            prefs.edit().putLong(key, lastShown).apply()
        }
    }

}
