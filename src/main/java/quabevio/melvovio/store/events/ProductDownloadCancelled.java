/*
 * Event object carrying the id of the product whose download was cancelled.
 */
package quabevio.melvovio.store.events;

public class ProductDownloadCancelled {
    private long productId;

    public ProductDownloadCancelled(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
