/*
 * Delivers the category list items, tagged with a thread id. Both values are stored as given.
 */
package quabevio.melvovio.fragments.library.events.data;

import quabevio.melvovio.fragments.library.data.ICategoryItem;

import java.util.List;

public class CategoriesDataEvent {
    private int ThreadID;
    /**
     * Can mix any ICategoryItem kinds, such as CategoryParent headers, in the order the sender
     * built them.
     */
    private List<ICategoryItem> data;

    public CategoriesDataEvent(int threadID, List<ICategoryItem> data) {
        this.ThreadID = threadID;
        this.data = data;
    }

    public int getThreadID() {
        return this.ThreadID;
    }

    public List<ICategoryItem> getData() {
        return this.data;
    }
}
