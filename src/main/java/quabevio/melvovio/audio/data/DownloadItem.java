/*
 * Mutable state for one downloadable entry identified by product, book and index, along with the
 * Context it was created with. It carries a display name, a total and a current size, and flags
 * for downloaded, downloading and canceled. Product, book, index and context are fixed at
 * construction; the others have setters, so progress and status can be updated in place on the
 * same object.
 */
package quabevio.melvovio.audio.data;

import android.content.Context;

public class DownloadItem {
    private Context context;
    private long product;
    private int book;
    private int index;
    private String mName;
    private float mSize;
    private float mCurrentSize;
    private boolean isDownloaded;
    /**
     * Not set by the constructor, so it starts false until setDownloading is called.
     */
    private boolean downloading;
    private boolean cancel;

    public DownloadItem(Context context, long product, int book, int index, String name, float size, float currentSize, boolean isDownloaded, boolean cancel) {
        this.context = context;
        this.product = product;
        this.book = book;
        this.index = index;
        this.mName = name;
        this.mSize = size;
        this.mCurrentSize = currentSize;
        this.isDownloaded = isDownloaded;
        this.cancel = cancel;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public float getSize() {
        return mSize;
    }

    public void setCurrentSize(float currentSize) {
        // Stored as given; nothing here keeps it within mSize.
        mCurrentSize = currentSize;
    }

    public float getCurrentSize() {
        return mCurrentSize;
    }

    public void setSize(float size) {
        this.mSize = size;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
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

    public Context getContext() {
        return context;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Returns the cancel flag passed to the constructor or last set through setCanceled.
     */
    public boolean wasCanceled() {
        return cancel;
    }

    public void setCanceled(boolean canceled) {
        cancel = canceled;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
