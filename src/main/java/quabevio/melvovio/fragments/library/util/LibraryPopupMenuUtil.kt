/*
 * Builds and shows the overflow menu for one library item, and sends each choice to a helper. The
 * menu layout and which favorite item shows depend on the document at the time the menu opens.
 * Each click looks the document up again, so actions use its current state. Favorite toggling runs
 * on an IO coroutine and then returns to the main thread to post an event and call the Callback.
 * Deleting runs in an AsyncTask on the shared thread pool.
 */
package quabevio.melvovio.fragments.library.util

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.audio.AudioDetailsFragment
import quabevio.melvovio.fragments.audio.AudioDownloadFragment
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.data.ToggledFavoriteEvent
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.LibraryDocument

class LibraryPopupMenuUtil {

    interface Callback {
        fun showCopyrightDialog(documentData: LibraryDocument)
        fun toggledFavorites(productId: Long)
    }

    companion object {
        fun showItemPopupMenu(anchor: View, productId: Long, callback: Callback) {
            // Precondition: productId must resolve to a cached document, since doc is used without
            // a null check.
            val doc = otLibrary.getInstance().getDocumentCached(productId)

            // Document type 2 is audio
            val r = if (doc.documentType == 2) {
                // Audio documents get a separate menu resource, which must also define the items
                // looked up below.
                R.menu.library_audio
            } else {
                R.menu.library
            }
            val popUpMenu = PopupMenu(anchor.context, anchor, Gravity.RIGHT)
            popUpMenu.inflate(r)
            val popupMenu = popUpMenu.menu
            val removeFavorite = popupMenu.findItem(R.id.remove_favorite)
            // Only one favorite item is visible: "remove" when the document is already on the
            // shelf, "add" otherwise.
            removeFavorite.isVisible = doc.isAvailableInLibrary
            val addFavorite = popupMenu.findItem(R.id.add_favorite)
            addFavorite.isVisible = !doc.isAvailableInLibrary

            // The document is fetched again when a menu item is clicked, because shelf state may
            // have changed since the menu was built.
            popUpMenu.setOnMenuItemClickListener { menuItem ->

                val freshDoc = otLibrary.getInstance().getDocumentCached(productId)
                when (menuItem.itemId) {
                    R.id.delete -> {
                        deleteDoc(freshDoc)
                        true
                    }

                    R.id.info -> {
                        showInfo(anchor.context, freshDoc, callback)
                        true
                    }

                    R.id.add_favorite,
                    R.id.remove_favorite -> {
                        toggleFavorite(freshDoc, callback)
                        true
                    }

                    R.id.manage_storage -> {
                        showAudioDownloads(anchor.context, freshDoc.productId)
                        true
                    }

                    else -> false
                }
            }

            // On tablets the menu is shown through MenuPopupHelper so that icons can be forced to
            // show; phones use the plain popup.
            if (UIUtils.isTablet()) {
                val popup = MenuPopupHelper(anchor.context, popUpMenu.menu as MenuBuilder)
                popup.setAnchorView(anchor)
                popup.setForceShowIcon(true)
                popup.show()

            } else {
                popUpMenu.show()
            }
        }

        private fun deleteDoc(doc: LibraryDocument) {
            // THREAD_POOL_EXECUTOR allows this delete to run in parallel with other AsyncTasks,
            // not in the serial queue.
            DeleteAndHideTask(doc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }

        private fun showInfo(context: Context, doc: LibraryDocument, callback: Callback) {
            // Audio books show their details screen when they can be opened
            if (doc.documentType == 2) {

                if (AudioUtil.canOpenAudio(doc.productId)) {
                    val extras = Bundle()
                    extras.putLong("ProductID", doc.productId)
                    // The target-container extra tells the launched fragment to go into the
                    // dialog's container.
                    extras.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                    DialogActivity.launch(context, AudioDetailsFragment::class.java, extras)
                }
            } else {
                callback.showCopyrightDialog(doc)
            }
        }

        private fun toggleFavorite(doc: LibraryDocument, callback: Callback) {
            GlobalScope.launch(Dispatchers.IO) {
                // The choice uses the state read at click time, so a shelved document is removed
                // and any other is added.
                if (doc.isAvailableInLibrary) {

                    otLibrary.getInstance().removeDocumentFromShelf(doc)
                } else {

                    otLibrary.getInstance().addDocumentToShelf(doc)
                }

                // Back on the main thread, the library event is posted first and then the caller's
                // callback runs, both after the shelf change has finished.
                launch(Dispatchers.Main) {
                    val event = ToggledFavoriteEvent()
                    EventBusLibrary.getDefault().post(event)
                    callback.toggledFavorites(doc.productId)

                }
            }
        }

        private fun showAudioDownloads(context: Context, productId: Long) {
            val extras = Bundle()
            extras.putLong("ProductID", productId)
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            // Uses the same "ProductID" and target-container extras as the audio details screen,
            // but opens the download manager fragment.
            DialogActivity.launch(context, AudioDownloadFragment::class.java, extras)
        }
    }
}
