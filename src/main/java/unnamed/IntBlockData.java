package unnamed;

/**
 * Protocol for a block of int memory
 *
 */
public interface IntBlockData extends Listener {
    /**
     * Gets the number of values that are in the block
     * @return          The number of entries
     */
    int getLength();

    /**
     * Gets a specific value at the index specified
     * @param index                    The index of the value to retrieve
     * @return                         The indexed value
     */
    int getInt(int index);

    /**
     * Sets a specific value at the index specified
     * @param index                    The index of the value to set
     * @param value                    The value to set
     */
    void setInt(int index, int value);

    /**
     * Gets the data
     * @return        The data
     */
    int[] getData();
}
