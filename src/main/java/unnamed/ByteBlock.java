package unnamed;

/**
 * byte large array block within the application
 *
 */
public final class ByteBlock extends ComparableObject implements ByteBlockData {
    /**
     * Number of items in the data block
     */
    protected int length;

    /**
     * Raw data memory
     */
    protected byte[] data;

    /**
     * Constructor
     * @param length                Number of bytes to allocate in memory
     */
    public ByteBlock(int length) {
        this.length = length;
        data = new byte[length];
    }

    /**
     * Constructor
     * @param data                  Block of data to copy or store
     * @param length                Number of bytes in the incoming memory block
     * @param copy                  Flag to determine if the incoming data should be copied (true) or set (false)
     */
    public ByteBlock(final byte[] data, int length, boolean copy) {
        this.length = length;

        if (copy) {
            this.data = new byte[length];
            // When copying, a new array of exactly length bytes is filled from the source.
            arrcpy(this.data, data, length);
        }
        else if (data == null) {
            // Null data without copy gives an empty block, and the given length is discarded.
            this.data = new byte[0];
            this.length = 0;
        }
        else {
            // The caller's array is shared, so writes on either side are visible to the other.
            // length is kept as given and may differ from the array's size.
            this.data = data;
        }
    }

    /**
     * Returns the number of items in the data block
     * @return              The number of items in the block
     */
    @Override
    public final int getLength() {
        return length;
    }

    /**
     * Returns the byte at the given index inside memory
     * @param index            The position inside memory
     * @return                 The value at the position in memory
     */
    @Override
    public final byte getByte(int index) {
        // The index is checked only against the array's size, not against length.
        return data[index];
    }

    /**
     * Sets the byte at the given index inside memory
     * @param index            The position inside memory
     * @param value            The value to set at the position in memory
     */
    @Override
    public final void setByte(int index, byte value) {
        data[index] = value;
    }

    /**
     * Gets the memory block
     * @return      The raw data
     */
    @Override
    public final byte[] getData() {
        return data;
    }
}
