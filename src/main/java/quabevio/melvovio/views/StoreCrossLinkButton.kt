/*
 * A container that swaps in one of four cross-link layouts. The expired and also-available
 * subscription prompts pick a tablet or phone layout. The related-audiobook and related-ebook
 * prompts share one layout and differ in which icon is visible. Each show call removes the current
 * child first, so calls can be repeated or alternated and only the last one stays.
 */
package quabevio.melvovio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.util.UIUtils

class StoreCrossLinkButton : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Subscription-expired prompt: the title says the subscription expired and the action offers
     * resubscribing.
     */
    fun showExpired() {
        removeAllViews()
        val layoutId = if (UIUtils.isTablet()) R.layout.store_cross_link_button_subs_tablet else R.layout.store_cross_link_button_subs_phone
        // Inflated without attaching, so the layout params are generated for this parent; the view
        // is then added once, explicitly.
        val view: View = LayoutInflater.from(context).inflate(layoutId, this, false)
        (view.findViewById<View>(niv.quabevio.melvovio.R.id.title_view) as TextView).text = context.getString(R.string.subscription_expired_colon)
        (view.findViewById<View>(R.id.action_view) as TextView).text = context.getString(R.string.subscription_resubscribe)
        addView(view)
    }

    /**
     * Same layout choice as showExpired, with the also-available title and a learn-more action.
     */
    fun showWithSubscription() {
        removeAllViews()
        val layoutId = if (UIUtils.isTablet()) R.layout.store_cross_link_button_subs_tablet else R.layout.store_cross_link_button_subs_phone
        val view: View = LayoutInflater.from(context).inflate(layoutId, this, false)
        (view.findViewById<View>(niv.quabevio.melvovio.R.id.title_view) as TextView).text = context.getString(R.string.subscription_also_available_with_colon)
        (view.findViewById<View>(R.id.action_view) as TextView).text = context.getString(R.string.learn_more)
        addView(view)
    }

    /**
     * Shows the audiobook text, hides the books icon and shows the audio icon.
     */
    fun showRelatedAudio() {
        removeAllViews()
        val view: View = LayoutInflater.from(context).inflate(R.layout.store_cross_link_button, this, false)
        (view.findViewById<View>(R.id.action_view) as TextView).text = context?.getString(R.string.store_audiobook_available)
        (view.findViewById<View>(R.id.books_icon) as ImageView).visibility = View.GONE
        (view.findViewById<View>(niv.quabevio.melvovio.R.id.audio_icon) as ImageView).visibility = View.VISIBLE
        addView(view)
    }

    /**
     * Mirror of showRelatedAudio: ebook text, with only the books icon visible.
     */
    fun showRelatedEbooks() {
        removeAllViews()
        val view: View = LayoutInflater.from(context).inflate(R.layout.store_cross_link_button, this, false)
        (view.findViewById<View>(R.id.action_view) as TextView).text = context?.getString(R.string.store_ebook_available)
        (view.findViewById<View>(niv.quabevio.melvovio.R.id.audio_icon) as ImageView).visibility = View.GONE
        (view.findViewById<View>(R.id.books_icon) as ImageView).visibility = View.VISIBLE
        addView(view)
    }
}
