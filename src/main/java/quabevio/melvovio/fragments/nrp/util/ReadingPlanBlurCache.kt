/*
 * Keeps up to six blurred bitmaps keyed by URL, downloading and blurring on a miss; the async
 * entry point does this off the main thread and hands the bitmap, or null, to the listener on the
 * main thread.
 */
package quabevio.melvovio.fragments.nrp.util

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import java.io.IOException
import quabevio.melvovio.util.BlurUtils
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReadingPlanBlurCache {
    companion object {
        /**
         * The default LruCache sizing counts entries, not bytes.
         */
        private val cache: LruCache<String, Bitmap> by lazy { LruCache(6) }

        fun getBlurredImageAsync(context: Context, url: String, listener: ImageListener) {
            // An empty URL answers null synchronously, without starting a coroutine.
            if (url == "") {
                listener.onLoadFinished(null)
                return
            }

            GlobalScope.launch(Dispatchers.Main) {
                val blurredImage = try {
                    withContext(Dispatchers.Default) { getBlurredImage(context, url) }
                } catch (e: IOException) {
                    // Download failures become null instead of ending the coroutine with an
                    // exception.
                    null
                }
                listener.onLoadFinished(blurredImage)
            }
        }

        fun getBlurredImage(context: Context, url: String): Bitmap? {
            val cachedImage: Bitmap? = cache[url]
            if (cachedImage != null) return cachedImage
            // The blocking download is copied to a mutable ARGB_8888 bitmap before blurring.
            val image = BlurUtils.getBlurredBitmap5x(
                context,
                Picasso.get().load(url!!).get().copy(Bitmap.Config.ARGB_8888, true)
            )
            // Null results are not cached, so later calls retry.
            image?.let { cache.put(url, image) }
            return image
        }

        fun setBlurredImage(url: String, blurred: Bitmap) {
            cache.put(url, blurred)
        }
    }
}
