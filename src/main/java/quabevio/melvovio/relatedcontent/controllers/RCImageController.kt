/*
 * Shows one related-content image in a viewer panel with a header. The constructor reads the
 * item's content source on an IO coroutine, decodes it to a bitmap and posts the result to the
 * image view on the main thread. It then fills the header title, wires the back button to the
 * parent fragment and builds a popup menu that can jump to the image's place in the document or
 * open it in a full-screen image fragment. The image is recorded with the usage manager without
 * waiting for decoding to finish.
 */
package quabevio.melvovio.relatedcontent.controllers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.ImageFragment
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.util.ActivityManager

import core.otBook.library.otLibrary
import core.otRelatedContent.items.IMediaItem

import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ComparableObject
import unnamed.Location
import unnamed.MediaContent
import unnamed.RandomAccessInputStream
import unnamed.ContentSource
import unnamed.TextSource
import unnamed.UsageManager

class RCImageController(parent: NavigationFragment, val _image: IMediaItem) : RCControllerBase<View?, FrameLayout>(parent, R.layout.nux_toolbar_imageview, R.layout.rc_image_viewer) {
    init {
        val imageView = getContentView().findViewById<View>(R.id.imageView) as ImageView

        // Decode the image off the main thread, then show it on the main thread
        GlobalScope.launch(Dispatchers.IO) {
            // The stream is closed in finally whether or not decoding succeeds; an exception from
            // the source or decoder is printed and leaves bmp null, so the image view stays empty.
            var stream: InputStream? = null
            var bmp: Bitmap? = null
            try {
                val source: ContentSource = _image.GetSource()
                stream = RandomAccessInputStream(source.getContent())
                bmp = BitmapFactory.decodeStream(stream)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }

            // This child coroutine starts only after the try/finally has run, so it reads the
            // final value of bmp and the stream is already closed.
            launch(Dispatchers.Main) {
                if (bmp != null) {
                    imageView.setImageDrawable(BitmapDrawable(context.resources, bmp))
                }
            }
        }

        // The non-null assertion throws during construction if the base controller provides no
        // header view.
        val headerView = this.getHeaderView()!!

        val title = headerView.findViewById<View>(R.id.title) as TextView
        if (title != null) {
            title.text = _image.GetTitle()
        }

        // The back button is looked up as nullable and wired only when the header layout contains
        // it.
        val backButton = headerView.findViewById<FrameLayout?>(R.id.back)
        if (backButton != null) {
            backButton.setOnClickListener { v: View? ->
                _parent.onBackPressed()
            }
        }

        // Each tap on the menu icon inflates a new popup, so listeners are attached afresh every
        // time it opens.
        headerView.findViewById<View>(R.id.menu_icon).setOnClickListener { v ->
            val popup = PopupMenu(getContext(), v, Gravity.RIGHT)
            popup.inflate(R.menu.image_fragment)
            popup.show()
            val menu = popup.getMenu()
            // Both items act only when the image can be viewed as MediaContent; otherwise the tap
            // does nothing, and returning false leaves the click unconsumed.
            menu.findItem(R.id.menu_image_goto).setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener { item: MenuItem? ->
                val media = ComparableObject.asType(_image, MediaContent::class.java)
                if (media != null) {
                    openDocument(media.GetLocation() as Location, _image.GetTitle())
                }
                false
            })
            menu.findItem(R.id.menu_image_fullscreen).setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener { item: MenuItem? ->
                val media = ComparableObject.asType(_image, MediaContent::class.java)
                if (media != null) {
                    val args = Bundle()

                    // The location's offset serves as the product id for the epub lookup; epub!!
                    // throws if the library has no epub with that id.
                    val productId: Long = media.GetLocation().offset
                    val epub = otLibrary.getInstance().getEpubByProductId(productId)
                    args.putLong("ProductID", productId)
                    args.putString("Title", _image.GetTitle())
                    // The href is the media item's entry path inside that epub's package, which
                    // ImageFragment receives with the product id and title.
                    args.putString("Href", epub!!.getPackage().getEntryPath((media.getMediaItem() as TextSource)))

                    OTFragmentActivity.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity(), ImageFragment::class.java, args)
                }
                false
            })
        }

        // Usage is counted when the controller is built, whether or not the bitmap later decodes.
        UsageManager.getInstance().recordImage(_image)
    }
}
