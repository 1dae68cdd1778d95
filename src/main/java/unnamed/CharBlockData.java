package unnamed;

/**
 * Protocol for a block of char memory
 *
 */
public interface CharBlockData extends Listener {
    /**
     * Gets the number of values that are in the block
     * @return          The number of entries
     */
    int getLength();

    /**
     * Gets the data
     * @return        The data
     */
    char[] getData();
}
