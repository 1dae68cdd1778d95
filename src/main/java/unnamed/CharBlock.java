package unnamed;

/**
 * char large array block within the application
 *
 */
public final class CharBlock extends ComparableObject implements CharBlockData {
    /**
     * Number of items in the data block
     */
    protected int length;

    /**
     * Raw data memory
     */
    protected char[] data;

    /**
     * Constructor
     * @param length               Number of items to allocate in memory
     */
    public CharBlock(int length) {
        this.length = length;
        data = new char[length];
    }

    /**
     * Constructor
     * @param data                 Block of data to store
     * @param length               Number of items in the incoming memory block
     * @param copy                 Not used; the incoming data is always stored as is
     */
    public CharBlock(final char[] data, int length, boolean copy) {
        this.length = length;

        // The given array is always shared, so later changes to it show through getData. Null data
        // gives an empty block no matter what length was passed.
        if (data == null) {
            this.data = new char[0];
            this.length = 0;
        }
        else {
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
     * Gets the memory block
     * @return      The raw data
     */
    @Override
    public final char[] getData() {
        return data;
    }
}
