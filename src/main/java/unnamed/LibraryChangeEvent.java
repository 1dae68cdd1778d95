package unnamed;

/**
 * A library change as its listeners receive it: the change type and the product ids it touches.
 * A local change (one the library makes itself, not one the server reports) is suppressed: caches
 * leave their entries alone for it.
 */
public class LibraryChangeEvent extends LongIdList
{
    private boolean suppressed;

    public LibraryChangeEvent(int type, ObjectSet<Long> ids, boolean suppressed)
    {
        super(type, ids);
        this.suppressed = suppressed;
    }

    public final int getEventType()
    {
        return this.id;
    }

    public final int getChangeType()
    {
        return this.id;
    }

    public final ObjectSet<Long> getChangedIds()
    {
        return this.ids;
    }

    public final boolean isSuppressed()
    {
        return this.suppressed;
    }
}
