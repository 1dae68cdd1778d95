package unnamed;

/**
 * int large array block within the application
 *
 */
public final class IntBlock extends ComparableObject implements IntBlockData {
    /**
     * Number of items in the data block
     */
    protected int length;

    /**
     * Raw data memory
     */
    protected int[] data;

    /**
     * Constructor
     * @param length               Number of items to allocate in memory
     */
    public IntBlock(int length) {
        // Here the array size always equals length.
        this.length = length;
        data = new int[length];
    }

    /**
     * Constructor
     * @param data                  The list of values to copy into the block
     */
    public IntBlock(TypedList<Integer> data) {
        this(data.Length());
        for (int i = 0, len = data.Length(); i < len; ++i) {
            // Values are copied into the block's own array, so later changes to the list do not
            // reach the block.
            this.data[i] = data.GetAt(i);
        }
    }

    /**
     * Returns the number of items in the data block
     * @return              The number of items in the block
     */
    @Override
    public final int getLength() {
        return this.length;
    }

    /**
     * Returns an integer at the index in memory
     * @param index            The position inside memory
     * @return                 The value at the position in memory
     */
    @Override
    public final int getInt(int index) {
        // The index is checked only against the array, so out-of-range values throw
        // ArrayIndexOutOfBoundsException.
        return data[index];
    }

    /**
     * Sets the value in memory at the index
     * @param index                    The index of the value to set
     * @param value                    The value to set
     */
    @Override
    public final void setInt(int index, int value) {
        data[index] = value;
    }

    /**
     * Gets the memory block
     * @return      The raw data
     */
    @Override
    public final int[] getData() {
        return data;
    }
}
