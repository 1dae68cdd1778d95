package unnamed;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A sorted collection backed by a {@link TreeSet}.
 */
public final class SortedSetCollection<T> extends ComparableObject implements Iterable<T> {
    /**
     * The default TreeSet orders by natural ordering, so elements must be mutually comparable.
     */
    public final SortedSet<T> sorted = new TreeSet<>();

    @Override
    public final Iterator<T> iterator() {
        // Iteration is in ascending sorted order.
        return this.sorted.iterator();
    }
}
