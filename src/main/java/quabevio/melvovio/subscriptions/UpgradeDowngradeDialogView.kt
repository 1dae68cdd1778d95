/*
 * Shows a two-step dialog body for switching a subscription's billing plan: first a radio list of
 * three price and duration options, then a confirmation text naming the chosen option and the date
 * the new billing starts. The host calls provide(), which fills the radios from the flavor whose
 * subscriptionId matches and pre-checks the current plan. The first OK press, once an option is
 * checked, fades from the radios to the confirmation text. A press after the fade starts the
 * billing flow through the callback's activity. Missing data shows an error message instead and
 * disables OK.
 */
package quabevio.melvovio.subscriptions

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.util.subscriptions.BillingId
import quabevio.melvovio.util.subscriptions.FeedFlavors
import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.OTString

class UpgradeDowngradeDialogView : FrameLayout {

    /**
     * The state becomes Confirmation only when the fade ends, not when OK is first pressed.
     */
    enum class State {
        Radio,
        Confirmation
    }

    internal var callback: DialogCallback? = null
    internal var state = State.Radio
    /**
     * -1 means not provided, and provide() treats it as an error.
     */
    var subscriptionId: Long = -1L
    /**
     * Indices 0 to 2 map to radio1 to radio3 wherever this list is read, so the matching flavor
     * must supply at least three entries.
     */
    var billingIds: List<BillingId> = emptyList()

    private val priceRadioGroup: RadioGroup
    private val cancelButton: TextView
    private val okButton: TextView
    private val contentTextView: TextView
    private val radio1: RadioButton
    private val radio2: RadioButton
    private val radio3: RadioButton

    /**
     * If activity() returns null, the purchase is skipped and the dialog stays open.
     */
    interface DialogCallback {
        fun activity(): Activity?
        fun dismiss()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Inflates without attaching to this view, then adds the inflated view manually at the end of
     * the block.
     */
    init {
        val inflater = LayoutInflater.from(context!!)
        val v = inflater.inflate(R.layout.dialog_upgrade_downgrade_view, this, false)
        cancelButton = v.findViewById(R.id.cancel_button)
        okButton = v.findViewById(R.id.ok_button)
        contentTextView = v.findViewById<TextView>(R.id.content_text_view)
        priceRadioGroup = v.findViewById<RadioGroup>(R.id.price_radio_group)
        radio1 = v.findViewById<RadioButton>(R.id.radio1)
        radio2 = v.findViewById<RadioButton>(R.id.radio2)
        radio3 = v.findViewById<RadioButton>(R.id.radio3)

        cancelButton.setOnClickListener {
            callback?.dismiss()
        }
        // In Radio, OK does nothing until an option is checked. In Confirmation, it starts the
        // purchase.
        okButton.setOnClickListener {
            if (state == State.Radio) {
                if (priceRadioGroup.checkedRadioButtonId != -1) {
                    moveToConfirmation()
                }
            } else if (state == State.Confirmation) {
                initiatePurchase()
            }
        }

        addView(v)
    }

    /**
     * The callback and id are stored before validation, so Cancel can still dismiss the dialog
     * after an error.
     */
    fun provide(dialogCallback: DialogCallback, dialogSubscriptionId: Long, billingId: Long) {
        this.callback = dialogCallback
        this.subscriptionId = dialogSubscriptionId

        if (dialogSubscriptionId == -1L || billingId == -1L) {
            unknownError()
            return
        }

        loadPrices(dialogSubscriptionId, billingId)
    }

    /**
     * If selectedBillingId equals billingIds[1].id, radio2 is checked. If no entry matches, no
     * radio is checked and OK does nothing until the user picks one.
     */
    private fun loadPrices(subscriptionId: Long, selectedBillingId: Long) {
        for (flavor in FeedFlavors.all) {
            if (subscriptionId == flavor.subscriptionId) {
                billingIds = flavor.billingIds
                break
            }
        }

        radio1.text = getDurationLabel(billingIds[0])
        if (billingIds[0].id == selectedBillingId) {
            priceRadioGroup.check(radio1.id)
        }

        radio2.text = getDurationLabel(billingIds[1])
        if (billingIds[1].id == selectedBillingId) {
            priceRadioGroup.check(radio2.id)
        }

        radio3.text = getDurationLabel(billingIds[2])
        if (billingIds[2].id == selectedBillingId) {
            priceRadioGroup.check(radio3.id)
        }
    }

    /**
     * Produces "<price> / <duration title>" from the entry's price and its localized duration
     * string.
     */
    private fun getDurationLabel(billingId: BillingId): String {
        val duration = context.getString(billingId.duration.titleRes)
        return "${billingId.price} / $duration"
    }

    internal fun moveToConfirmation() {
        val durationLabel = when (priceRadioGroup.checkedRadioButtonId) {
            radio1.id -> {
                getDurationLabel(billingIds[0])
            }
            radio2.id -> {
                getDurationLabel(billingIds[1])
            }
            radio3.id -> {
                getDurationLabel(billingIds[2])
            }
            else -> {
                ""
            }
        }

        // The label is empty when no radio is checked.
        if (durationLabel.isEmpty()) {
            unknownError()
            return
        }

        // The OK label changes at once, but the state changes only when the animation ends.
        okButton.text = context.getString(R.string.settings_continue)
        formatContentText(durationLabel)
        animateToConfirmation()
    }

    /**
     * Over 300 ms, the radio group fades out as the content text fades in. At progress 0.5, both
     * are at half opacity.
     */
    private fun animateToConfirmation() {
        val anim = ValueAnimator.ofFloat(0f, 1f)
        anim.duration = 300

        anim.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float

            priceRadioGroup.alpha = 1f - progress
            contentTextView.alpha = progress
        }

        anim.addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {
                contentTextView.visibility = View.VISIBLE
            }
            override fun onAnimationEnd(animation: Animator?) {
                priceRadioGroup.isEnabled = false
                state = State.Confirmation
            }
        })

        anim.start()
    }

    private fun formatContentText(durationLabel: String) {
        val startDate = getNewBillingStartDateAsString()
        // The error state is shown here, yet the caller still runs the fade, which ends in
        // Confirmation with OK disabled.
        if (startDate == null) {
            unknownError()
        } else {
            val content = OTString.formatted(
                context.getString(R.string.subscriptions_new_pricing_verbiage),
                durationLabel,
                startDate
            )
            contentTextView.text = content.toString2()
        }
    }

    /**
     * Looks up the library subscription with this view's subscriptionId. Returns null when none
     * matches or its expiry is null.
     */
    private fun getNewBillingStartDateAsString(): String? {
        val library = otLibrary.getInstance()
        val subscriptionList = library.getSubscriptions()
        for (subscription in subscriptionList) {
            if (subscription.GetSubscriptionId() == subscriptionId) {
                subscription.GetExpires().ensureValid()
                val expires = subscription.GetExpires()
                if (expires != null) {
                    // The expiry is in seconds; multiplying by 1000 gives the milliseconds that
                    // Date expects. The date is formatted as "MMM d, yyyy" in the default locale.
                    val startDate = Date(expires.getSeconds().toLong() * 1000)
                    return SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(startDate)
                }
                break
            }
        }
        return null
    }

    /**
     * Hides the options, shows the message, and disables OK. Cancel still dismisses the dialog
     * through the callback.
     */
    private fun unknownError() {
        priceRadioGroup.visibility = View.INVISIBLE
        contentTextView.visibility = View.VISIBLE
        contentTextView.text = context.getString(R.string.unknown_error)
        okButton.isEnabled = false
    }

    internal fun initiatePurchase() {
        // The purchase source is logged before the selection is resolved, so it is recorded even
        // when the method returns early.
        otSessionStatus.Instance()
            .LogStateForKeyAsString("subscription_buy_source", "upgrade_downgrade_dialog");

        val selectedBillingId = when (priceRadioGroup.checkedRadioButtonId) {
            radio1.id -> {
                billingIds[0].id
            }
            radio2.id -> {
                billingIds[1].id
            }
            radio3.id -> {
                billingIds[2].id
            }
            else -> {
                -1L
            }
        }

        if (selectedBillingId == -1L) {
            return
        }

        val activity = callback?.activity()
        if (activity != null) {
            // The product id is "subscription." followed by the billing id, so billing id 42 gives
            // "subscription.42". The dialog is dismissed only after the launch call.
            GooglePlayBillingManager.launchBillingFlow(activity, "subscription.$selectedBillingId")
            callback?.dismiss()
        }
    }
}
