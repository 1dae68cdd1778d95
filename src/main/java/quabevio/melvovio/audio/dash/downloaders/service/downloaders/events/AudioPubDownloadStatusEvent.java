/*
 * Carries one product's download progress, with a percentage computed once in the constructor.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class AudioPubDownloadStatusEvent {
    public static String type = "AudioPubDownloadStatusEvent";
    private long product;
    private long downloaded;
    private long size;
    private int percent;
    private boolean canceled;

    public AudioPubDownloadStatusEvent(boolean canceled, long product, long downloaded, long size) {
        this.canceled = canceled;
        this.product = product;
        this.downloaded = downloaded;
        this.size = size;
        // Truncates toward zero, so 250 of 1000 gives 25. With size 0 the double division gives
        // NaN or Infinity, which the cast turns into 0 or Integer.MAX_VALUE.
        percent = (int) ((downloaded / (double) size) * 100);
    }

    public long getDownloaded() {
        return downloaded;
    }


    public long getSize() {
        return size;
    }

    public int getPercent() {
        return percent;
    }

    public long getProduct() {
        return product;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
