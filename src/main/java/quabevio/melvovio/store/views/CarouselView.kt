package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import quabevio.melvovio.R
import quabevio.melvovio.store.adapters.StoreHomePagerAdapter
import quabevio.melvovio.store.data.Carousel
import quabevio.melvovio.store.fragments.IUrlHandler

/**
 * The store home's carousel row: a pager over the row's images that advances by itself; a tap on
 * an image goes to its target.
 */
class CarouselView : ConstraintLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initView(urlHandler: IUrlHandler, data: Carousel) {
        val viewPager = findViewById<ViewPager2>(R.id.view_pager)
        StoreHomePagerAdapter(urlHandler, data.items, viewPager).startAutoScroll()
    }
}
