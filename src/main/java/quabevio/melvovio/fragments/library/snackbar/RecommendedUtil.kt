package quabevio.melvovio.fragments.library.snackbar

import android.view.View
import android.widget.ImageView
import android.os.AsyncTask

import com.squareup.picasso.Picasso

import quabevio.melvovio.fragments.library.data.Element
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.RecommendedBadgeCount
import quabevio.melvovio.util.RecommendedManager

/**
 * Loads the recommended items off the UI thread and announces the new count
 * (RecommendedBadgeCount on the library bus); the footers show the first three covers.
 */
class RecommendedUtil {
    companion object {
        @Volatile
        private var recommended: List<Element> = emptyList()

        /**
         * Refreshes the recommendations for the app's package name; a null name loads nothing.
         */
        @JvmStatic
        fun execute(packageName: String?) {
            if (packageName == null) return
            LoadRecommendedTask(packageName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        /**
         * Puts the covers of the first three recommended items into the views and slides them in
         * one after the other, each margin pixels from the one before.
         */
        @JvmStatic
        fun initAnimateRecommendedItems(imageView1: ImageView?, imageView2: ImageView?, imageView3: ImageView?, margin: Int) {
            val views = listOf(imageView1, imageView2, imageView3)
            val items = recommended
            for ((index, view) in views.withIndex()) {
                if (view == null) continue
                val link = items.getOrNull(index)?.imgLink
                if (link.isNullOrEmpty()) {
                    view.visibility = View.GONE
                    continue
                }
                view.visibility = View.VISIBLE
                Picasso.get().load(link).into(view)
                view.translationX = (view.width + margin).toFloat() * (views.size - index)
                view.alpha = 0f
                view.animate().translationX(0f).alpha(1f).setStartDelay(100L * index).setDuration(300L).start()
            }
        }
    }

    private class LoadRecommendedTask(private val packageName: String) : AsyncTask<Void, Void, List<Element>>() {
        override fun doInBackground(vararg params: Void?): List<Element> {
            return RecommendedManager.Instance().loadRecommended(packageName, false) ?: emptyList()
        }

        override fun onPostExecute(result: List<Element>) {
            recommended = result
            EventBusLibrary.getDefault().post(RecommendedBadgeCount())
        }
    }
}
