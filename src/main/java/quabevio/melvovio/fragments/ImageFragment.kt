/*
 * Shows one image from a book in a pushed viewer controller. onViewCreated takes the product ID,
 * href and title from the arguments and looks up the cached document. It records image usage,
 * opens the raw file, decrypts it when the book has a key, decodes a bitmap and pushes an
 * ImageController that displays it. A missing document, file or undecodable image returns early
 * and pushes nothing. Both streams are closed in the finally block on every path after the try is
 * entered.
 */
package quabevio.melvovio.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import quabevio.melvovio.R
import core.otBook.library.otLibrary
import java.io.IOException
import java.io.InputStream
import unnamed.CryptoReadStream
import unnamed.RandomAccessInputStream
import unnamed.RandomAccessStream
import unnamed.UsageManager

class ImageFragment : NavigationFragment() {

    private var productId: Long = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was created without an arguments bundle.
        val args = arguments!!

        productId = args.getLong("ProductID")
        // Returning here happens before any stream exists, so there is nothing to close.
        val document = otLibrary.getInstance().getDocumentCached(productId) ?: return

        var inputStream: InputStream? = null
        var rasIn: RandomAccessStream? = null
        try {
            val href = args.getString("Href")
            // The title falls back to the string resource, then to an empty string when the
            // fragment has no context.
            val title = args.getString("Title") ?: context?.getString(R.string.image_viewer) ?: ""

            val te = document.getBookInfo()?.getPackage()?.findEntry(href)
            val attr = te?.getText()
            // Usage is recorded only when the href matches a package entry with text; an unmatched
            // href still goes on to open the file.
            if (attr != null) {
                UsageManager.getInstance().getImageUsage(productId, attr)
            }

            val info = document.getBookInfo()!!
            rasIn = info.openRawFile(href) ?: return
            // The raw image data is encrypted when the book has a key (a book without DRM has none
            // and keeps it plain, as otImage.ImageFromEncryption reads it); wrap it in a decrypting
            // stream. rasIn then points at the wrapper, so the finally block closes that wrapper.
            val key = info.getDecryptionKey()
            if (key != null) rasIn = CryptoReadStream(rasIn, key)
            inputStream = RandomAccessInputStream(rasIn)

            // decodeStream yields null for data it cannot decode; the early return still runs the
            // finally block.
            val b = BitmapFactory.decodeStream(inputStream) ?: return
            pushController(ImageController(this, title, b))
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Runs even when an early return inside the try left the input stream null.
            rasIn?.Close()
        }
    }

    /**
     * The base Controller inflates the toolbar and image layouts.
     */
    inner class ImageController(parent: NavigationFragment, title: String, bitmap: Bitmap) :
        NavigationFragment.Controller<View, View>(
            parent,
            R.layout.nux_toolbar_imageview,
            R.layout.rc_image_viewer
        ) {

        init {
            (contentView.findViewById<View>(R.id.imageView) as ImageView).setImageBitmap(bitmap)
            val header = headerView
            // INVISIBLE keeps the icon's space, so the title stays in place.
            header.findViewById<ImageView>(R.id.menu_icon).visibility = View.INVISIBLE

            val textView = header.findViewById<View>(R.id.title)
            if (textView is TextView) {
                textView.text = title
            }

            val back = header.findViewById<FrameLayout>(R.id.back)
            // The back button, if the header has one, delegates to the parent fragment.
            back?.setOnClickListener { _parent.onBackPressed() }
        }
    }
}
