/*
 * Lets the user turn the daily verse notification on or off, pick the time it fires and choose one
 * of four translations. The on/off flag (bool setting 1352) and the translation id (setting 1353)
 * go to SettingsManager. The time goes to the default SharedPreferences under KEY_HOUR and
 * KEY_MINUTE. onCreateView binds the views and restores each choice before it attaches the switch
 * listener. After that, turning the switch on schedules the alarm, turning it off cancels it, and
 * a new time cancels and then reschedules it, always reading the time back from preferences.
 */
package quabevio.melvovio.fragments.vvotd

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.TimePickerDialog
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceManager

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.events.VOTDTranslationChangedEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import unnamed.SettingsManager

class VOTDSettingsFragment : OTFragment(), View.OnClickListener {

    /**
     * Preference keys for the delivery time. Every reader in this class falls back to hour 10,
     * minute 0 when a key is absent.
     */
    companion object {
        const val KEY_HOUR = "VOTD_SETTINGS_KEY_HOUR"
        const val KEY_MINUTE = "VOTD_SETTINGS_KEY_MINUTE"
    }

    private lateinit var mDisplayVOTD: SwitchCompat
    private lateinit var mDisplayTime: BaseTextView
    /**
     * The row that holds the time. Its height is 0 while the feature is off and 57dp while it is
     * on, set by initEnabled and animateDisplayTime.
     */
    private lateinit var mDeliveryTime: View
    private lateinit var mTimeLabel: View

    // Translation checks
    private lateinit var mNIV: View
    private lateinit var mNKJV: View
    private lateinit var mNVI: View
    private lateinit var mKJV: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_votd_settings, container, false)
        mRootView = view

        mTimeLabel = view.findViewById(R.id.time_label)
        mDeliveryTime = view.findViewById(R.id.delivery_time)
        mDisplayVOTD = view.findViewById(R.id.display_switch)
        mDisplayTime = view.findViewById(R.id.text_time)

        view.findViewById<View>(R.id.translation_niv).setOnClickListener(this)
        view.findViewById<View>(R.id.translation_nkjv).setOnClickListener(this)
        view.findViewById<View>(R.id.translation_nvi).setOnClickListener(this)
        view.findViewById<View>(R.id.translation_kjv).setOnClickListener(this)

        mNIV = view.findViewById(R.id.check_niv)
        mNKJV = view.findViewById(R.id.check_nkjv)
        mNVI = view.findViewById(R.id.check_nvi)
        mKJV = view.findViewById(R.id.check_kjv)

        setupToolbar(inflater)

        // The picker opens only while bool setting 1352 is true. It starts at the stored time,
        // defaulting to 10:00, and the final false argument selects the 12-hour clock.
        mDeliveryTime.setOnClickListener {
            if (SettingsManager.getInstance().getBoolOrDefault(1352, false)) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
                val initialHour = prefs.getInt(KEY_HOUR, 10)
                val initialMinute = prefs.getInt(KEY_MINUTE, 0)

                val timePickerDialog = TimePickerDialog(context, { _, hour, minute ->
                    saveNotificationTime(hour, minute)
                }, initialHour, initialMinute, false)
                timePickerDialog.show()
            }
        }

        // These run before the switch listener is attached. initEnabled sets isChecked, and with a
        // listener already in place that would animate the row and reschedule the alarm on every
        // open.
        initTranslation()
        initEnabled()
        initDisplayTime()

        // Stores the new flag, animates the time row open or closed, and then schedules or cancels
        // the alarm to match.
        mDisplayVOTD.setOnCheckedChangeListener { _, isChecked ->
            SettingsManager.getInstance().setBool(1352, isChecked)
            animateDisplayTime(isChecked)
            if (isChecked) {
                scheduleAlarm()
            } else {
                cancelAlarm()
            }
        }

        // Consume clicks so they don't reach views underneath
        mRootView?.setOnClickListener { }

        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(mRootView?.let { it })
        return wrapper
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        // A layout already set in mToolbarID is kept. Only 0 falls back to the generic toolbar.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarView?.let {
            it.findViewById<View>(R.id.back).setOnClickListener { _ -> onBackPressed() }
            val title = it.findViewById<BaseTextView>(R.id.note_title)
            title.setText(R.string.verse_of_the_day)
            // Inside an activity or the burger menu, the title is set to 16sp in the regular
            // weight.
            if (inActivity() || inBurgerMenu()) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                title.setFamilyAndStyle("SourceSansPro", "regular")
            }
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    // Translation product ids: NIV 17562, NKJV 16633, NVI 16725, KJV 16615
    override fun onClick(v: View) {
        // Clicks on any other view match no branch and do nothing. Each branch first hides all
        // four checks through handleTranslationClick, then shows its own, so only one check stays
        // visible.
        when (v.id) {
            R.id.translation_niv -> {
                handleTranslationClick(17562L)
                mNIV.visibility = View.VISIBLE
            }
            R.id.translation_nkjv -> {
                handleTranslationClick(16633L)
                mNKJV.visibility = View.VISIBLE
            }
            R.id.translation_nvi -> {
                handleTranslationClick(16725L)
                mNVI.visibility = View.VISIBLE
            }
            R.id.translation_kjv -> {
                handleTranslationClick(16615L)
                mKJV.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The posted event carries no data. Any receiver learns the new id from setting 1353.
     */
    private fun handleTranslationClick(translationProductID: Long) {
        clearTranslationSelection()
        SettingsManager.getInstance().setInt(1353, translationProductID)
        UXEventBus.getDefault().post(VOTDTranslationChangedEvent())
    }

    private fun clearTranslationSelection() {
        mNIV.visibility = View.INVISIBLE
        mNKJV.visibility = View.INVISIBLE
        mNVI.visibility = View.INVISIBLE
        mKJV.visibility = View.INVISIBLE
    }

    private fun initTranslation() {
        clearTranslationSelection()
        // An unset value defaults to 17562, which shows the NIV check. A stored id that matches
        // none of the four cases leaves every check hidden.
        val translationProductID = SettingsManager.getInstance().getInt(1353, 17562).toInt().toLong()

        when (translationProductID) {
            17562L -> mNIV.visibility = View.VISIBLE
            16633L -> mNKJV.visibility = View.VISIBLE
            16725L -> mNVI.visibility = View.VISIBLE
            16615L -> mKJV.visibility = View.VISIBLE
        }
    }

    private fun initEnabled() {
        val on = SettingsManager.getInstance().getBool(1352)
        mDisplayVOTD.isChecked = on
        // Sets the height directly, with no animation, so the screen opens in its final state. The
        // 57dp matches the full height used by animateDisplayTime.
        val height = if (on) UIUtils.convertDpToPixels(57f).toInt() else 0
        mDeliveryTime.layoutParams.height = height
    }

    private fun initDisplayTime() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        updateDisplayTime(prefs.getInt(KEY_HOUR, 10), prefs.getInt(KEY_MINUTE, 0))
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later. Because of that,
     * scheduleAlarm already reads the new hour and minute here.
     */
    fun saveNotificationTime(hour: Int, minute: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        val editor = prefs.edit()
        editor.putInt(KEY_HOUR, hour)
        editor.putInt(KEY_MINUTE, minute)
        editor.apply()

        updateDisplayTime(hour, minute)
        cancelAlarm()
        scheduleAlarm()
    }

    private fun updateDisplayTime(hour: Int, minute: Int) {
        // The calendar keeps today's date and the current seconds. Only hour and minute reach the
        // output, since the pattern prints hour, minute and AM/PM. For example, 14 and 5 format as
        // "2:05 PM" in an English locale.
        val calendar = GregorianCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        val date = Date(calendar.timeInMillis)

        // From Android N the configuration holds a locale list instead of a single locale. Entry 0
        // is the primary locale.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }
        val format = SimpleDateFormat("h:mm a", locale)
        mDisplayTime.text = format.format(date)
    }

    private fun animateDisplayTime(shouldBeVisible: Boolean) {
        // Height and alpha run together for 300 ms each. Turning on animates the height from 0 to
        // 57dp in pixels and the alpha from 0 to 1. Turning off runs both animations in reverse.
        val heightAnimator = ValueAnimator.ofInt(
            if (shouldBeVisible) 0 else UIUtils.convertDpToPixels(57f).toInt(),
            if (shouldBeVisible) UIUtils.convertDpToPixels(57f).toInt() else 0
        ).apply {
            duration = 300
            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Int
                mDeliveryTime.layoutParams.height = animatedValue
                // Changing layoutParams alone does not resize the view. requestLayout makes each
                // frame's height take effect.
                mDeliveryTime.requestLayout()
            }
        }

        val alphaAnimator = ValueAnimator.ofFloat(
            if (shouldBeVisible) 0f else 1f,
            if (shouldBeVisible) 1f else 0f
        ).apply {
            duration = 300
            addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                mDisplayTime.alpha = animatedValue
                mDisplayTime.requestLayout()
                mTimeLabel.alpha = animatedValue
                mTimeLabel.requestLayout()
            }
        }

        AnimatorSet().apply {
            playTogether(heightAnimator, alphaAnimator)
            start()
        }
    }

    override fun reset() {}

    override fun onBackPressed() {
        // Both the toolbar back button and the system back action pop this fragment from its
        // container.
        container.pop(this)
    }

    /**
     * Reads the stored time instead of taking arguments, so the switch listener and
     * saveNotificationTime share the same source.
     */
    private fun scheduleAlarm() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context!!)
        val hour = prefs.getInt(KEY_HOUR, 10)
        val minute = prefs.getInt(KEY_MINUTE, 0)
        VerseOfTheDayUtil.scheduleAlarm(activity!!, hour, minute)
    }

    private fun cancelAlarm() {
        // Skips cancelling when the fragment has no activity, so the non-null assertion below
        // cannot throw.
        if (activity != null) {
            VerseOfTheDayUtil.cancelAlarm(activity!!)
        }
    }
}
