package quabevio.melvovio.fragments.library.data

import android.os.Build
import android.util.TypedValue
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.subscriptions.SubscriptionUtil
import core.otBook.library.otLibrary
import unnamed.ProductDownloadManager

/**
 * Base for grid cells. Subclasses call commonBindView before their own visibility logic, which
 * then overrides label visibility and text.
 */
abstract class GridResource(
    productId: Long,
    listPosition: Int,
    downloadProgress: Int,
    isAudio: Boolean,
    isDownloading: Boolean,
    isEditingFavorites: Boolean,
    isOpen: Boolean,
    expiredState: ExpirationState,
    callback: Resource.Callback
) : Resource(
    productId,
    listPosition,
    downloadProgress,
    isAudio,
    isDownloading,
    isEditingFavorites,
    isOpen,
    expiredState,
    callback
) {

    /**
     * Common logic for all grid-based resources.
     *
     * @param holder The UI holder housing the views to update.
     * @param payload Payload passed on to the base binding.
     */
    override fun commonBindView(holder: LibraryViewHolder, payload: Any?) {
        super.commonBindView(holder, payload)

        handleDownloadState(holder)
        handleCardView(holder, isEditingFavorites)
        handleLongPress(holder)
    }

    /**
     * Evaluates the download status, expiration state, and updates the status text
     * and appropriately colors the [gridDownloadingLabel].
     *
     * @param holder The UI holder housing the views to update.
     */
    private fun handleDownloadState(holder: LibraryViewHolder) {
        // Expiry wording is shown only when the callback allows it. Otherwise the label falls
        // through to download status.
        val recentExpiredNotifyAvail = callback.shouldShowRecentlyExpired()
        val iap = otLibrary.getInstance().getDocumentCached(productId)
        val isExpired = expiredState == ExpirationState.Expired
        val isExpiredToday = expiredState == ExpirationState.NearlyExpired

        val context = holder.itemView.context
        val expiredLabel = SubscriptionUtil.getExpiredLabel(context, iap)
        val downloadStatus = ProductDownloadManager.advanceQueue().getProductStatus(productId)
        var downloadLabel = ""

        // Determine the appropriate label text based on expiration/download status
        when {
            isExpired && recentExpiredNotifyAvail -> {
                downloadLabel = expiredLabel
            }
            isExpiredToday && recentExpiredNotifyAvail -> {
                downloadLabel = context.getString(R.string.subscription_expiring_soon)
            }
            else -> {
                // Any other status leaves the label empty.
                when (downloadStatus) {
                    7 -> {
                        downloadLabel = context.getString(R.string.downloading)
                    }
                    12 -> {
                        downloadLabel = context.getString(R.string.library_file_processing)
                    }
                }
            }
        }

        // Update label text
        holder.gridDownloadingLabel.text = downloadLabel

        // Map the theme color before assigning it to the gridDownloadingLabel
        val typedValue = TypedValue()
        // The colour rule is looser than the text rule. An Expired item gets the
        // otStyledBackground colour even when recentExpiredNotifyAvail is false, while its label
        // then shows download text or nothing.
        if (isExpired || (isExpiredToday && recentExpiredNotifyAvail)) {
            context.theme.resolveAttribute(R.attr.otStyledBackground, typedValue, true)
        } else {
            context.theme.resolveAttribute(R.attr.otThemedText, typedValue, true)
        }

        holder.gridDownloadingLabel.setTextColor(typedValue.data)
    }

    /**
     * Manages the elevation and shadow drawing for the card view.
     * Elevates the card further when in edit mode.
     *
     * @param holder The UI holder housing the views to update.
     * @param isEditing Whether favorites are being edited.
     */
    private fun handleCardView(holder: LibraryViewHolder, isEditing: Boolean) {
        // elevation exists only from API 21. Older versions keep the layout's default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isEditing) {
                holder.cardView.elevation = 25.0f
            } else {
                holder.cardView.elevation = 15.0f
            }
        }
    }

    /**
     * Handles long-press interaction on the main card body.
     * Triggers the contextual callback as long as the user isn't already editing favorites.
     *
     * @param holder The UI holder housing the views to update.
     */
    private fun handleLongPress(holder: LibraryViewHolder) {
        holder.container.setOnLongClickListener { view ->
            if (!isEditingFavorites) {
                callback.longPressed(view, this)
            }
            // Returns true even while editing favorites, so the long press is always consumed.
            return@setOnLongClickListener true
        }
    }
}
