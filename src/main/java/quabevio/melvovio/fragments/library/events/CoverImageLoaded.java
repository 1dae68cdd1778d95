package quabevio.melvovio.fragments.library.events;

/**
 * The cover image of a product is now on disk.
 */
public class CoverImageLoaded {

    private final long productId;

    public CoverImageLoaded(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
