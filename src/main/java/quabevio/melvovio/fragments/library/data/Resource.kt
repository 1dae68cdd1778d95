/*
 * Models one library item, either ebook or audio, shown in a grid or a list, and draws its state
 * onto a LibraryViewHolder. The companion's createInstance looks up the cached document and builds
 * one of four concrete subclasses. Each bind then runs commonBindView, with subclass drawing in
 * bindView. The mutable flags held on the resource, such as isDownloading, downloadProgress and
 * isEditingFavorites, are read again on every bind, so the view always redraws from them. Clicks,
 * refresh requests and display choices are passed back to the adapter through Callback.
 */
package quabevio.melvovio.fragments.library.data

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.View

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.fragments.audio.AudioDownloadFragment
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.tasks.GetCoverImage
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.CoverImageCache

import com.squareup.picasso.Picasso

import core.otBook.library.otLibrary

import unnamed.ProductDownloadManager

/**
 * The var fields are changed between binds by the adapter and by the handlers below. The next bind
 * redraws the holder from their current values. expiredState is fixed at construction, so it only
 * changes when a new instance is created.
 */
abstract class Resource(
    val productId: Long,
    var listPosition: Int,
    var downloadProgress: Int,
    val isAudio: Boolean,
    var isDownloading: Boolean,
    var isEditingFavorites: Boolean,
    var isOpen: Boolean,
    val expiredState: ExpirationState,
    val callback: Callback
) {

    /**
     * Every listener is set again on each bind so that it captures this resource rather than one
     * bound to the holder earlier. The cover is reset first, so a recycled holder never keeps the
     * previous item's image. The finish animation runs before the progress and cancel handlers,
     * which then set visibility from isDownloading.
     */
    open fun commonBindView(holder: LibraryViewHolder, payload: Any?) {
        handleCoverImage(holder)
        handleCheckbox(holder)

        holder.container.setOnClickListener {
            callback.containerClicked(holder.itemView.context, this)
        }

        // Only downloadArrow is null-checked. Holders that have it are also expected to have
        // downloadBibleArrow.
        if (holder.downloadArrow != null) {
            holder.downloadArrow.setOnClickListener {
                callback.downloadArrowClicked(this)
            }
            holder.downloadBibleArrow.setOnClickListener {
                callback.downloadBibleArrowClicked(this)
            }
        }

        // The payload comes from a partial bind. The animation only plays for this marker, not for
        // a full rebind.
        if (payload is AnimateDownloadFinished) {
            animateDownloadFinished(holder)
        }

        handleDownloadProgress(holder)
        handleCancelDownloadButton(holder)
        handleFavoriteVisibility(holder)
        handleSubscriptionMask(holder)
    }

    /**
     * Cover precedence: the missing-cover placeholder first, then a bundled drawable for the fixed
     * ids, then the cached file. For example, id 16615 shows R.drawable.kjv and returns without
     * touching the cache. A null cache entry starts a GetCoverImage fetch and leaves the
     * placeholder in place. The "NO_COVER_IMAGE" path also keeps the placeholder.
     */
    private fun handleCoverImage(holder: LibraryViewHolder) {
        val missing =
            if (isAudio)
                R.drawable.generic_missing_audio_cover
            else
                R.drawable.generic_missing_book_cover
        holder.coverImage.setImageResource(missing)
        val firstRunCoverImage = getFirstRunCoverImage(productId)
        if (firstRunCoverImage != -1) {
            holder.coverImage.setImageResource(firstRunCoverImage)
            return
        }
        val file = CoverImageCache.get(productId)
        if (file == null) {
            GetCoverImage.run(productId, isAudio)
        } else if (file.path != "NO_COVER_IMAGE") {
            // fit() scales the file to the ImageView's size, and the placeholder shows while
            // Picasso loads it.
            Picasso.get().load(file).placeholder(missing).fit().into(holder.coverImage)
        }
    }

    /**
     * Opens AudioDownloadFragment inside DialogActivity. The bundle tells the fragment to use
     * dialog_fragment_container as its target and which ProductID to work on.
     */
    private fun launchAudioDownloadFragment(productId: Long) {
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        val bundle = Bundle()
        bundle.putInt(
            FragmentTargetContainers.TargetKey,
            R.id.dialog_fragment_container
        )
        bundle.putLong("ProductID", productId)
        DialogActivity.launch(
            activity,
            AudioDownloadFragment::class.java,
            bundle
        )
    }

    private fun handleCheckbox(holder: LibraryViewHolder) {
        // The old listener is removed before isChecked is set from the shelf state. Otherwise that
        // assignment would fire the previous bind's listener and add or remove a document on the
        // shelf.
        holder.checkBox.setOnCheckedChangeListener(null)
        if (isEditingFavorites) {
            holder.checkBox.visibility = View.VISIBLE
            // The document is looked up once and captured by the listener below, so toggling the
            // box changes that document's shelf link.
            val document = otLibrary.getInstance().getDocumentCached(productId)
            holder.checkBox.isChecked =
                otLibrary.getInstance().hasProductLink(document)
            holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    otLibrary.getInstance().addDocumentToShelf(document)
                } else {
                    otLibrary.getInstance().removeDocumentFromShelf(document)
                }
            }
        } else {
            holder.checkBox.visibility = View.GONE
        }
    }

    /**
     * Scales progressView from 1 to 2 over 500 ms. On end, it hides the view and restores scale 1,
     * so a recycled holder is not left enlarged. It then clears isDownloading, refetches the cover
     * and asks the adapter to refresh this item.
     */
    private fun animateDownloadFinished(holder: LibraryViewHolder) {
        holder.progressView.visibility = View.VISIBLE
        val opacityAnimation = ValueAnimator.ofFloat(1f, 2f)
        opacityAnimation.duration = 500

        opacityAnimation.addUpdateListener {
            val value = it.animatedValue as Float
            holder.progressView.scaleX = value
            holder.progressView.scaleY = value
            holder.progressView.invalidate()
        }

        val animatorSet = AnimatorSet()
            .apply {
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        holder.progressView.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        holder.progressView.visibility = View.GONE
                        holder.progressView.scaleX = 1f
                        holder.progressView.scaleY = 1f
                        // This is cleared before notifyItemNeedsRefresh, so the rebind hides the
                        // progress ring and cancel button.
                        isDownloading = false
                        GetCoverImage.run(productId, isAudio)
                        callback.notifyItemNeedsRefresh(this@Resource)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                play(opacityAnimation)
                start()
            }
    }

    private fun handleDownloadProgress(holder: LibraryViewHolder) {
        // Progress is set even when the view is hidden, so the value is already right when it
        // becomes visible.
        holder.progressView.setProgress(downloadProgress)
        if (isDownloading) {
            holder.progressView.visibility = View.VISIBLE
        } else {
            holder.progressView.visibility = View.GONE
        }
    }

    private fun handleCancelDownloadButton(holder: LibraryViewHolder) {
        holder.downloadCancel.visibility = if (isDownloading) View.VISIBLE else View.GONE
        // A cancel click stops the download and resets this resource's state to not downloading at
        // 0 progress. It then chooses which download arrow to show, without waiting for a rebind.
        holder.downloadCancel.setOnClickListener {
            handleCancelDownload(holder)
            isDownloading = false
            downloadProgress = 0

            // For audio, an AudioUtil book whose getAudiobook() is non-null shows
            // downloadBibleArrow. A missing book, or a null getAudiobook(), shows downloadArrow.
            // Non-audio items always show downloadArrow.
            if (isAudio) {
                val book = AudioUtil.GetAudioBook(productId)
                if (book != null && book.getAudiobook() != null) {
                    holder.downloadArrow.visibility = View.GONE
                    holder.downloadBibleArrow.visibility = View.VISIBLE
                } else {
                    holder.downloadArrow.visibility = View.VISIBLE
                    holder.downloadBibleArrow.visibility = View.GONE
                }
            } else {
                holder.downloadArrow.visibility = View.VISIBLE
                holder.downloadBibleArrow.visibility = View.GONE
            }
        }
    }

    /**
     * Two cancellation paths. Any document that the advance queue finds by productId is cancelled
     * there. A document of type 2 is also cancelled through DownloadProductUtils. Each path hides
     * the progress and cancel views itself. With no cached document nothing is cancelled, but the
     * caller still resets the flags.
     */
    private fun handleCancelDownload(holder: LibraryViewHolder) {
        val document = otLibrary.getInstance().getDocumentCached(productId)
        document?.apply {
            // Inside apply, this.productId is the document's productId, not the resource field.
            ProductDownloadManager.advanceQueue().findDocument(this.productId)?.let {
                ProductDownloadManager.advanceQueue().cancelDocument(it)
                holder.progressView.visibility = View.GONE
                holder.downloadCancel.visibility = View.GONE
            }
        }

        // Audio products are downloaded separately and need their own cancellation.
        if (document != null && document.documentType == 2) {
            DownloadProductUtils.cancelDownloadProduct(holder.itemView.context, document.productId)
            holder.progressView.visibility = View.GONE
            holder.downloadCancel.visibility = View.GONE
        }
    }

    private fun handleFavoriteVisibility(holder: LibraryViewHolder) {
        // Applies the same visibility rule as handleCheckbox, later in commonBindView.
        if (isEditingFavorites) {
            holder.checkBox.visibility = View.VISIBLE
        } else {
            holder.checkBox.visibility = View.GONE
        }
    }

    fun isMinified(): Boolean {
        // Delegates to the companion lookup by this resource's productId.
        return isMinified(productId)
    }

    private fun handleSubscriptionMask(holder: LibraryViewHolder) {
        // The mask shows only when the state is Expired and the callback allows it. NearlyExpired
        // and None are never masked; for example, Expired with shouldShowRecentlyExpired() false
        // gives GONE.
        val showRecentlyExpired = callback.shouldShowRecentlyExpired()
        val visibility =
            if (expiredState == ExpirationState.Expired && showRecentlyExpired)
                View.VISIBLE
            else
                View.GONE
        holder.subscriptionMask.visibility = visibility
    }

    /**
     * Defines the view to be drawn in a particular ViewHolder.
     *
     * @return - the associated view type.
     */
    abstract fun getViewType(): Int

    /**
     * Bind implementors are intended to update the resource portions of the view.
     */
    abstract fun bindView(holder: LibraryViewHolder, payload: Any?)

    /*
     * Return the first-run cover image. Return -1 if it's not a document we need to cover here.
     */
    private fun getFirstRunCoverImage(productId: Long): Int {
        // Each of these fixed product ids maps to a bundled drawable. Any other id returns -1,
        // which handleCoverImage takes as a sign to fall through to the cache.
        if (productId == 16615L) {
            return R.drawable.kjv
        }
        if (productId == 16583L) {
            return R.drawable.esv
        }
        if (productId == 17562L) {
            return R.drawable.niv
        }
        if (productId == 16633L) {
            return R.drawable.nkjv
        }
        if (productId == 16648L) {
            return R.drawable.ara
        }
        if (productId == 16663L) {
            return R.drawable.rv60
        }
        return -1
    }

    /**
     * Communications interface to be implemented by the adapter to permit actions to occur related
     * to the resource, without polluting the resource class itself.
     */
    interface Callback {

        /**
         *  Called when the resource's view needs to be refreshed.
         */
        fun notifyItemNeedsRefresh(resource: Resource)

        /**
         *  Called when the overflow arrow on the view is clicked.
         */
        fun overflowClicked(target: View, resource: Resource)

        /**
         *  Whether expired subscriptions should be masked.
         */
        fun shouldShowRecentlyExpired(): Boolean

        /**
         *  Called when the download arrow is clicked.
         */
        fun downloadArrowClicked(resource: Resource)

        /**
         *  Called when the download bible arrow is clicked.
         */
        fun downloadBibleArrowClicked(resource: Resource)

        /**
         * Triggered when a view is long pressed.
         */
        fun longPressed(anchor: View, resource: Resource)

        /**
         * Unlike the other callbacks, this one receives the view holder instead of a Resource.
         */
        fun onStartDrag(holder: LibraryViewHolder)

        /**
         * Called when a resource container is clicked.
         */
        fun containerClicked(context: Context, resource: Resource)

        fun viewPurchasedClicked(resource: Resource)
    }

    /**
     * The factory and lookups live here so the adapter can call them before any instance exists.
     */
    companion object {
        /**
         * Creates a new instance of Resource. We perform any data based lookups in this
         * helper so that the view doesn't have to.
         *
         * @param productId the book productId
         * @param isOpen the resource is open and should be de-emphasized
         * @return the newly constructed resource item instance
         */
        fun createInstance(
            context: Context,
            productId: Long,
            position: Int,
            isOpen: Boolean,
            expiredState: ExpirationState,
            callback: Callback
        ): Resource {
            // Chooses the subclass in two steps: LibraryUtil.isGrid picks grid or list, and
            // documentType 2 picks audio over ebook. A missing document falls through to the ebook
            // variant. For example, grid with type 2 gives AudioGridResource, and list with no
            // document gives EbookListResource. Every variant starts at 0 progress, not
            // downloading and not editing favorites.
            val document = otLibrary.getInstance().getDocumentCached(productId)
            return if (LibraryUtil.isGrid(context)) {
                if (document != null && document.documentType == 2) {
                    // The grid audio variant starts with readingProgress NOT_YET_LOADED, while the
                    // list variant starts with an empty string. isAudioDownloaded is filled in
                    // right after construction.
                    AudioGridResource(
                        productId = productId,
                        listPosition = position,
                        downloadProgress = 0,
                        isDownloading = false,
                        isEditingFavorites = false,
                        isOpen = isOpen,
                        expiredState = expiredState,
                        callback = callback,
                        readingProgress = NOT_YET_LOADED,
                        isAudioDownloaded = false,
                        readyToPlay = false
                    ).also { setAudioDownloaded(it) }
                } else {
                    EbookGridResource(
                        productId = productId,
                        listPosition = position,
                        downloadProgress = 0,
                        isDownloading = false,
                        isEditingFavorites = false,
                        isOpen = isOpen,
                        expiredState = expiredState,
                        callback = callback,
                        selectedVisible = false,
                        selected = false
                    )
                }
            } else {
                if (document != null && document.documentType == 2) {
                    AudioListResource(
                        productId = productId,
                        listPosition = position,
                        downloadProgress = 0,
                        isDownloading = false,
                        isEditingFavorites = false,
                        isOpen = isOpen,
                        expiredState = expiredState,
                        callback = callback,
                        readingProgress = "",
                        isAudioDownloaded = false,
                        readyToPlay = false
                    ).also { setAudioDownloaded(it) }
                } else {
                    EbookListResource(
                        productId = productId,
                        listPosition = position,
                        downloadProgress = 0,
                        isDownloading = false,
                        isEditingFavorites = false,
                        isOpen = isOpen,
                        expiredState = expiredState,
                        callback = callback
                    )
                }
            }
        }


        /**
         * Sets isAudioDownloaded to true only when the book's track count equals the tracks
         * recorded as downloaded by ProductDownloadStatus. For example, 12 of 12 gives true, and
         * 11 of 12 gives false. If GetAudioBook returns null, the flag keeps its constructor value
         * of false.
         */
        private fun setAudioDownloaded(resource: Resource) {
            val document = otLibrary.getInstance().getDocumentCached(resource.productId)
            if (document.documentType == 2) {
                val productId = document.productId
                val status = ProductDownloadStatus(productId)
                // The same count comparison is made whether or not getAudiobook() is null. The
                // subclass check is needed because isAudioDownloaded is declared on each audio
                // subclass, not on Resource.
                AudioUtil.GetAudioBook(productId)?.let { book ->
                    if (book.getAudiobook() != null) {
                        val totalTracks =
                            book.getTracks().Length().toLong()
                        val tracksDownloaded = status.tracksDownloaded()
                        if (resource is AudioGridResource) {
                            resource.isAudioDownloaded = totalTracks == tracksDownloaded
                        } else if (resource is AudioListResource) {
                            resource.isAudioDownloaded = totalTracks == tracksDownloaded
                        }
                    } else {
                        val tracksDownloaded = status.tracksDownloaded()
                        val totalTracks = book.getTracks().Length().toLong()
                        if (resource is AudioGridResource) {
                            resource.isAudioDownloaded = tracksDownloaded == totalTracks
                        } else if (resource is AudioListResource) {
                            resource.isAudioDownloaded = tracksDownloaded == totalTracks
                        }
                    }
                }
            }
        }

        /**
         * Follows document, then bookInfo, then style, and returns style.isEnabled. A missing
         * document, bookInfo or style at any step yields false.
         */
        fun isMinified(productId: Long): Boolean {
            otLibrary.getInstance().getDocumentCached(productId)?.apply {
                bookInfo?.let { bookInfo ->
                    bookInfo.style?.let { bookSettings ->
                        return bookSettings.isEnabled
                    }
                }
            }
            return false
        }

        /**
         * Expired is checked first and needs a cached document. NearlyExpired is checked by
         * productId alone, so it can still apply when no document is cached. Anything else is
         * None. For example, a product that is nearly expired but has no cached document returns
         * NearlyExpired.
         */
        fun fetchSubscriptionState(productId: Long): ExpirationState {
            val document = otLibrary.getInstance().getDocumentCached(productId)
            return if (document != null && SubscriptionUtil.isSubscriptionExpired(document)) {
                ExpirationState.Expired
            } else if (SubscriptionUtil.isNearlyExpired(productId)) {
                ExpirationState.NearlyExpired
            } else ExpirationState.None
        }
    }
}
