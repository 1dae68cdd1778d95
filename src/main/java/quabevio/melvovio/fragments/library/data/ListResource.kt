/*
 * Fills a library row from the cached document found by productId. After the base binding,
 * commonBindView sets the overflow, gripper, title and subtitle in that order. The
 * favorites-editing flag decides whether the overflow or the gripper is shown. The subtitle is
 * built from a chain of fallbacks: the authors line, then a narrator line, then a publisher line.
 * An expiration label can then replace it, and the expiration state also picks the subtitle's text
 * color.
 */
package quabevio.melvovio.fragments.library.data

import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import quabevio.melvovio.R
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.subscriptions.SubscriptionUtil

import core.otBook.library.otLibrary

import unnamed.DocumentAccess

/**
 * Library list entry that binds the overflow button, the drag gripper, the title and the subtitle.
 * Clicks and drag starts are passed on to the callback.
 */
abstract class ListResource(productId: Long,
                            listPosition: Int,
                            downloadProgress: Int,
                            isAudio: Boolean,
                            isDownloading: Boolean,
                            isEditingFavorites: Boolean,
                            isOpen: Boolean,
                            expiredState: ExpirationState,
                            callback: Resource.Callback) : Resource(productId,
                                                           listPosition,
                                                           downloadProgress,
                                                           isAudio,
                                                           isDownloading,
                                                           isEditingFavorites,
                                                           isOpen,
                                                           expiredState,
                                                           callback)
{
    override fun commonBindView(holder: LibraryViewHolder, payload: Any?) {
        super.commonBindView(holder, payload)
        handleOverflow(holder)
        handleGripper(holder)
        handleTitle(holder)
        handleSubTitleView(holder)
    }

    private fun handleOverflow(holder: LibraryViewHolder) {
        // A holder without an overflow view skips this whole step, including the click listener.
        val overflow = holder.overflow ?: return

        // Overflow and gripper always have opposite visibility: editing favorites hides the
        // overflow here and shows the gripper in handleGripper.
        overflow.visibility = if (isEditingFavorites) View.GONE else View.VISIBLE
        overflow.setOnClickListener(View.OnClickListener {
            callback.overflowClicked(overflow, this@ListResource)
        })
    }

    private fun handleGripper(holder: LibraryViewHolder) {
        // Each bind installs a new listener, replacing the one from any earlier bind of this
        // holder.
        holder.gripper.setOnTouchListener( object: View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // A null event throws here.
                if (event!!.action == MotionEvent.ACTION_DOWN) {
                    callback.onStartDrag(holder)
                }
                // Returning false leaves the touch unconsumed, so the gripper's normal touch
                // handling still runs; a drag is signalled only on ACTION_DOWN.
                return false
            }
        })
        if (isEditingFavorites) {
            holder.gripper.visibility = View.VISIBLE
        }
        else {
            holder.gripper.visibility = View.GONE
        }
    }

    private fun handleTitle(holder: LibraryViewHolder) {
        val document = otLibrary.getInstance().getDocumentCached(productId)
        // A document missing from the cache leaves the title cleared to null.
        holder.titleView.text = document?.GetTitle()
    }

    private fun handleSubTitleView(holder: LibraryViewHolder) {
        // The document is looked up again here rather than shared with handleTitle; if it is
        // missing, the subtitle is cleared and nothing else is set.
        val document = otLibrary.getInstance().getDocumentCached(productId)
        if (document == null) {
            holder.subTitleView.text = null
            return
        }
        var subTitle: String? = document.getAuthorsLine()

        // The narrator line is tried only when there is no authors line and the type is 2. For
        // example, an empty authors line and a found audiobook give the narrated-by string, a
        // space, then the narrator label.
        if (subTitle.isNullOrEmpty() && document!!.getDocumentType() == 2) {
            val audioBook = AudioUtil.GetAudioBook(document.getProductId())
            if (audioBook != null) {
                val narrator = LibraryUtil.createAuthorLabel(audioBook.getAuthors())
                subTitle = holder.itemView.context.resources.getString(
                    R.string.library_narrated_by) + " " + narrator
            }
        }

        // The publisher line is used only if both earlier steps left the subtitle null or empty.
        if (subTitle.isNullOrEmpty()) {
            val publisher = document.getAssociatedName()

            if (publisher != null) {
                subTitle = holder.itemView.context.getString(R.string.rp_published_by) + " " +
                        publisher.toString2()
            }
        }

        // For these access types an expiration label replaces the subtitle
        val access = DocumentAccess(document).getAccessType()
        if (access == 2 || access == 0) {
            // The label replaces the subtitle only when the callback allows it and the state is
            // Expired or NearlyExpired; any other state keeps the fallback result.
            if (callback.shouldShowRecentlyExpired()) {
                if (expiredState == ExpirationState.Expired) {
                     subTitle = SubscriptionUtil.getExpiredLabel(
                         holder.itemView.context, document)
                }
                else if (expiredState == ExpirationState.NearlyExpired) {
                    subTitle = holder.itemView.resources.getString(R.string.subscription_expiring_soon)
                }
            }
        }

        holder.subTitleView.text = subTitle
        val value = TypedValue()
        // The color depends only on expiredState, so an expired row gets the styled-background
        // color even when the callback kept its label from being shown.
        if (expiredState == ExpirationState.Expired || expiredState == ExpirationState.NearlyExpired) {
            holder.itemView.context.theme.resolveAttribute(R.attr.otStyledBackground, value, true)
        }
        else {
            holder.itemView.context.theme.resolveAttribute(R.attr.otThemedText, value, true)
        }
        // Passing true to resolveAttribute follows references, so value.data holds the final color
        // value.
        holder.subTitleView.setTextColor(value.data)
    }
}
