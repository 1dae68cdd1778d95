/*
 * Delivers the documents of one category, together with that category, an int sort value and a
 * thread id.
 */
package quabevio.melvovio.fragments.library.events.data;

import java.util.List;

import unnamed.LibraryCategory2;
import unnamed.LibraryDocument;

public class DocumentDataEvent {
    private int ThreadID;
    private List<LibraryDocument> data;
    private LibraryCategory2 category;
    /**
     * This is kept as a plain int. This class defines no sort constants and does not check the
     * value.
     */
    private int sort;

    /**
     * The parameter order (thread id, category, sort, data) differs from the order the fields are
     * declared in. Callers must pass the list last.
     */
    public DocumentDataEvent(int threadID, LibraryCategory2 category, int sort, List<LibraryDocument> data) {
        this.ThreadID = threadID;
        this.data = data;
        this.category = category;
        this.sort = sort;
    }

    public int getThreadID() {
        return this.ThreadID;
    }

    public List<LibraryDocument> getData() {
        return this.data;
    }

    public LibraryCategory2 getCategory() {
        return this.category;
    }

    public int getSort() {
        return this.sort;
    }
}
