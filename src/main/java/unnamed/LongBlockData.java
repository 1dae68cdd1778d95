package unnamed;

/**
 * Protocol for a block of long memory
 *
 */
public interface LongBlockData extends Iterable<Long> {
    /**
     * Gets the number of values that are in the block
     * @return          The number of entries
     */
    int size();

    /**
     * Gets a specific value at the index specified
     * @param index                    The index of the value to retrieve
     * @return                         The indexed value
     */
    long getLong(int index);
}
