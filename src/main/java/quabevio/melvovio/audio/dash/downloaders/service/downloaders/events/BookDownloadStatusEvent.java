/*
 * Reports progress or the result of one book within a product: bytes downloaded against size, the
 * current track out of the total, and success, finished and cancel flags.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

public class BookDownloadStatusEvent {
    public static String type = "BookDownloadStatusEvent";
    private long product;
    private int book;
    private int index;
    private long downloaded;
    private long size;
    private int track;
    private int tracks;
    private boolean success;
    private boolean finished;
    private boolean cancel;

    /**
     * The eight-argument form leaves finished and cancel false.
     */
    public BookDownloadStatusEvent(long product, int book, int index, long downloaded, long size, int track, int tracks, boolean success) {
        this.product = product;
        this.book = book;
        this.index = index;
        this.downloaded = downloaded;
        this.size = size;
        this.track = track;
        this.tracks = tracks;
        this.success = success;
    }

    /**
     * Full form, used when the event must also say whether the book finished or was canceled.
     */
    public BookDownloadStatusEvent(long product, int book, int index, long downloaded, long size, int track, int tracks, boolean success, boolean finished, boolean cancel) {
        this.product = product;
        this.book = book;
        this.index = index;
        this.downloaded = downloaded;
        this.size = size;
        this.track = track;
        this.tracks = tracks;
        this.success = success;
        this.finished = finished;
        this.cancel = cancel;
    }


    public long getProduct() {
        return product;
    }

    public int getBook() {
        return book;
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

    public int getTrack() {
        return track;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCanceled() {
        return cancel;
    }



    @Override
    public String toString() {
        String s = "product   :" + product + " ";
        s += "book      :" + book + " ";
        s += "index     :" + index + " ";
        s += "downloaded:" + downloaded + " ";
        s += "size      :" + size + " ";
        s += "track     :" + track + " ";
        s += "tracks    :" + tracks + " ";
        s += "success   :" + success + " ";
        s += "finished  :" + finished + " ";
        return s;
    }
}
