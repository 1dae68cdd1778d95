/*
 * Keeps an ordered, growable array of DataSetDescriptor references with a separate count. add
 * appends, getItem reads by position, and clear only resets the count.
 */
package unnamed;

/**
 * @category Entity
 */
public final class DataSetList extends ComparableObject {
    public DataSetList() {}
    protected int capacity = 10;
    protected DataSetDescriptor[] items = new DataSetDescriptor[10];
    protected int count = 0;
    public final int getCount() { 
    	return this.count;
    }
    public final DataSetDescriptor getItem(int index) {
    	DataSetDescriptor result = null;
         // Positions at or past count give null. For example, with count 2, index 2 returns null
         // even if the array still holds an old entry.
         if (index < this.count) {
        	result = this.items[index];
         }
         return result;
    }
    public final void add(DataSetDescriptor item) {
        // Grows by 10 when full. For example, at capacity 10 with 10 items, the next add makes a
        // 20-slot array and passes count 10 to arrcpy.
        if (this.capacity < this.count + 1) {
            int newCapacity = this.capacity + 10;
            this.capacity = newCapacity;
            DataSetDescriptor[] newArray = new DataSetDescriptor[newCapacity];
            arrcpy(newArray, this.items, this.count);
            this.items = null;
            this.items = newArray;
        }
        this.items[this.count] = item;
        count++;
    }
    public final void clear() {
        // Old references stay in the array until later adds overwrite them.
        this.count = 0;
    }
}
