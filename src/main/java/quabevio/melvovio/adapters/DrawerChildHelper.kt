/*
 * Holds shared drawer helpers: one builds the rounded row background, and the other navigates to
 * an annotation's start verse. navToAnnotation looks up the annotation's document in the library
 * cache. If that lookup fails but the annotation has an end location, it falls back to the first
 * library document. With a usable document it posts a NavigateToVerseEvent followed by drawer and
 * toolbar close events. Otherwise it shows a dialog, and that dialog's download button queues the
 * annotation's product id with ProductDownloadManager.
 */
package quabevio.melvovio.adapters

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.events.NavigateToVerseEvent
import quabevio.melvovio.fragments.ToolbarFragment
import quabevio.melvovio.fragments.drawer.DrawerFragment
import quabevio.melvovio.util.UIUtils

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation

import de.greenrobot.event.EventBus

import unnamed.Annotation
import unnamed.LibraryDocument
import unnamed.ProductDownloadManager
import unnamed.TypedArray2

class DrawerChildHelper {
    companion object{
        fun createBackground(colorValue: Int): Drawable {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            // The 2dp radius is converted to pixels for the current screen density.
            shape.cornerRadius = UIUtils.convertDpToPixels(2f)
            shape.color = ColorStateList.valueOf(colorValue)
            return shape
        }

        fun navToAnnotation(activity: Activity, annotation: Annotation){
            var document: LibraryDocument? = otLibrary.getInstance().getDocumentCached(annotation.productId)
            val endLocation: otVerseLocation? = annotation.endLocation
            // The fallback applies only when an end location exists. With no cached document and
            // no end location, the dialog path follows.
            if (document == null && endLocation != null) {
                //  find first document and navigate to it
                document = otLibrary.getInstance().getFirstDocument()
            }
            // A document that exists but has no content is handled like a missing one, so the user
            // is offered a download.
            if (document == null || !document.hasContent()) {
                showRedownloadBookDialog(activity, annotation.productId)
            } else {
                // The verse event goes through the default EventBus, while both close events go
                // through UXEventBus, and they are posted after navigation.
                EventBus.getDefault().post(
                    NavigateToVerseEvent(
                        1L,
                        annotation.startLocation, document
                    )
                )
                UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
                UXEventBus.getDefault().post(ToolbarFragment.CloseToolbarAndStudyBar())
            }

        }

        private fun showRedownloadBookDialog(activity: Activity, productId: Long) {
            // The product is looked up again only for its title. A null document switches to the
            // message without a title, which has no download button.
            val doc: LibraryDocument? = otLibrary.getInstance().getDocumentCached(productId)
            val title: CharSequence?
            if (doc != null) {
                title = doc.GetTitle()
            } else {
                title = null
            }
            val listener: DialogInterface.OnClickListener = object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        val productsIds: TypedArray2<Long> = TypedArray2(java.lang.Long.TYPE, productId)
                        ProductDownloadManager.advanceQueue().enqueueProducts(productsIds, false, false)
                    }
            }
            val alertDialogBuilder = AlertDialog.Builder(activity)
            if (title != null) {
                // The resource string is a format pattern that receives the document title.
                val message = activity.getString(R.string.resource_missing_for_annotation)
                alertDialogBuilder
                    .setMessage(String.format(message, title))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.download, listener)
                    .create()
                    .show()
            } else {
                val message = activity.getString(R.string.resource_missing_for_annotation_unknown)
                alertDialogBuilder
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.ok, null)
                    .create()
                    .show()
            }
        }
    }
}
