/*
 * Reports whether a product's download succeeded (result) and whether it was canceled.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class BibleDownloadStatusEvent {
    long product;
    boolean result;
    boolean cancel;

    public BibleDownloadStatusEvent(long product, boolean result, boolean canceled) {
        this.product = product;
        this.result = result;
        this.cancel = canceled;
    }

    public long getProduct() {
        return product;
    }

    public boolean isResult() {
        return result;
    }

    public boolean isCanceled() {
        return cancel;
    }
}
