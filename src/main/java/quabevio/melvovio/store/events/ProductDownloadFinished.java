/*
 * Event object carrying the id of the product whose download finished.
 */
package quabevio.melvovio.store.events;

public class ProductDownloadFinished {
    private long productId;

    public ProductDownloadFinished(long productId) {
        this.productId = productId;
    }

    public long getProductId() {
        return productId;
    }
}
