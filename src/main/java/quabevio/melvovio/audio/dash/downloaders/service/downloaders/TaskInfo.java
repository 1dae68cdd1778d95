/*
 * Copies a BaseDownloader's identifying fields and cancel flag at construction, so task lists can
 * be passed around, as in TaskInfoEvent, without holding the downloader.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

public class TaskInfo {
    /**
     * The -1 defaults are always overwritten by the constructor.
     */
    protected int book = -1;
    protected int index = -1;
    protected long product;
    protected long track = -1;
    protected int tracks;
    protected long size;
    protected boolean cancel;

    public TaskInfo(BaseDownloader bd) {
        product = bd.getProduct();
        book = bd.getBook();
        index = bd.getIndex();
        track = bd.getTrack();
        tracks = bd.getTracks();
        size = bd.getSize();
        // Captured once; a cancel requested later is not reflected here.
        cancel = bd.beingCanceled();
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

    public long getTrack() {
        return track;
    }

    public int getTracks() {
        return tracks;
    }

    public long getSize() {
        return size;
    }

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public String toString() {
        // Prints only product, book and index separated by spaces, such as "42 3 0".
        return "" + product+ " " + book + " " + index;
    }
}
