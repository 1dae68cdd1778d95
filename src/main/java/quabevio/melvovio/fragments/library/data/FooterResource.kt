package quabevio.melvovio.fragments.library.data

import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.TYPE_FOOTER

/**
 * Footer row tied to no product: productId -1, zero progress, every flag false and no expiration.
 */
class FooterResource(
    val text: String,
    listPosition: Int,
    callback: Resource.Callback
) : Resource(-1, listPosition, 0, false, false, false, false, ExpirationState.None, callback) {

    /**
     * With empty text, the footer keeps whatever text viewPurchased already shows.
     */
    constructor(listPosition: Int, callback: Resource.Callback) : this("", listPosition, callback)

    /**
     * Handles the view logic for the footer, primarily managing text display and click actions.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     * @param payload Optional diffing object for efficient list changes.
     */
    override fun bindView(holder: LibraryViewHolder, payload: Any?) {
        handleText(holder)
        handleViewPurchased(holder)
    }

    /**
     * Sets the footer text if any was provided.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     */
    private fun handleText(holder: LibraryViewHolder) {
        if(text.length > 0) {
            holder.viewPurchased.text = text
        }
    }

    /**
     * Handles user interaction for viewing purchased content, triggering the callback.
     *
     * @param holder Reference to the [LibraryViewHolder] holding the UI elements.
     */
    private fun handleViewPurchased(holder: LibraryViewHolder) {
        // The listener is replaced on every bind, so the callback always receives the resource
        // bound most recently.
        holder.viewPurchased.setOnClickListener {
            callback.viewPurchasedClicked(this)
        }
    }

    override fun getViewType(): Int {
        return TYPE_FOOTER
    }
}
