/*
 * Renders the drawer's subscription promotion as an always-expanded card coloured from the given
 * feed flavor. populateView fills the base row, sets a fixed image and subtitle and hides the
 * expanded title. It routes taps on the item, row, card and clickable area to one listener that
 * records the source and opens the learn-more pop-up for the flavor. Last, it paints the
 * background with upperPaint, tints the splash, the front image and the divider with lowerPaint,
 * and turns text and icons white. load does nothing, so the item holds no asynchronous state.
 */
package quabevio.melvovio.adapters.drawer

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat

import quabevio.melvovio.R
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.subscriptions.FeedFlavor

import core.otFoundation.logging.otSessionStatus

class SubscriptionItem(
    context: Context,
    private val flavor: FeedFlavor,
    subItemCallback: ISubItemCallback?,
    private val index: Int
): DrawerExpandedItem(subItemCallback), IDrawerItem {

    override fun getIndex(): Int = index

    init {
        // Set in init, so both inherited flags hold before any populateView call.
        overrideIconColor = true
        overrideArrowColor = true
    }

    /**
     * A fixed English string, whereas the icon comes from resources.
     */
    private val title = "Subscribe Now"
    private val icon: Drawable = context.getDrawable(R.drawable.ic_speedometer_icon) ?: ColorDrawable(Color.TRANSPARENT)

    fun getFlavor(): FeedFlavor {
        return flavor
    }

    fun getIcon(): Drawable {
        return icon
    }

    fun getTitle(): String {
        return title
    }

    override fun populateView(holder: DrawerViewHolder, position: Int) {

        // Throws ClassCastException if bound with any holder that is not expanded.
        val expanded = holder as DrawerExpandedViewHolder

        themeViews(expanded)
        populateView(holder, getTitle(), getIcon(), false)



        // The untinted back image sits under the striped front image, which gets the lowerPaint
        // tint below.
        expanded.featuredImage.setImageResource(R.drawable.burger_menu_subscription_marketing_no_stripes)
        expanded.expandedTitle.visibility = View.GONE
        expanded.expandedSubTitle.text = "Get the most our of your time in God's Word, without spending a lot of time and money searching for the right tools."

        holder.bottomDivider.visibility = View.GONE

        // No elevation, unlike the store item's raised card.
        expanded.expandedCardView.elevation = 0.0f
        // The card and divider are always shown, because nothing in this item hides them.
        holder.itemTopDivider.visibility = View.VISIBLE
        expanded.contentView.visibility = View.VISIBLE

        // One shared listener means a tap anywhere on the item logs burger_menu as the source
        // before opening the pop-up.
        val clickListener = View.OnClickListener {
            otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "burger_menu")
            SubscriptionUtil.showLearnMorePopUp(holder.itemView.context as Activity, getFlavor())
        }

        holder.itemView.setOnClickListener(clickListener)
        holder.rowView.setOnClickListener(clickListener)
        expanded.contentView.setOnClickListener(clickListener)
        expanded.clickableView.setOnClickListener(clickListener)

        expanded.paintSplash.visibility = View.VISIBLE
        expanded.paintSplash.imageTintList = ColorStateList.valueOf(flavor.lowerPaint)
        expanded.featuredImageFront.visibility = View.VISIBLE
        expanded.featuredImageFront.setImageResource(R.drawable.burger_menu_subscription_marketing_white_stripes)
        expanded.featuredImageFront.imageTintList = ColorStateList.valueOf(flavor.lowerPaint)

        // These run after the base population, so their colours are the last ones applied to these
        // views in this bind.
        updateBackgroundColor(expanded)
        updateTextColor(expanded)
        updateIcons(expanded)
    }

    fun updatePaintSplash(context: Context){
        val paintSplashBG: Drawable = ContextCompat.getDrawable(context, R.drawable.ic_bottom_paint_burger_menu)!!
        paintSplashBG.setTint(flavor.lowerPaint)
    }

    private fun updateBackgroundColor(holder: DrawerExpandedViewHolder){
        // Creates a new ColorDrawable on every bind.
        holder.rootView.background = ColorDrawable(flavor.upperPaint)
    }

    private fun updateTextColor(holder: DrawerExpandedViewHolder){
        holder.titleView.setTextColor(Color.WHITE)
        holder.expandedTitle.setTextColor(Color.WHITE)
        holder.expandedSubTitle.setTextColor(Color.WHITE)
    }

    private fun updateIcons(holder: DrawerExpandedViewHolder){
        holder.iconView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        holder.arrowView.setImageResource(R.drawable.subscription_drawn_arrow)
        holder.arrowView.imageTintList = ColorStateList.valueOf(Color.WHITE)
        holder.itemTopDivider.setBackgroundColor(flavor.lowerPaint)
    }

    override fun load() {

    }

    fun onEvent(event: CategoryLoaded){

    }
}
