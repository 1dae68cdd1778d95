/*
 * One row of the library list. It is either a document row, a row that holds only a character (the
 * default is a space), or an empty row marked as a footer through setFooter. Mutable flags track
 * download state, whether the row is open, whether audio is downloaded, and reading progress.
 * Download progress keeps the latest value together with the last reported value, so updates can
 * be throttled.
 */
package quabevio.melvovio.fragments.library.data;

import unnamed.LibraryDocument;

public class LibraryData {
    private LibraryDocument document = null;
    /**
     * Set by the caller through setPosition and never derived here, so it defaults to 0.
     */
    private int position;
    private Character character = ' ';
    private boolean downloading = false;
    private boolean downloadJustFinished = false;
    private boolean isOpen;
    private boolean isFooter;
    private boolean isAudioDownloaded;
    private int mDownloadProgress = 0;
    /**
     * Holds the last progress value for which setDownloadProgress returned true. It starts at 0
     * and nothing here ever resets it.
     */
    private int mCachedDownloadProgress;
    private String progress = null;


    public LibraryData() {
    }

    public LibraryData(Character character) {
        this.character = character;
    }

    public LibraryData(LibraryDocument document) {
        this.document = document;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public LibraryDocument getDocument() {
        return document;
    }

    public Character getCharacter() {
        return character;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    public void setDownloadJustFinished(boolean downloadJustFinished) {
        this.downloadJustFinished = downloadJustFinished;
    }

    public boolean getDownloadJustFinished() {
        return this.downloadJustFinished;
    }

    /**
     * Always stores the new value, but returns true only when it has risen more than 5 above the
     * last reported value, or equals 100. For example, with a last reported value of 0: 4 gives
     * false, 6 gives true and is cached, 11 gives false, 12 gives true, and 100 always gives true.
     */
    public boolean setDownloadProgress(int progress) {
        mDownloadProgress = progress;

        boolean cond = (progress - mCachedDownloadProgress > 5) || progress == 100;

        if (cond)
            mCachedDownloadProgress = progress;

        return cond;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setFooter(boolean isFooter) {
        this.isFooter = isFooter;
    }

    public boolean isFooter() {
        return this.isFooter;
    }

    public void setAudioDownloaded(boolean isAudioDownloaded) {
        this.isAudioDownloaded = isAudioDownloaded;
    }

    public boolean isAudioDownloaded() {
        return isAudioDownloaded;
    }

    public void setReadingProgress(String progress) {
        this.progress = progress;
    }

    public String getReadingProgress() {
        return progress;
    }

    /**
     * Only null counts as no progress, so an empty string still reports progress.
     */
    public boolean hasReadingProgress() {
        return progress != null;
    }
}
