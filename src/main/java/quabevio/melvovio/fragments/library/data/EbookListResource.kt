package quabevio.melvovio.fragments.library.data

import android.view.View
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.TYPE_ITEM
import core.otBook.library.otLibrary

/**
 * List row for an ebook. isAudio is always false, and unlike the grid cell it has no selection
 * state.
 */
class EbookListResource(
    productId: Long,
    listPosition: Int,
    downloadProgress: Int,
    isDownloading: Boolean,
    isEditingFavorites: Boolean,
    isOpen: Boolean,
    expiredState: ExpirationState,
    callback: Resource.Callback,
): ListResource(productId, listPosition, downloadProgress, false, isDownloading, isEditingFavorites, isOpen, expiredState, callback) {

    /**
     * Handles the view logic for download button, progress, and expiration.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     * @param payload Optional diffing object for efficient list changes.
     */
    override fun bindView(holder: LibraryViewHolder, payload: Any?) {
        super.commonBindView(holder, payload)
        handleDownloadArrows(holder)
        handleIsOpen(holder)
    }

    /**
     * Resolves downloading, cancel, and expiration states to manage arrow display.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     */
    private fun handleDownloadArrows(holder: LibraryViewHolder) {
        val doc = otLibrary.getInstance().getDocumentCached(productId)

        // The first match wins. The Expired branch leaves downloadCancel as it was.
        when {
            expiredState == ExpirationState.Expired -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
            }

            isEditingFavorites -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.GONE
            }

            // Downloaded content hides every download control before the downloading state is
            // checked.
            doc != null && doc.hasContent()-> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.GONE
            }

            isDownloading -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.VISIBLE
            }

            else -> {
                holder.downloadArrow.visibility = View.VISIBLE
                holder.downloadBibleArrow.visibility = View.GONE
            }
        }
    }

    /**
     * Handles states overlapping for currently open items.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     */
    private fun handleIsOpen(holder: LibraryViewHolder) {
        // Runs after handleDownloadArrows, so an open item hides all download controls whatever
        // branch was taken. List rows put the status in audioProgressText rather than
        // gridDownloadingLabel.
        if (isOpen) {
            holder.downloadCancel.visibility = View.GONE
            holder.downloadArrow.visibility = View.GONE
            holder.downloadBibleArrow.visibility = View.GONE
            holder.progressView.visibility = View.GONE
            holder.audioProgressText.setText(R.string.library_currently_reading)
            holder.audioProgressText.visibility = View.VISIBLE
        }
    }

    override fun getViewType(): Int {
        return TYPE_ITEM
    }
}
