/*
 * Binds one audiobook tile in the library grid, adding audio state on top of the shared grid
 * binding. bindView runs commonBindView first, then reading progress, download arrows,
 * ready-to-play and currently-open, in that order, so later steps overwrite the label text set by
 * earlier ones. readingProgress is loaded lazily: the NOT_YET_LOADED marker queues a load with the
 * reading progress controller, which is handed this resource. readingProgress, isAudioDownloaded
 * and readyToPlay are vars and can change between binds.
 */
package quabevio.melvovio.fragments.library.data

import android.view.View
import quabevio.melvovio.R
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.library.LibraryFragment
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.TYPE_ITEM_GRID_PHONE_AUDIO
import quabevio.melvovio.fragments.library.adapters.TYPE_ITEM_GRID_TABLET_AUDIO
import quabevio.melvovio.fragments.library.tasks.HandleProgressStateController
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.UIUtils
import core.otBook.library.otLibrary
import unnamed.AudioBook

/**
 * GridResource takes downloadProgress before listPosition, the reverse of ListResource; both are
 * Int, so swapping them would still compile.
 */
class AudioGridResource(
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
) : GridResource(
    productId, downloadProgress, listPosition, true,
    isDownloading, isEditingFavorites, isOpen, expiredState, callback
) {

    /**
     * Phones and tablets use different grid layouts, so the returned view type depends on the
     * device.
     */
    override fun getViewType(): Int {
        return if (UIUtils.isPhone()) TYPE_ITEM_GRID_PHONE_AUDIO else TYPE_ITEM_GRID_TABLET_AUDIO
    }

    override fun bindView(holder: LibraryViewHolder, payload: Any?) {
        commonBindView(holder, payload)
        handleReadingProgress(holder)
        handleDownloadArrows(holder)
        handleReadyToPlay(holder)
        handleIsOpen(holder)
    }

    private fun handleReadingProgress(holder: LibraryViewHolder) {
        // display reading progress, or queue loading it when not yet loaded
        if (readingProgress == null || readingProgress == "") {
            if (holder.audioProgressText != null) {
                holder.audioProgressText.setText("")
                holder.audioProgressText.setVisibility(View.GONE)
            }
        } else if (readingProgress == NOT_YET_LOADED) {
            if (holder.audioProgressText != null) {
                holder.audioProgressText.setText("")
                holder.audioProgressText.setVisibility(View.GONE)
            }
            LibraryFragment.Companion.getReadingProgressController().que(
                HandleProgressStateController.HandleProgressParams(
                    this, holder.itemView.context,
                    productId, true, true
                )
            )
        } else {
            if (holder.audioProgressText != null) {
                holder.audioProgressText.setText(readingProgress)
                holder.audioProgressText.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Checks run in priority order and the first match wins: expired subscription hides both
     * arrows, a linked audiobook shows only the Bible arrow, edit mode hides all three buttons, a
     * finished download hides the arrows, otherwise the plain arrow shows only when no download is
     * running.
     */
    private fun handleDownloadArrows(holder: LibraryViewHolder) {
        // The safe call on a null AudioBook makes the second check false, so the item falls
        // through to the later checks.
        val ad: AudioBook? = AudioUtil.GetAudioBook(productId)
        val gz = otLibrary.getInstance().getDocumentCached(productId)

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
        } else {
            if (isDownloading) {
                holder.downloadArrow.setVisibility(View.GONE)
                holder.downloadBibleArrow.setVisibility(View.GONE)
            } else {
                holder.downloadArrow.setVisibility(View.VISIBLE)
                holder.downloadBibleArrow.setVisibility(View.GONE)
            }
        }
    }

    /**
     * When false the label is not touched, and handleIsOpen may still overwrite it afterwards.
     */
    private fun handleReadyToPlay(holder: LibraryViewHolder) {
        if (readyToPlay) {
            holder.gridDownloadingLabel
                .setText(holder.itemView.context.resources.getText(R.string.library_ready_to_play))
            holder.gridDownloadingLabel.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Runs last, so currently-listening wins over ready-to-play on the shared label.
     */
    private fun handleIsOpen(holder: LibraryViewHolder) {
        if (isOpen) {
            holder.downloadCancel.setVisibility(View.GONE)
            holder.gridDownloadingLabel.setText(R.string.library_currently_listening)
            holder.gridDownloadingLabel.setVisibility(View.VISIBLE)
        }
    }
}
