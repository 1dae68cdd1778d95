/*
 * Shows a dialog that walks the user through unblocking one DRM-blocked document. The interaction
 * is passed in through the companion's static field before DialogActivity starts. onCreate reads
 * it, and onDestroy clears it unless the activity is only changing configuration. The flow runs in
 * this order: refresh the document's manifest, offer a purchase restore, then wait for a
 * DocumentDownloadFinished core notification for that same document. Each step rewrites the shared
 * status text, action button and progress bar. The status field decides which callbacks act, and
 * callbacks post their view work through mainHandler so it runs on the main looper.
 */
package quabevio.melvovio.dialogs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.cardview.widget.CardView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.RequestReloadEvent
import quabevio.melvovio.store.network.RestorePurchases
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import quabevio.melvovio.util.SupportEmailUtil
import quabevio.melvovio.util.UIUtils

import core.otBook.library.drm.DRMManager
import core.otBook.library.otLibrary

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.DRMInteraction
import unnamed.ComparableObject
import unnamed.LongValue
import unnamed.OTString
import unnamed.ProductDownloadManager
import unnamed.VoidAction

/**
 * Implements OTBridgeableObject so the core can deliver notifications to HandleNotification
 * through the bridge field.
 */
class DRMDialogFragment : OTFragment(), OTBridgeableObject {
    private var interaction: DRMInteraction? = null
    /**
     * Moves to Success, Failure, NeedsRegisterInAppPurchases or PendingRegisterInAppPurchases as
     * the steps below finish; only the pending-restore value lets a download notification through.
     */
    private var status: Status = Status.PendingManifestDownload
    /**
     * Registration in onCreate and unregistration in onDestroy must stay paired so the core stops
     * calling a destroyed fragment.
     */
    private val bridge: OTBridgeObject = OTBridgeObject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets onEvent receive RequestReloadEvent; unregistered in onDestroy.
        EventBusStore.getDefault().register(this)

        // If show was not called first, this is null and onViewCreated falls back to
        // showUnknownError.
        interaction = currentInteraction

        registerForCoreEvents()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.nux_drm_prompt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FrameLayout>(R.id.close).setOnClickListener {
            onBackPressed()
        }

        requireView().findViewById<BaseTextView>(R.id.status_message).text =
            getString(R.string.drm_problem)

        requireView().findViewById<BaseButton>(R.id.action_button).visibility =
            View.GONE

        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

        // Local copy so the null check smart-casts; the property is a mutable var.
        val interactionTmp = interaction

        if (interactionTmp == null) {
            // Without an interaction, display a "Can't recover" message
            showUnknownError()
        } else {
            // Runs here rather than in onCreate because it writes into the inflated view.
            setErrorMessage()

            // The completion is posted through mainHandler, so onManifestDownloadFinished runs on
            // the main looper whatever thread invokes the callback.
            DRMManager.getInstance().refreshManifestFor(
                interactionTmp.getDocumentId(),
                VoidAction { mainHandler.post { onManifestDownloadFinished() } }
            )
        }

        // Must follow inflation because it edits the card view's layout params.
        resizeDialog()
    }

    override
    fun onDestroy() {
        EventBusStore.getDefault().unregister(this)
        unregisterForCoreEvents()

        // During rotation the static interaction is kept so the recreated fragment picks it up in
        // onCreate; otherwise it is cleared so a later dialog cannot reuse it.
        if (activity?.isChangingConfigurations != true) currentInteraction = null

        super.onDestroy()
    }

    /**
     * Refreshes every manifest, then re-enqueues the blocked document on the IO dispatcher.
     * interaction is read when the callback runs, so a null interaction at that moment skips the
     * enqueue.
     */
    fun onEvent(event: RequestReloadEvent) {
        // Refresh all drm_manifest files
        DRMManager.getInstance().refreshManifest(
            VoidAction {
                GlobalScope.launch(Dispatchers.IO) {
                    val i = interaction

                    // Trigger a product refresh for the blocked document
                    if (i != null) ProductDownloadManager.advanceQueue().enqueueProduct(i.getDocumentId(), true, true)
                }
            }
        )
    }

    /**
     * Reached from HandleNotification once the blocked document finishes downloading after a
     * restore.
     */
    private fun onDRMProductDownloaded() {
        // Refresh the account
        otLibrary.getInstance().refreshAccount(false)

        onInAppPurchasesRegistered()
    }

    /**
     * Acts only while a restore is pending and the fragment still has a context, so late
     * notifications after success, failure or detach do nothing.
     */
    private fun onInAppPurchasesRegistered() {
        val interactionTmp = interaction
        if (status == Status.PendingRegisterInAppPurchases &&
                !isDetached() &&
                context != null &&
                interactionTmp != null) {
            // The interaction is marked dirty and refreshed before the posted isBlocked check, so
            // that check sees the state after the download.
            interactionTmp.markDirty()
            interactionTmp.refreshState()

            mainHandler.post {
                if (!DRMManager.getInstance().isBlocked(interactionTmp.getDocumentId())) {
                    requireView().findViewById<BaseTextView>(R.id.status_message).text =
                        getString(R.string.drm_problem_resolved)

                    requireView().findViewById<BaseButton>(R.id.action_button).text =
                        getString(R.string.close)
                    requireView().findViewById<BaseButton>(R.id.action_button).setOnClickListener {
                        onBackPressed()
                    }

                    status = Status.Success
                } else {
                    // We're still DRM blocked
                    val document = otLibrary.getInstance().getDocumentCached(interactionTmp.getDocumentId())
                    // Uses the title-formatted message when the document is cached, otherwise the
                    // generic no-title string.
                    val statusStr = if (document != null)
                    {
                        OTString.formatted(
                            getString(R.string.drm_restore_unable),
                            document.GetTitle()
                        )
                    }
                    else
                    {
                        getString(R.string.drm_restore_unable_no_title)
                    }

                    requireView().findViewById<BaseTextView>(R.id.status_message).text =
                        statusStr
                    requireView().findViewById<BaseButton>(R.id.action_button).text =
                        getString(R.string.drm_contact_support)
                    requireView().findViewById<BaseButton>(R.id.action_button).setOnClickListener {
                        // Have to launch a send email
                        GlobalScope.launch(Dispatchers.Main) {
                            sendSupportEmail()
                        }
                    }

                    status = Status.Failure
                }

                // Both outcomes end the same way, showing the action button and hiding the
                // spinner.
                requireView().findViewById<BaseButton>(R.id.action_button).visibility =
                    View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        }
    }

    /**
     * Returns early when there is no activity. The loading dialog covers the message build and is
     * cancelled before the chooser opens. If no app resolves the chooser, nothing is launched and
     * the dialog stays open; otherwise the dialog is popped after launch.
     */
    suspend fun sendSupportEmail() {
        val context = activity ?: return
        val progress = SupportEmailUtil.createLoadingDialog(
            context
        )

        progress.show()
        // Three newline-only entries are passed as the subject parts to the message builder.
        val supportSubject: Array<String> = arrayOf(
            "\n",
            "\n",
            "\n"
        )

        val supportIntent = SupportEmailUtil.startBuildMessageTask(
            context,
            supportSubject,
            true)

        progress.cancel()

        val email = Intent.createChooser(
            supportIntent,
            "Request Help…"
        )

        if (email.resolveActivity(context.packageManager) != null) {
            startActivity(email)
            onBackPressed()
        }
    }

    /**
     * Leaves error_message at its layout text when the document is not cached.
     */
    private fun setErrorMessage() {
        val interactionTmp = interaction ?: return

        val docId = interactionTmp.getDocumentId()
        val document = otLibrary.getInstance().getDocumentCached(docId)

        if (document != null) {
            val errorMsg = OTString.formatted(
                getString(R.string.drm_error_registering_to_account),
                document.GetTitle()
            ).toString2()

            requireView().findViewById<BaseTextView>(R.id.error_message).text = errorMsg
        }
    }

    /**
     * Shared by the manifest callback and the restore path to move view updates onto the main
     * thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Not blocked means the fresh manifest already grants access, so it posts the interaction's
     * notification and offers Close. Still blocked means it offers a purchase restore and moves to
     * NeedsRegisterInAppPurchases.
     */
    fun onManifestDownloadFinished() {
        val interactionTmp = interaction
        if (!isDetached() &&
            context != null &&
            interactionTmp != null) {
            if (!DRMManager.getInstance().isBlocked(interactionTmp.getDocumentId())) {
                interactionTmp.postNotification()

                requireView().findViewById<BaseTextView>(R.id.status_message).text =
                    getString(R.string.drm_problem_resolved)

                requireView().findViewById<BaseButton>(R.id.action_button).text =
                    getString(R.string.close)
                requireView().findViewById<BaseButton>(R.id.action_button).setOnClickListener {
                    onBackPressed()
                }

                status = Status.Success
            } else {
                requireView().findViewById<BaseTextView>(R.id.status_message).text =
                    getString(R.string.drm_restore)
                requireView().findViewById<BaseButton>(R.id.action_button).text =
                    getString(R.string.store_restore_purchases)
                requireView().findViewById<BaseButton>(R.id.action_button).setOnClickListener {
                    registerInAppPurchases()
                }

                status = Status.NeedsRegisterInAppPurchases
            }

            requireView().findViewById<BaseButton>(R.id.action_button).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        }
    }

    /**
     * Does nothing without an activity. Setting status to PendingRegisterInAppPurchases before
     * restore() is what lets the later DocumentDownloadFinished notification be accepted.
     */
    private fun registerInAppPurchases() {
        val fa = activity ?: return

        if (!isDetached() && context != null) {
            status = Status.PendingRegisterInAppPurchases

            // Hides the button and shows the spinner until onInAppPurchasesRegistered writes the
            // outcome.
            requireView().findViewById<BaseButton>(R.id.action_button).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE

            Toast.makeText(fa, "Attempting to restore purchases", Toast.LENGTH_SHORT).show()
            // Passes the activity as a WeakReference, so RestorePurchases does not keep it
            // reachable.
            val restorePurchases = RestorePurchases(
                WeakReference(fa)
            )
            restorePurchases.restore()
        }
    }

    /**
     * Each switch threshold is 10dp or 50dp above its ideal size. Example: if 460dp converts to
     * 920px and 450dp to 900px, a 1080px-wide screen exceeds 920 and the card becomes 900px wide,
     * while a 900px-wide screen keeps its layout width. With no activity the metrics stay zero and
     * nothing changes.
     */
    private fun resizeDialog() {
        val metrics = DisplayMetrics()
        val display = activity?.windowManager?.defaultDisplay
        display?.getMetrics(metrics)
        val widthInPx: Int = metrics.widthPixels
        val heightInPx: Int = metrics.heightPixels
        val idealWidth: Float = UIUtils.convertDpToPixels(450f)
        val switchWidth: Float = UIUtils.convertDpToPixels(460f)
        val idealHeight: Float = UIUtils.convertDpToPixels(750f)
        val switchHeight: Float = UIUtils.convertDpToPixels(800f)
        // Width and height are checked separately, so a wide but short screen gets only the fixed
        // width.
        if (widthInPx > switchWidth) {
            val layoutParams: ViewGroup.LayoutParams =
                requireView().findViewById<CardView>(R.id.card_view).layoutParams
            layoutParams.width = idealWidth.toInt()
            requireView().findViewById<CardView>(R.id.card_view).layoutParams = layoutParams
        }
        if (heightInPx > switchHeight) {
            val layoutParams: ViewGroup.LayoutParams =
                requireView().findViewById<CardView>(R.id.card_view).layoutParams
            layoutParams.height = idealHeight.toInt()
            requireView().findViewById<CardView>(R.id.card_view).layoutParams = layoutParams
        }
    }

    /**
     * Used only when no interaction was handed over, so there is no document to refresh. The only
     * action offered is a support email, and status ends at Failure.
     */
    private fun showUnknownError() {
        requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        requireView().findViewById<BaseTextView>(R.id.error_message).text =
            getString(R.string.unknown_error)
        requireView().findViewById<BaseTextView>(R.id.status_message).text =
            getString(R.string.drm_restore_unable_no_title)
        requireView().findViewById<BaseButton>(R.id.action_button).visibility = View.VISIBLE
        requireView().findViewById<BaseButton>(R.id.action_button).text =
            getString(R.string.drm_contact_support)
        requireView().findViewById<BaseButton>(R.id.action_button).setOnClickListener {
            GlobalScope.launch(Dispatchers.Main) {
                sendSupportEmail()
            }
        }

        status = Status.Failure
    }

    override
    /**
     * Intentionally empty; the dialog holds no state to reset.
     */
    fun reset() {
    }

    override
    fun getCoreBridge(): OTBridgeObject {
        return bridge
    }

    override
    /**
     * Ignores every notification except DocumentDownloadFinished whose LongValue matches the
     * interaction's document id, and only while a restore is pending.
     */
    fun HandleNotification(sender: ComparableObject?, notificationName: String?, value: ComparableObject?) {
        if ("DocumentDownloadFinished" == notificationName) {
            if (status == Status.PendingRegisterInAppPurchases && value is LongValue) {
                val interactionTmp = interaction
                val documentID: Long = value.getValue()

                if (interactionTmp != null && interactionTmp.getDocumentId() == documentID) {
                    onDRMProductDownloaded()
                }
            }
        }
    }

    private fun registerForCoreEvents() {
        bridge.RegisterForNotification("DocumentDownloadFinished")
    }

    private fun unregisterForCoreEvents() {
        bridge.UnregisterForNotification("DocumentDownloadFinished")
    }

    override
    fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override
    /**
     * Pops this fragment off its container; with no container, nothing happens.
     */
    fun onBackPressed() {
        val container = getContainer()
        if (container != null) {
            container.pop()
        }
    }

    companion object {
        // Interaction handed to the fragment before its activity launches
        var currentInteraction: DRMInteraction? = null

        /**
         * The static field is written before launch because DialogActivity creates the fragment
         * later, and onCreate reads it then. A second call before that creation overwrites the
         * first interaction.
         */
        fun show(activity: Activity, interaction: DRMInteraction) {
            currentInteraction = interaction
            val args = Bundle()
            // Tells the launched activity to host the fragment in R.id.dialog_fragment_container.
            args.putInt(
                FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            DialogActivity.launch(activity as Context, DRMDialogFragment::class.java, args)
        }
    }
}
