/*
 * Sets the fragment background from a finished image, or, when none is given, downloads the URL
 * with Picasso, blurs a copy on an IO coroutine, then caches and shows it on the main thread.
 * Every branch ends in the fragment's handleCircularBlur, so the progress circle step always
 * follows.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.util.BlurUtils
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Shows a loaded image as background. If none was given, loads the image with Picasso,
 * blurs and caches it.
 */
class ReadingPlanStatusFragmentLoadBlurredImageListener constructor(
    private val mFragment: ReadingPlanStatusFragment,
    private val mImageUrl: String,
    private val mContext: Context
) :
    ImageListener {

    override fun onLoadFinished(image: Bitmap?) {
        // A non-null image is shown as is, with no blur or caching here.
        if (image != null) {
            mFragment.mBackground.setImageBitmap(image)
            mFragment.handleCircularBlur()
        } else {
            // Picasso keeps a Target only weakly, so the anonymous target is also stored in the
            // background view's tag to stay reachable until a callback fires.
            Picasso.get()
                .load(mImageUrl)
                .into(
                    object : Target {
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            if (bitmap != null) {
                                GlobalScope.launch(Dispatchers.IO) {
                                    val mutableBitmap: Bitmap?
                                    mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                                    val blurredImage =
                                        BlurUtils.getBlurredBitmap5x(
                                            mContext,
                                            mutableBitmap
                                        )
                                    // Back on main thread
                                    launch(Dispatchers.Main) {

                                        // Cache the blurred image
                                        ReadingPlanBlurCache.setBlurredImage(mImageUrl, blurredImage)
                                        // The cache write and view update run on the main thread,
                                        // after the blur finished on IO.
                                        mFragment.mBackground.setImageBitmap(blurredImage)

                                        mFragment.handleCircularBlur()
                                    }
                                }
                            } else {
                                mFragment.handleCircularBlur()
                            }
                        }

                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                            // A failed download still runs the circular blur so the progress
                            // circle appears.
                            mFragment.handleCircularBlur()
                        }

                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                    }.also { mFragment.mBackground.tag = it }
                )
        }
    }

}
