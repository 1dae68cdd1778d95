/*
 * Fills a fixed three-slot ad layout. initView looks up three image views, three click views and
 * three text views by id. It then walks the ads in order, loads each image with Picasso, sets each
 * title and sends each tap to the given IUrlHandler with that ad's target.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import quabevio.olivetree.R
import quabevio.melvovio.store.data.MediumAdsThreeItems
import quabevio.melvovio.store.fragments.IUrlHandler
import com.squareup.picasso.Picasso

class MediumAdsThreeItemsView : ConstraintLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initView(urlHandler: IUrlHandler, data: MediumAdsThreeItems) {
        // Any count other than exactly three leaves every slot untouched, which also keeps index
        // inside the three-entry lists.
        if (data.mediumAds.size != 3) {
            return
        }
        val imageViews = listOf<ImageView>(
            findViewById(R.id.image_view1),
            findViewById(R.id.image_view2),
            findViewById(R.id.image_view3))
        val clickables = listOf<View>(
            findViewById(R.id.clickable_view1),
            findViewById(R.id.clickable_view2),
            findViewById(R.id.clickable_view3)
        )
        val textViews = listOf<TextView>(
            findViewById(R.id.text_view1),
            findViewById(R.id.text_view2),
            findViewById(R.id.text_view3)
        )
        // index pairs the nth ad with the nth slot, so ad 0 fills image_view1, clickable_view1 and
        // text_view1.
        var index = 0
        data.mediumAds.forEach { ad ->
            val imageView = imageViews[index]
            val clickable = clickables[index]
            Picasso.get().load(ad.imageUrl.toString()).into(imageView)
            clickable.setOnClickListener { urlHandler.handleTargetUrl(ad.target) }

            val textView = textViews[index]
            textView.text = ad.title
            index++
        }
    }
}
