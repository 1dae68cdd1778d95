package unnamed;

/**
 * Protocol for iterating over a list of elements, accessing them by an index
 * @param T                    The type of element to access
 *
 */
public interface IndexedIterable<T> extends Iterable<T>, Listener {
    /**
     * Gets a specific value at the index specified
     * @param index                    The index of the value to retrieve
     * @return                         The indexed value
     */
    T GetAt(long index);

    /**
     * Gets the number of elements
     * @return          The number of entries
     */
    int Length();
}
