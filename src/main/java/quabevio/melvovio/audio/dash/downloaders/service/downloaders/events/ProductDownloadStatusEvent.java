/*
 * Reports one track's result within a product. It can also carry a running total, set after
 * construction, from which the percentage is derived.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class ProductDownloadStatusEvent {

    public static String type = "ProductDownloadStatusEvent";

    private long product;
    private int index;
    private long downloaded;
    private long size;
    private int tracks;
    private long track;
    private boolean success;
    private boolean cancel;
    /**
     * Stays 0 until setTotalDownloaded is called. It is separate from downloaded, which holds this
     * track's amount.
     */
    private long total;

    /**
     * The seven-argument form leaves cancel false.
     */
    public ProductDownloadStatusEvent(long product, int tracks, long track, int index, long downloaded, long size, boolean success) {
        this.product = product;
        this.track = track;
        this.tracks = tracks;
        this.index = index;
        this.downloaded = downloaded;
        this.size = size;
        this.success = success;
    }

    public ProductDownloadStatusEvent(long product, int tracks, long track, int index, long downloaded, long size, boolean success, boolean cancel) {
        this.product = product;
        this.track = track;
        this.tracks = tracks;
        this.index = index;
        this.downloaded = downloaded;
        this.size = size;
        this.success = success;
        this.cancel = cancel;
    }

    public long getProduct() {
        return product;
    }

    public int getIndex() {
        return index;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long size() {
        return size;
    }

    public int getTracks() {
        return tracks;
    }

    public long getTrack() {
        return track;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCanceled() {
        return cancel;
    }

    /**
     * Uses float division on the running total: 300 of 1200 gives 25, and an unset total gives 0.
     * With size 0 the cast yields 0 or Integer.MAX_VALUE.
     */
    public int getPercentDownloaded() {
        return (int) (((float) getTotalDownloaded() / size()) * 100.0f);
    }

    public long getTotalDownloaded() {
        return total;
    }

    public void setTotalDownloaded(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        String s = "product   :" + product + " ";
        s += "track     :" + track + " ";
        s += "tracks    :" + tracks + " ";
        s += "index     :" + index + " ";
        s += "downloaded:" + downloaded + " ";
        s += "size      :" + size + " ";
        s += "success   :" + success + " ";
        return s;
    }


}
