package unnamed;

/**
 * Protocol for a block of byte memory
 *
 */
public interface ByteBlockData extends Listener {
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
    byte getByte(int index);

    /**
     * Sets a specific value at the index specified
     * @param index                    The index of the value to set
     * @param value                    The value to set
     */
    void setByte(int index, byte value);

    /**
     * Gets the data
     * @return        The data
     */
    byte[] getData();
}
