/*
 * Shows medium ads in a horizontal RecyclerView whose adapter is built only after the list first
 * lays out, because the adapter takes the measured width; initView only arms that one-shot
 * listener.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.store.data.MediumAds
import quabevio.melvovio.store.fragments.IUrlHandler
import niv.biblereader.olivetree.R

class MediumAdsView : ConstraintLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initView(urlHandler: IUrlHandler, data: MediumAds) {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.addOnLayoutChangeListener(object: OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing itself first makes this run once, so later layout passes do not rebuild
                // the adapter.
                v?.removeOnLayoutChangeListener(this)

                // For example, left 0 and right 1080 give a width of 1080, which is passed to the
                // adapter as a float.
                val viewWidth = right - left
                val adapter = MediumAdsAdapter(urlHandler, viewWidth.toFloat(), data)
                recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                recyclerView.adapter = adapter
                adapter.notifyDataSetChanged()

                // Scrolling only when there are ads avoids asking for position 0 of an empty list.
                if (data.mediumAds.isNotEmpty()) {
                    recyclerView.smoothScrollToPosition(0)
                }
            }
        })
    }
}
