/*
 * Holds one category id, set only by the constructor and read through getId.
 */
package quabevio.melvovio.events;

public class CategoryModifiedEvent {
    private long mId;

    public CategoryModifiedEvent(long id) {
        mId = id;
    }

    public long getId()
    {
        return mId;
    }
}
