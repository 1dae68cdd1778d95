package quabevio.melvovio.fragments.subscriptions

/**
 * Holds metadata on a book that is part of a subscription.
 */
class IncludedBook(val productId: Long) {

    /**
     * The URL pointing to the image of the cover.
     */
    val url: String = "https://www.store.example/store/images40/" + productId + ".jpg"
}
