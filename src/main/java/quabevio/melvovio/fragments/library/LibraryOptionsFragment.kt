/*
 * Shows a screen of on/off library options, each drawn as a text switch beside a themed icon.
 * Clicking a switch flips a boolean in the default SharedPreferences and, when a numeric core id
 * is given, copies it into SettingsManager. The row is then redrawn from the stored value. The
 * auto-download switch also grows or shrinks the cellular-download container between zero and its
 * measured height. That height comes from a one-shot layout listener, which then draws every row.
 * The expired-subscription switch additionally posts an event on EventBusLibrary.
 */
package quabevio.melvovio.fragments.library

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.views.util.otFragmentViewWrapper
import unnamed.SettingsManager

class LibraryOptionsFragment : OTFragment() {

    private lateinit var mAutoDownloadsIcon: ImageView
    private lateinit var mAutoDownloadSwitch: TextView

    private lateinit var mAutoCellIcon: ImageView
    private lateinit var mAutoCellSwitch: TextView
    /**
     * Container collapsed to height 0 whenever the sync_books preference is off, and expanded to
     * mAutoCellContainerHeight when it is on.
     */
    private lateinit var mAutoCellContainer: View

    private lateinit var mFurthestLocationCellIcon: ImageView
    private lateinit var mFurthestLocationCellSwitch: TextView

    private lateinit var mAudioCellIcon: ImageView
    private lateinit var mAudioCellSwitch: TextView


    private lateinit var mRecommendedIcon: ImageView
    private lateinit var mRecommendedSwitch: TextView

    private lateinit var mExpiredSubscriptionItem: View
    private lateinit var mSubscriptionIcon: ImageView
    private lateinit var mSubscriptionSwitch: TextView

    /**
     * Full height of mAutoCellContainer, captured once on its first layout; it stays 0 until then,
     * so an animation started earlier would run from 0 to 0.
     */
    private var mAutoCellContainerHeight: Int  = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mRootView = inflater.inflate(R.layout.library_options_fragment, container, false)

        mAutoDownloadsIcon = mRootView.findViewById(R.id.auto_downloads_icon)
        mAutoDownloadSwitch = mRootView.findViewById(R.id.auto_download_switch)

        mAutoCellIcon = mRootView.findViewById(R.id.auto_cell_icon)
        mAutoCellSwitch = mRootView.findViewById(R.id.auto_cell_switch)
        mAutoCellContainer = mRootView.findViewById(R.id.auto_cell_container)

        mFurthestLocationCellIcon = mRootView.findViewById(R.id.furthest_location_cell_icon)
        mFurthestLocationCellSwitch = mRootView.findViewById(R.id.furthest_location_cell_switch)

        mAudioCellIcon = mRootView.findViewById(R.id.audio_cell_icon)
        mAudioCellSwitch = mRootView.findViewById(R.id.audio_cell_switch)

        mRecommendedIcon = mRootView.findViewById(R.id.recommended_cell_icon)
        mRecommendedSwitch = mRootView.findViewById(R.id.recommended_cell_switch)

        mExpiredSubscriptionItem = mRootView.findViewById(R.id.expired_subscription_item)


        mSubscriptionIcon = mRootView.findViewById(R.id.subscription_cell_icon)
        mSubscriptionSwitch = mRootView.findViewById(R.id.subscription_cell_switch)


        // toggleSetting writes the new value before the read below, so the animation direction
        // follows the state just stored. For example, going from off to on stores true and
        // animates from 0 up to the measured height.
        mAutoDownloadSwitch.setOnClickListener{
            toggleSetting(
                1279,
                R.string.sync_books,
                mAutoDownloadSwitch,
                mAutoDownloadsIcon,
                R.attr.otLibraryOptionsDownloadIcon,
                R.attr.otLibraryOptionsDownloadIconInactive,
                false
            )

            animateCellForAutoDownload( PreferenceManager.getDefaultSharedPreferences(context!!).getBoolean(
                getString(R.string.sync_books), false))
        }


        // Only the stored value changes here; the container's height is driven by the
        // auto-download switch alone.
        mAutoCellSwitch.setOnClickListener{
            toggleSetting(
                1286,
                R.string.sync_books_over_cell,
                mAutoCellSwitch,
                mAutoCellIcon,
                R.attr.otLibraryOptionsCellDataIcon,
                R.attr.otLibraryOptionsCellDataIconInactive,
                false
            )


        }

        // With defaultOn true, an unset preference counts as on, so the first click stores false.
        mFurthestLocationCellSwitch.setOnClickListener{
            toggleSetting(
                1316,
                R.string.enable_prompt_for_last_read_location,
                mFurthestLocationCellSwitch,
                mFurthestLocationCellIcon,
                R.attr.otLibraryOptionsFurthestLocationIcon,
                R.attr.otLibraryOptionsFurthestLocationIconInactive,
                true
            )

        }

        // NO_CORE_SETTING keeps this option in SharedPreferences only; SettingsManager is not
        // called.
        mAudioCellSwitch.setOnClickListener{
            toggleSetting(
                NO_CORE_SETTING,
                R.string.use_cell_for_audio_downloads,
                mAudioCellSwitch,
                mAudioCellIcon,
                R.attr.otLibraryOptionsCellDataIcon,
                R.attr.otLibraryOptionsCellDataIconInactive,
                false
            )
        }

        mRecommendedSwitch.setOnClickListener{
            toggleSetting(
                1347,
                R.string.library_show_recommendations_setting,
                mRecommendedSwitch,
                mRecommendedIcon,
                R.attr.otLibraryOptionsRecommendedIcon,
                R.attr.otLibraryOptionsRecommendedIconInactive,
                true
            )
        }

        // The preference is written before the event is posted, so a subscriber reading it sees
        // the new value.
        mSubscriptionSwitch.setOnClickListener{
            toggleSetting(
                1365,
                R.string.library_show_expired_subscriptions_setting,
                mSubscriptionSwitch,
                mSubscriptionIcon,
                R.attr.otLibraryOptionsSubscriptionsIconActive,
                R.attr.otLibraryOptionsSubscriptionsIconInactive,
                false
            )

            // The event carries no data, so receivers must read the preference themselves.
            EventBusLibrary.getDefault().post(RecentlyExpiredSettingChanged())
        }

        setupToolbar(inflater)

        // The rows are drawn only after the first layout. That way the container's natural height
        // is measured before updateAllSettingsUI may collapse it to 0. The listener removes
        // itself, so the height is captured once and later layout changes do not overwrite it with
        // 0.
        mAutoCellContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                mAutoCellContainerHeight = mAutoCellContainer.height

                updateAllSettingsUI()
            }

        })
        // The inflated root is returned inside otFragmentViewWrapper, sized to fill a
        // RelativeLayout parent, rather than returned directly.
        this.wrapper = otFragmentViewWrapper(activity as Context, this)
        this.wrapper.addView(this.mRootView)
        wrapper.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        return this.wrapper
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        // A toolbar layout id set before this runs is kept; 0 falls back to the generic no-options
        // toolbar.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)
        val textView = mToolbarView.findViewById<BaseTextView>(R.id.note_title)
        textView.setText(R.string.library_options)

        // Inside an activity, the title gets a 16sp SourceSansPro regular style; otherwise the
        // layout's own text styling is kept.
        if (inActivity()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            textView.setFamilyAndStyle("SourceSansPro", "regular")
        }

        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Flips the stored value using defaultOn for the unset case. For example, an unset
     * recommendations setting with defaultOn true is read as true, so false is stored. The same
     * defaultOn must be passed on to the redraw so the row shows the state just computed.
     */
    private fun toggleSetting(coreSetting: Int, platformSetting : Int, switchView: TextView, iconView: ImageView, activeIconId: Int, inactiveIconId: Int, defaultOn: Boolean){
        // The stored value is read with defaultOn as its default, and then negated.
        var newState = PreferenceManager.getDefaultSharedPreferences(context!!).getBoolean(getString(platformSetting), defaultOn)

        newState = !newState

        setSetting(newState, coreSetting, platformSetting, switchView, iconView, activeIconId, inactiveIconId, defaultOn)
    }

    /**
     * Order matters: the optional SettingsManager write comes first, then the preference write,
     * then the redraw, which reads the preference back. SharedPreferences.apply updates the
     * in-memory value at once, so the redraw sees the new state even though the disk write is
     * asynchronous.
     */
    private fun setSetting(settingState: Boolean, coreSetting: Int, platformSetting: Int, switchView: TextView, iconView: ImageView, activeIconId : Int, inactiveIconId: Int, defaultOn: Boolean){
        if(coreSetting != NO_CORE_SETTING)
            SettingsManager.getInstance().setBool(coreSetting, settingState)

        PreferenceManager.getDefaultSharedPreferences(context!!).edit().putBoolean(getString(platformSetting), settingState).apply()

        updateSettingUI(platformSetting, switchView, iconView, activeIconId, inactiveIconId, defaultOn)

    }

    /**
     * Draws one row from its stored boolean. The icon is resolved from a theme attribute to a
     * drawable resource id, and the label becomes enabled or disabled. The text is medgray when
     * off and takes the theme's otLibraryOptionsTint colour when on. The defaultOn here must match
     * the one used by the row's click handler, or an unset setting would show one state while a
     * click computes the other.
     */
    private fun updateSettingUI(settingID: Int, switchView: TextView, iconView: ImageView, activeIconId : Int, inactiveIconId: Int, defaultOn:Boolean = false){
        val isOn = PreferenceManager.getDefaultSharedPreferences(context!!).getBoolean(getString(settingID), defaultOn)

        // One TypedValue is reused: first for the icon resource, then, only when on, overwritten
        // by the tint colour.
        val typedValue = TypedValue()
        context!!.theme.resolveAttribute(if (isOn) activeIconId else inactiveIconId, typedValue, true)

        iconView.setImageResource(typedValue.resourceId)


        switchView.setText(if (isOn) R.string.enabled else R.string.disabled)

        var textcolor = resources.getColor(R.color.medgray)

        if(isOn){
            context!!.theme.resolveAttribute(R.attr.otLibraryOptionsTint, typedValue, true)

            textcolor = typedValue.data
        }

        switchView.setTextColor(textcolor)
    }


    /**
     * Refreshes every row from the stored preferences. Only the recommendations and furthest-location
     * rows default to on when unset.
     */
    private fun updateAllSettingsUI() {

        updateSettingUI(R.string.sync_books, mAutoDownloadSwitch, mAutoDownloadsIcon, R.attr.otLibraryOptionsDownloadIcon, R.attr.otLibraryOptionsDownloadIconInactive)

        // The container is set to its full height or 0 with no animation, so it opens already
        // matching the stored auto-download state.
        val heightToUse = if (PreferenceManager.getDefaultSharedPreferences(context!!).getBoolean(getString(R.string.sync_books), false))
            mAutoCellContainerHeight else 0

        val layoutParams = mAutoCellContainer.layoutParams
        layoutParams.height = heightToUse
        mAutoCellContainer.layoutParams = layoutParams



        updateSettingUI(R.string.sync_books_over_cell, mAutoCellSwitch, mAutoCellIcon, R.attr.otLibraryOptionsCellDataIcon, R.attr.otLibraryOptionsCellDataIconInactive)

        updateSettingUI(R.string.use_cell_for_audio_downloads, mAudioCellSwitch, mAudioCellIcon, R.attr.otLibraryOptionsCellDataIcon, R.attr.otLibraryOptionsCellDataIconInactive)


        // These two rows pass true, matching the defaultOn used by their click handlers.
        updateSettingUI(R.string.enable_prompt_for_last_read_location, mFurthestLocationCellSwitch, mFurthestLocationCellIcon, R.attr.otLibraryOptionsFurthestLocationIcon, R.attr.otLibraryOptionsFurthestLocationIconInactive, true)

        updateSettingUI(R.string.library_show_recommendations_setting, mRecommendedSwitch, mRecommendedIcon, R.attr.otLibraryOptionsRecommendedIcon, R.attr.otLibraryOptionsRecommendedIconInactive, true)

        updateSettingUI(R.string.library_show_expired_subscriptions_setting, mSubscriptionSwitch, mSubscriptionIcon, R.attr.otLibraryOptionsSubscriptionsIconActive, R.attr.otLibraryOptionsSubscriptionsIconInactive, false)
    }

    /**
     * Animates the container's height over 200 ms. With true it runs from 0 to
     * mAutoCellContainerHeight, and with false it runs the reverse.
     */
    private fun animateCellForAutoDownload(boolean: Boolean) {
        val valueAnim : ValueAnimator = ValueAnimator.ofInt( if(boolean) 0 else mAutoCellContainerHeight, if(boolean) mAutoCellContainerHeight else 0)


        valueAnim.duration = 200

        valueAnim.addUpdateListener( object : ValueAnimator.AnimatorUpdateListener {
             override fun onAnimationUpdate(animation: ValueAnimator) {
                 // Each frame writes the animated height into the layout params and reassigns
                 // them, which makes the view lay out again at that height.
                 val newValue  = animation.animatedValue as Int
                val layoutParams = mAutoCellContainer.layoutParams
                 layoutParams.height = newValue
                 mAutoCellContainer.layoutParams = layoutParams
             }

         });

        val animSet = AnimatorSet()

        animSet.playTogether(valueAnim)

        animSet.start()
    }


    /**
     * Marker event posted when the expired-subscriptions option is toggled.
     */
    class RecentlyExpiredSettingChanged

    override fun onBackPressed() {
        // Back, from either the toolbar button or the system, pops this fragment off its
        // container.
        container.pop()
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        // Returning null means this fragment supplies no override toolbar; its own toolbar is
        // built in setupToolbar.
        return null
    }

    override fun reset() {
    }

    companion object {
        /**
         * Sentinel core id telling setSetting to skip the SettingsManager write.
         */
        private const val NO_CORE_SETTING = -1
    }

}
