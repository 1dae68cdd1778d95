/*
 * Event object reporting file download progress for one product id, with a progress value named
 * percent; both are fixed at construction.
 */
package quabevio.melvovio.store.events;

public class FileDownloadProgress {

    private long productId;
    private long percent;

    public FileDownloadProgress(long productId, long percent) {
        this.productId = productId;
        this.percent = percent;
    }

    public long getProductId() {
        return productId;
    }

    public long getPercent() {
        return percent;
    }
}
