package unnamed;

import java.util.HashSet;
import java.util.Iterator;

/**
 A set of unique objects.
 */
@SuppressWarnings ("serial")
public final class ObjectSet<T> extends ComparableObject implements Iterable<T>
{
    /**
     The items that belong to this set.
     */
    public final HashSet<T> items;


    // Duplicate arguments collapse into one entry, by the items' equals and hashCode. A call with
    // no arguments gives an empty set.
    @SuppressWarnings ("rawtypes")
    public ObjectSet(T... items)
    {
        this.items = new HashSet();
        for (T t : items)
        {
            this.items.add(t);
        }
    }

    /**
     How many items are in this set.
     */
    public final int size()
    {
        return this.items.size();
    }

    /**
     Add an item
     */
    public final void add(T item)
    {
        this.items.add(item);
    }

    /**
     Check if an item is in this set.
     */
    public final boolean contains(T item)
    {
        return this.items.contains(item);
    }

    /**
     Remove an item from this set.
     */
    public final void remove(T item)
    {
        // Removing an item that is not present does nothing.
        this.items.remove(item);
    }

    @Override
    public final Iterator<T> iterator()
    {
        // Iteration follows HashSet order, which is not stable.
        return this.items.iterator();
    }
}
