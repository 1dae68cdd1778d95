/*
 * Drawer row that shows today's verse of the day as an expanded card with an image and text.
 * Tapping the row or the card opens VerseOfTheDayFragment, as an activity on phones and otherwise
 * in a burger-menu container sized to the drawer width. Each bind reads the current month and day,
 * loads the image URL from VerseOfDayManager with Picasso, and looks up the verse in
 * VerseOfTheDayUtil by a "month.day" key; both lookups depend on the stored translation. load,
 * also triggered by a translation-change event, reads the translation setting on the IO
 * dispatcher. Only when that value differs from the stored one does it update it on the main
 * thread and ask the callback to rebind this item, which repeats both lookups with the new
 * translation.
 */
package quabevio.melvovio.adapters.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.events.VOTDTranslationChangedEvent
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil
import quabevio.melvovio.fragments.vvotd.VerseOfTheDayFragment
import quabevio.melvovio.util.UIUtils

import com.squareup.picasso.Picasso

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.SettingsManager
import unnamed.VerseOfDayManager

class VOTDItem(
    context: Context,
    subItemCallback: ISubItemCallback?,
    private val index: Int
) : DrawerExpandedItem(subItemCallback), IDrawerItem {

    override fun getIndex() = index

    private val title: String = context.getString(R.string.verse_of_the_day)

    private val icon: Drawable = context.getDrawable(R.drawable.ic_verse_of_the_day_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)

    /**
     * Starts at -1 until load stores the setting; the image lookup uses it as an Int and the text
     * lookup as a String.
     */
    var translation: Long = -1

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        val expandedHolder: DrawerExpandedViewHolder = holder as DrawerExpandedViewHolder

        themeViews(expandedHolder)
        populateView(holder, title, icon, false)

        // The row and the card share the same navigation, so a tap anywhere on the item opens the
        // fragment.
        holder.rowView.setOnClickListener {
            navToVOTD(holder.itemView.context as Activity)
        }

        expandedHolder.contentView.setOnClickListener {
            navToVOTD(holder.itemView.context as Activity)
        }

        // Content is refilled on every bind, so a rebind after notifyItemChanged picks up the
        // current translation.
        populateVOTD(expandedHolder)

        holder.bottomDivider.visibility = View.GONE
        holder.arrowView.visibility = View.VISIBLE
        expandedHolder.expandedCardView.elevation = 8f
    }

    private fun navToVOTD(activity: Activity) {
        FlurryDelegate.logEvent("My Stuff - Open Verse of the Day")
        val args: Bundle = Bundle()
        args.putString("source", "menu")

        if (UIUtils.isPhone()) {
            args.putInt("WindowID", 4)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            OTFragmentActivity.launch(
                activity,
                VerseOfTheDayFragment::class.java,
                args
            )
        } else {
            val targetWidth = callback?.drawerWidth ?: 0

            args.putInt("WindowID", 4)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
            OTFragmentBurgerMenu.launch(
                activity,
                VerseOfTheDayFragment::class.java,
                args,
                targetWidth
            )
        }
    }

    private fun populateVOTD(expandedHolder: DrawerExpandedViewHolder) {
        // Calendar.getInstance uses the device's default time zone, so the day shown follows local
        // time.
        val current: Date = Date(System.currentTimeMillis())
        val cal: Calendar = Calendar.getInstance()
        cal.time = current

        val day = cal.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; March 5 yields month 3 and day
        // 5.
        val month = cal.get(Calendar.MONTH) + 1

        populateImage(expandedHolder, month, day)
        populateText(expandedHolder, month, day)
    }

    private fun populateImage(expandedHolder: DrawerExpandedViewHolder, month: Int, day: Int) {
        // toInt keeps only the low 32 bits of the Long; the initial -1 stays -1.
        val imageUrl = VerseOfDayManager.getInstance().getImageUrl(month, day, translation.toInt())

        // The launcher icon shows while the image loads, and noFade makes it appear without a
        // fade-in.
        Picasso.get()
            .load(imageUrl)
            .noFade()
            .placeholder(R.drawable.ic_launcher)
            .into(expandedHolder.featuredImage)
    }

    private fun populateText(expandedHolder: DrawerExpandedViewHolder, month: Int, day: Int) {
        // No zero padding is applied: March 5 gives "3.5" and December 25 gives "12.25".
        val key = String.format("%d.%d", month, day)

        val entry: VerseOfTheDayResult? =
            VerseOfTheDayUtil.Instance().get(key, translation.toString())

        // When no entry is found, both texts are set to null, which leaves the views empty.
        expandedHolder.expandedTitle.text = entry?.verses
        expandedHolder.expandedSubTitle.text = entry?.text
    }

    fun onEvent(event: VOTDTranslationChangedEvent) {
        // The event's contents are ignored, and load reads the setting again itself.
        load()
    }

    override fun load() {
        // While the drawer is closed nothing is read, so translation keeps its old value until a
        // later load finds the drawer open.
        if (callback?.isDrawerOpen == true) {
            GlobalScope.launch(Dispatchers.IO) {
                val votdTranslation = SettingsManager.getInstance()
                    .getLong(1353, 17562)

                // Matching values cause no rebind; the first load differs from the initial -1
                // unless the setting itself is -1.
                if (votdTranslation != translation) {
                    launch(Dispatchers.Main) {
                        // The value is assigned on the main thread before notifyItemChanged, so
                        // the rebind reads the new translation.
                        translation = votdTranslation

                        callback?.let { it.notifyItemChanged(this@VOTDItem) }
                    }
                }
            }
        }
    }
}
