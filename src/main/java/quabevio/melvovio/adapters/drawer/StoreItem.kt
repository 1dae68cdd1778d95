/*
 * Renders the drawer's store row and, when a recommendation exists and drawer marketing is
 * enabled, an expanded card that features one product. On resume the item registers for the
 * recommended-items notification and calls load, which runs only while the drawer is open: on a
 * background coroutine it reads the marketing setting and asks the recommendations manager to
 * refresh. When that notification arrives, fetchFeaturedProduct picks a product, stores it on the
 * main thread and asks the callback to rebind this item. populateView then reads recommended and
 * showMarketing to choose between the card and the plain row, and pause unregisters the
 * notification.
 */
package quabevio.melvovio.adapters.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.util.DrawerStoreSetting
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.util.ProductDetailsCache
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import com.squareup.picasso.Picasso

import core.otFoundation.logging.otSessionStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ComparableObject
import unnamed.RecommendedItem
import unnamed.RecommendedItemsManager

class StoreItem(context: Context, subItemCallback: ISubItemCallback?, private val index: Int): DrawerExpandedItem(subItemCallback), IDrawerItem, OTBridgeableObject {

    private val mainHandler = Handler(Looper.getMainLooper())
    override fun getIndex(): Int = index

    private val title = context.getString(R.string.store)
    /**
     * Falls back to a transparent drawable when the lookup returns null, so icon is never null
     * when passed to populateView.
     */
    private val icon: Drawable = context.getDrawable(R.drawable.ic_store_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)

    /**
     * The same instance is returned by getCoreBridge and used to register and unregister, so
     * notifications reach HandleNotification through it.
     */
    private val bridgeObject = OTBridgeObject(this)

    /**
     * Null until fetchFeaturedProduct finds an available product; it is only assigned on the main
     * thread.
     */
    var recommended: RecommendedItem? = null

    /**
     * Assigned on an IO coroutine in load, so it stays false on binds that happen before the first
     * load finishes, and the card stays hidden.
     */
    private var showMarketing = false

    override fun populateView(holder: DrawerViewHolder, position: Int) {

        // The cast throws ClassCastException if the adapter binds this item with a holder that is
        // not a DrawerExpandedViewHolder.
        val expanded = holder as DrawerExpandedViewHolder
        themeViews(expanded)

        populateView(holder, title, icon, false)

        // Both conditions are required; if either fails, the else branch hides the card.
        if(recommended != null && showMarketing){
            expanded.contentView.visibility = View.VISIBLE
            expanded.expandedTitle.text = recommended?.getProductName()
            expanded.expandedSubTitle.text = recommended?.getSubtitle()
            // Shows the launcher icon until the image arrives, without a fade-in.
            Picasso.get()
                .load(recommended!!.getImageLink())
                .noFade()
                .placeholder(R.drawable.ic_launcher)
                .into(expanded.featuredImage)


            // The listener reads recommended when tapped, so it opens whichever product is current
            // at click time, not at bind time.
            expanded.contentView.setOnClickListener {
                navToStoreProduct(holder.itemView.context as Activity, recommended!!.getProductId())
            }
            expanded.contentView.visibility = View.VISIBLE
            holder.itemTopDivider.visibility = View.VISIBLE

        }else{
            // Hiding both views here matters because a recycled holder may still show the card and
            // divider from an earlier bind.
            expanded.contentView.visibility = View.GONE
            holder.itemTopDivider.visibility = View.GONE
        }



        // A tap on the row opens the store list whether or not the card is shown.
        holder.rowView.setOnClickListener {
            navToStore(holder.itemView.context as Activity)
        }

        holder.bottomDivider.visibility = View.GONE

        expanded.expandedCardView.elevation = 8.0f


    }

    /**
     * Records the click source, logs the analytics event, then opens StoreFragment with an empty
     * argument bundle.
     */
    private fun navToStore(context: Activity){

        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "burgerMenu")
        FlurryDelegate.logEvent("Drawer Store Item - Click")
        OTFragmentActivity.launch(context, StoreFragment::class.java, Bundle())

    }

    private fun navToStoreProduct(context: Activity, productId: Long){

        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "burgerMenu")
        FlurryDelegate.logEvent("Drawer Store Item - Click")
        // The product screen gets the product id, a title from the featured_resource string and
        // the fragment container to target.
        val args = Bundle()
        args.putLong("ProductID", productId)
        args.putString("Title", context.getString(R.string.featured_resource))
        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)

        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "banner")
        OTFragmentActivity.launch(context, ProductFragment::class.java, args)

    }

    /**
     * Registering before load ensures the notification sent when the refresh completes is
     * received.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume(){
        bridgeObject.RegisterForNotification("RecommendedItemsAvailableNotification")

        load()
    }

    /**
     * Pairs with resume, so notifications are handled only between resume and pause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun paused(){
        bridgeObject.UnregisterForNotification("RecommendedItemsAvailableNotification")
    }

    override fun load() {
        // The local copy lets the null check and isDrawerOpen use the same reference; with no
        // callback or a closed drawer, nothing refreshes.
        val callback = this.callback
        if(callback != null && callback.isDrawerOpen()) {
            GlobalScope.launch(Dispatchers.IO) {
                // Set before the refresh is requested, because both run in order inside one
                // coroutine.
                showMarketing = DrawerStoreSetting.shouldShowDrawerMarketing(QuabeVioApplication.getInstance())
                RecommendedItemsManager.getInstance().refreshRecommendedItems()
            }
        }
    }

    override fun getCoreBridge(): OTBridgeObject {
        return bridgeObject
    }

    override fun HandleNotification(sender: ComparableObject?, notification: String?, data: ComparableObject?) {
        when {
            // Kotlin's nullable String equals returns false for a null notification, so a null is
            // ignored instead of throwing.
            notification.equals("RecommendedItemsAvailableNotification") -> {
                fetchFeaturedProduct()
            }
        }
    }

    // Shows the first recommended item, other than the current one, whose product is available.
    private fun fetchFeaturedProduct(){

        // Keeps the product-detail lookups off the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            for(rec in RecommendedItemsManager.getInstance().getItems()) {
                // Skipping the current item rotates the feature: with items A, B and C, A current,
                // B unavailable and C available, C is chosen. If no other item is available,
                // recommended stays as it was.
                if(rec != recommended) {
                    val detail = ProductDetailsCache.requestProductDetail(true, rec.getProductId(), null)
                    if (detail != null && detail.isAvailable) {
                        // The assignment and the rebind run together on the main thread; break
                        // stops the search after the first hit, while this child coroutine still
                        // runs.
                        launch(Dispatchers.Main) {
                            recommended = rec
                            callback?.notifyItemChanged(this@StoreItem)
                        }

                        break
                    }
                }
            }
        }
    }

    fun onEvent(event: CategoryLoaded){

    }
}
