/*
 * Holds a single read-only product id, set once at construction.
 */
package quabevio.melvovio.fragments.audio

class PlaybackFragmentDestroyed(productId: Long) {
    val productId: Long

    init {
        this.productId = productId
    }
}
