/*
 * Presents a single title and document list over one of two backing sources, a category or a
 * product list source. Each constructor sets only its own field, so exactly one source is used
 * unless null was passed.
 */
package quabevio.melvovio.fragments.library.data;

import unnamed.PcList;
import unnamed.LibraryCategory2;
import unnamed.LibraryDocument;
import unnamed.ProductListSource;

/**
 * Convenience obj for category data
 */

public class LibraryCategory {

    private LibraryCategory2 mCategory;
    private ProductListSource mCollection;

    public LibraryCategory(LibraryCategory2 category) {
        mCategory = category;
    }

    public LibraryCategory(ProductListSource collection) {

        mCollection = collection;
    }

    public String getTitle() {
        // If the constructor received null, neither branch runs and the title is null. Callers
        // must handle that.
        if (mCategory != null)
            return mCategory.getTitle().value;
        else if (mCollection != null)
            return mCollection.getTitle().value;
        return null;
    }

    public PcList<LibraryDocument> getDocuments() {
        // This falls back the same way as getTitle: with no source it returns null, not an empty
        // list.
        if (mCategory != null)
            return mCategory.getObjects();
        else if (mCollection != null)
            return mCollection.getDocuments();
        return null;
    }
}
