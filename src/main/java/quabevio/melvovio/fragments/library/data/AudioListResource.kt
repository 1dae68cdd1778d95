/*
 * Binds one audiobook row in the library list on top of the shared list binding. bindView calls
 * commonBindView, then sets the status text from download state or reading progress, then the
 * download, Bible and cancel buttons, and finally overrides the status text if the book is open.
 * Unlike the grid tile, a null readingProgress here is what triggers the progress load, and all
 * arrow branches except the expired one set downloadCancel explicitly.
 */
package quabevio.melvovio.fragments.library.data

import android.view.View
import quabevio.melvovio.R
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.library.LibraryFragment
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.TYPE_ITEM_AUDIO
import quabevio.melvovio.fragments.library.tasks.HandleProgressStateController
import quabevio.melvovio.subscriptions.SubscriptionUtil
import core.otBook.library.otLibrary
import unnamed.AudioBook
import unnamed.LibraryDocument
import unnamed.ProductDownloadManager

/**
 * ListResource takes listPosition before downloadProgress, the reverse of GridResource; both are
 * Int, so a swap would still compile.
 */
class AudioListResource(
    productId: Long,
    listPosition: Int,
    downloadProgress: Int,
    isDownloading: Boolean,
    isEditingFavorites: Boolean,
    isOpen: Boolean,
    expiredState: ExpirationState,
    callback: Resource.Callback,
    var readingProgress: String?,
    var isAudioDownloaded: Boolean,
    var readyToPlay: Boolean
) : ListResource(
    productId, listPosition, downloadProgress, true, isDownloading,
    isEditingFavorites, isOpen, expiredState, callback
) {

    override fun getViewType(): Int {
        return TYPE_ITEM_AUDIO
    }

    override fun bindView(holder: LibraryViewHolder, payload: Any?) {
        commonBindView(holder, payload)
        handleDownloadState(holder)
        handleDownloadArrows(holder)
        handleIsOpen(holder)
    }

    /**
     * Download status is checked before readyToPlay and reading progress, so an active download or
     * processing step shows in place of either.
     */
    private fun handleDownloadState(holder: LibraryViewHolder) {
        val doc: LibraryDocument = otLibrary.getInstance().getDocumentCached(productId)
        val productStatus = ProductDownloadManager.getInstance().getProductStatus(doc.getProductId())
        // 7: downloading, 12: downloaded files still being processed
        if (productStatus == 7) {
            holder.audioProgressText.setText(R.string.downloading)
        } else if (productStatus == 12) {
            holder.audioProgressText.setText(R.string.library_file_processing)
        } else if (readyToPlay) {
            holder.audioProgressText.setText(R.string.library_ready_to_play)
        } else {
            // Text is cleared first so a recycled row shows nothing while progress loads; an empty
            // string is shown as-is here, whereas the grid tile hides it.
            holder.audioProgressText.setText("")
            if (readingProgress != null) {
                holder.audioProgressText.setText(readingProgress)
                holder.audioProgressText.setVisibility(View.VISIBLE)
            } else {
                // Queues the load with false and isAudio as flags, unlike the grid variant's true
                // and true.
                LibraryFragment.Companion.getReadingProgressController().que(
                    HandleProgressStateController.HandleProgressParams(
                        this, holder.itemView.context,
                        productId, false, isAudio
                    )
                )
            }
        }
    }

    /**
     * Same priority order as the grid tile: expired subscription, linked audiobook, edit mode,
     * downloaded, downloading, and the first match wins.
     */
    private fun handleDownloadArrows(holder: LibraryViewHolder) {
        val gz: LibraryDocument = otLibrary.getInstance().getDocumentCached(productId)
        val ad: AudioBook? = AudioUtil.GetAudioBook(gz.getProductId())

        //hide download arrow when subscription is expired
        if (SubscriptionUtil.isSubscriptionExpired(gz)) {
            holder.downloadArrow.setVisibility(View.GONE)
            holder.downloadBibleArrow.setVisibility(View.GONE)
            //hide download arrow for bible-supported productIDs
        } else if (ad?.getAudiobook() != null) {
            holder.downloadArrow.setVisibility(View.GONE)
            holder.downloadBibleArrow.setVisibility(View.VISIBLE)
            holder.downloadCancel.setVisibility(View.GONE)
            // hide download arrow when Edit button is pushed
        } else if (isEditingFavorites) {
            holder.downloadArrow.setVisibility(View.GONE)
            holder.downloadBibleArrow.setVisibility(View.GONE)
            holder.downloadCancel.setVisibility(View.GONE)
            // hide down arrow once downloaded
        } else if (isAudioDownloaded) {
            holder.downloadArrow.setVisibility(View.GONE)
            holder.downloadBibleArrow.setVisibility(View.GONE)
            holder.downloadCancel.setVisibility(View.GONE)
        } else if (isDownloading) {
            holder.downloadArrow.setVisibility(View.GONE)
            holder.downloadBibleArrow.setVisibility(View.GONE)
            holder.downloadCancel.setVisibility(View.VISIBLE)
        } else {
            holder.downloadArrow.setVisibility(View.VISIBLE)
            holder.downloadBibleArrow.setVisibility(View.GONE)
            holder.downloadCancel.setVisibility(View.GONE)
        }
    }

    /**
     * Runs last, so currently-listening replaces any download or progress text set by
     * handleDownloadState.
     */
    private fun handleIsOpen(holder: LibraryViewHolder) {
        if (isOpen) {
            holder.audioProgressText.setText(R.string.library_currently_listening)
            holder.audioProgressText.setVisibility(View.VISIBLE)
        }
    }
}
