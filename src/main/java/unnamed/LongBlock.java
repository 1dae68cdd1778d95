package unnamed;

import java.util.Iterator;

/**
 * long int large array block within the application
 *
 */
public final class LongBlock extends ComparableObject implements LongBlockData {
    /**
     * Number of items in the data block
     */
    protected int length;

    /**
     * Raw data memory
     */
    protected long[] data;

    /**
     * Private constructor
     * @param length               Number of items to allocate in memory
     */
    private LongBlock(int length) {
        // Private, so a block is only built by copying from a list, and the array always holds
        // exactly length entries.
        this.length = length;
        data = new long[length];
    }

    /**
     * Constructor
     * @param data                  The list of data to copy as iterable memory
     */
    public LongBlock(TypedList<Long> data) {
        this(data.Length());
        for (int i = 0, len = data.Length(); i < len; ++i) {
            // Values are copied, so later changes to the list do not reach the block.
            this.data[i] = data.GetAt(i);
        }
    }

    /**
     * Gets the number of values that are in the block
     * @return          The number of entries
     */
    @Override
    public final int size() {
        return this.length;
    }

    /**
     * Gets a long at the index specified in the collection data
     * @param index             The index of the value to retrieve
     * @return                  The value
     */
    @Override
    public final long getLong(int index) {
        return data[index];
    }

    /**
     * Gets an iterator over the contents of the array memory
     * @return      The iterator
     */
    @Override
    public final Iterator<Long> iterator() {
        // The iterator walks the backing array, which holds exactly size() entries here.
        return new LongBlockIterator(data);
    }

    /**
     * long array block iterator. Returns each value of the array
     *
     */
    static final class LongBlockIterator implements Iterator {
        /*  The current position in the enumeration  */
        private int index = -1;

        /**
         * The array of elements to iterate over
         */
        private final long[] array;

        /**
         * Constructor
         * @param array                     The long int array of data to iterate over
         */
        public LongBlockIterator(long[] array) {
            // The array is shared, not copied.
            this.array = array;
        }
        /**
         * Determines if there are any more elements to iterate over
         * @return          True if there are more elements to iterate over
         */
        @Override
        public final boolean hasNext() {
            // The index starts at -1, so the first next returns array[0]. For example, with 3
            // elements hasNext is true at indices -1, 0 and 1.
            return ((index + 1) < array.length);
        }
        /**
         * Gets the next object
         * @return              The next object
         */
        @Override
        public final Object next() {
            // Each long is boxed to a Long on return.
            return array[++index];
        }
    }
}
