/*
 * Pairs a library document with a size, a cover bitmap and a visibility flag, all settable.
 * isBible decides from the document alone whether its content is ready.
 */
package quabevio.melvovio.audio.data;

import android.graphics.Bitmap;

import quabevio.melvovio.audio.util.AudioUtil;

import unnamed.AudioBook;
import unnamed.LibraryDocument;

public class StorageItem {
    private long mSize;
    private LibraryDocument mDocument;
    private Bitmap mCoverImage;
    private boolean isVisible;

    public StorageItem(LibraryDocument doc, long size, Bitmap image) {
        mDocument = doc;
        mSize = size;
        mCoverImage = image;
    }

    public LibraryDocument getDocument() {
        return mDocument;
    }

    public void setDocument(LibraryDocument doc) {
        mDocument = doc;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public Bitmap getCoverImage() {
        return mCoverImage;
    }

    public void setCoverImage(Bitmap coverImage) {
        mCoverImage = coverImage;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isBible() {
        // An item without a document is never reported as ready.
        if (mDocument == null) {
            return false;
        }
        // When the document_type column is 2, the document's AudioBook must exist and have a
        // non-null audiobook; every other type uses isBookInfoReady instead.
        int docType = (int) mDocument.getInt64AtColumnNamed("document_type");
        if (docType == 2) {
            AudioBook book = AudioUtil.GetAudioBook(mDocument.GetObjectId());

            return book != null && book.getAudiobook() != null;
        } else {
            return mDocument.isBookInfoReady();
        }

    }
}
