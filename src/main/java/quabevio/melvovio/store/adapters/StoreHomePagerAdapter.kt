/*
 * Runs an endless, self-advancing image carousel in a ViewPager2. The constructor puts three
 * copies of the items in the list, attaches itself as the adapter, registers the page callback and
 * opens on the first page of the middle copy. When a scroll settles in the first or last copy, the
 * callback jumps, without animation, one copy length to the same page in the middle copy, so no
 * end is ever reached. Each scroll movement reposts the auto-advance Runnable with a 6 second
 * delay, so the carousel advances only after 6 seconds without motion. Tapping an image sends the
 * item's target to the IUrlHandler.
 */
package quabevio.melvovio.store.adapters

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import quabevio.melvovio.R
import quabevio.melvovio.store.data.CarouselItem
import quabevio.melvovio.store.fragments.IUrlHandler

import com.squareup.picasso.Picasso

class StoreHomePagerAdapter(private val callback: IUrlHandler, private val originalDataSet: List<CarouselItem>,
                            private val viewPager: ViewPager2) :
    RecyclerView.Adapter<StoreHomePagerAdapter.ViewHolder>() {

    private val dataSet = mutableListOf<CarouselItem>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * This Runnable never reposts itself; its animated step fires onPageScrolled, and that reposts
     * it, which keeps the cycle going.
     */
    private val autoScroll = object : Runnable {
        override fun run() {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        }
    }

    init {
        // Three copies of the items so the pager can wrap around endlessly from the middle copy
        dataSet.addAll(originalDataSet)
        dataSet.addAll(originalDataSet)
        dataSet.addAll(originalDataSet)
        viewPager.adapter = this
        viewPager.registerOnPageChangeCallback(PageChangedCallback())
        // With 4 items there are 12 pages and the pager opens on page 4, the first item of the
        // middle copy.
        viewPager.setCurrentItem(originalDataSet.size, false)
    }

    fun startAutoScroll() {
        // Calling this twice queues two runs, but the first page scroll removes every pending post
        // of autoScroll and leaves just one.
        mainHandler.postDelayed(autoScroll, 6000)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.store_home_carousel_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]
        Picasso.get()
            .load(item.imageUrl)
            .placeholder(R.drawable.ic_rp_template_landscape_placeholder)
            .into(holder.imageView)
        holder.imageView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                callback.handleTargetUrl(item.target)
            }

        })

    }

    inner class PageChangedCallback : ViewPager2.OnPageChangeCallback() {

        override fun onPageScrollStateChanged(state: Int) {
            // State 0 is idle. With 4 items, settling on page 3 jumps to 7, and settling on page 8
            // jumps back to 4, so the same image stays on screen.
            if(state == 0) {
                val currentItem = viewPager.currentItem
                if(currentItem < originalDataSet.size) {
                    viewPager.setCurrentItem(currentItem + originalDataSet.size, false)
                } else if(currentItem >= originalDataSet.size * 2) {
                    viewPager.setCurrentItem(currentItem - originalDataSet.size, false)
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Called repeatedly while any scroll moves, so the 6 second timer restarts from the
            // last movement.
            mainHandler.removeCallbacks(autoScroll)
            mainHandler.postDelayed(autoScroll, 6000L)
        }
    }
}
