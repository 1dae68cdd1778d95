/*
 * Binds one ebook tile in the library grid to a LibraryViewHolder. bindView first runs
 * GridResource.commonBindView, which sets the status label's text and colour, the card elevation
 * and the long-press handler. It then runs three passes in a fixed order: download controls,
 * open-book state, then the selection checkbox. A later pass can overwrite a visibility an earlier
 * one set, so the last pass to touch a view decides what shows. For example, an open book's label
 * reads "currently reading" unless the selection checkbox is shown, which hides it.
 */
package quabevio.melvovio.fragments.library.data

import android.view.View
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.TYPE_ITEM_GRID_PHONE
import quabevio.melvovio.fragments.library.adapters.TYPE_ITEM_GRID_TABLET
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.UIUtils
import core.otBook.library.otLibrary

/**
 * Always passes false as isAudio to GridResource; selectedVisible and selected are vars, so they
 * can change between binds.
 */
class EbookGridResource(
    productId: Long,
    listPosition: Int,
    downloadProgress: Int,
    isDownloading: Boolean,
    isEditingFavorites: Boolean,
    isOpen: Boolean,
    expiredState: ExpirationState,
    callback: Resource.Callback,
    var selectedVisible: Boolean,
    var selected: Boolean
): GridResource(productId, listPosition, downloadProgress, false, isDownloading, isEditingFavorites, isOpen, expiredState, callback) {

    /**
     * Handles the view logic for downloads, progress indicators, and selection.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     * @param payload Optional diffing object for efficient list changes.
     */
    override fun bindView(holder: LibraryViewHolder, payload: Any?) {
        super.commonBindView(holder, payload)

        handleDownloadArrows(holder)
        handleIsOpen(holder)
        // Runs last so that a visible selection checkbox hides gridDownloadingLabel even after
        // handleIsOpen made it visible.
        handleIsSelected(holder)
    }

    override fun getViewType(): Int {
        // Phone and tablet grids use different view types
        return if(UIUtils.isPhone()) TYPE_ITEM_GRID_PHONE else TYPE_ITEM_GRID_TABLET
    }

    /**
     * Resolves downloading, cancel, and expiration states to manage arrow display.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     */
    private fun handleDownloadArrows(holder: LibraryViewHolder) {
        // doc may be null here; only the branches at 73 and 88 check it before use.
        val doc = otLibrary.getInstance().getDocumentCached(productId)
        val isExpiredToday = expiredState == ExpirationState.NearlyExpired

        // Branches are tried top to bottom and only the first match applies. For example, a
        // downloaded book in edit mode takes the isEditingFavorites branch, which leaves
        // gridDownloadingLabel as commonBindView set it.
        when {
            // This branch outranks selection, editing, downloaded content and an active download;
            // it leaves downloadCancel as it was.
            SubscriptionUtil.isSubscriptionExpired(doc) -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.gridDownloadingLabel.visibility = View.VISIBLE
            }

            selectedVisible -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.GONE
            }

            isEditingFavorites -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.GONE
            }

            // Content already on hand hides every download control and the label.
            doc != null && doc.hasContent() -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.GONE
                holder.gridDownloadingLabel.visibility = View.GONE
            }

            isDownloading -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.VISIBLE
                holder.gridDownloadingLabel.setText(R.string.library_downloading)
                holder.gridDownloadingLabel.visibility = View.VISIBLE
            }

            // When book info is ready but there is no content, downloadBibleArrow is shown in
            // place of downloadArrow.
            doc != null && doc.isBookInfoReady() -> {
                holder.downloadArrow.visibility = View.GONE
                holder.downloadBibleArrow.visibility = View.VISIBLE
                holder.downloadCancel.visibility = View.GONE
                holder.gridDownloadingLabel.visibility = View.GONE
            }

            else -> {
                holder.downloadArrow.visibility = View.VISIBLE
                holder.downloadBibleArrow.visibility = View.GONE
                holder.downloadCancel.visibility = View.GONE
                holder.gridDownloadingLabel.visibility = View.GONE
            }
        }

        // Applied after the when, so a nearly expired item shows the label even when a branch
        // above hid it, such as one with downloaded content.
        if (isExpiredToday) {
            holder.gridDownloadingLabel.visibility = View.VISIBLE
        }
    }

    /**
     * Handles states overlapping for currently open items.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     */
    private fun handleIsOpen(holder: LibraryViewHolder) {
        if (isOpen) {
            holder.downloadCancel.visibility = View.GONE
            holder.progressView.visibility = View.GONE
            // Replaces the text that commonBindView or the downloading branch wrote.
            holder.gridDownloadingLabel.setText(R.string.library_currently_reading)
            holder.gridDownloadingLabel.visibility = View.VISIBLE
        }
    }

    /**
     * Manages the checked state visibility for items under active selection.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     */
    private fun handleIsSelected(holder: LibraryViewHolder) {
        // The checkbox is written only when its state differs from selected, so an unchanged item
        // leaves it untouched.
        if (holder.selected.isChecked && !selected) {
            holder.selected.isChecked = selected
        } else if (!holder.selected.isChecked && selected) {
            holder.selected.isChecked = selected
        }

        holder.selected.visibility = if (selectedVisible) View.VISIBLE else View.GONE

        if (selectedVisible) holder.gridDownloadingLabel.visibility = View.GONE
    }
}
