/*
 * Wraps an ArrayList and keeps the element class so that ToArray can build a TypedArray2 backed by
 * a runtime array of that class. Indexes are longs cast to int before reaching the ArrayList,
 * which throws IndexOutOfBoundsException for positions out of range.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TypedList<T> extends ComparableObject implements IndexedIterable<T> {
    private final Class _ofType;
    private final List<T> _values;

    public TypedList(Class class_) {
        this._ofType = class_;
        this._values = new ArrayList<>();
    }

    /**
     * size only sets the initial capacity; the list starts empty.
     */
    public TypedList(Class class_, int size) {
        this._ofType = class_;
        this._values = new ArrayList<>(size);
    }

    public TypedList(Class class_, T... items) {
        this(class_, items, items.length);
    }

    /**
     * Copies the array's elements into a new ArrayList, so later changes to the array do not show
     * in this list.
     */
    public TypedList(Class class_, T[] array, int size) {
        this._ofType = class_;
        this._values = new ArrayList<>(Arrays.asList(array));
    }

    @Override
    public int Length() {
        return this._values.size();
    }

    public void Clear() {
        this._values.clear();
    }

    @Override
    public T GetAt(long index) {
        return this._values.get((int)index);
    }

    public void SetAt(long index, T value) {
        this._values.set((int)index, value);
    }

    public void Append(T value) {
        this._values.add(value);
    }

    public void Insert(long index, T value) {
        this._values.add((int)index, value);
    }

    /**
     * Removes only the first element that equals value; does nothing when value is absent.
     */
    public void Remove(T value) {
        this._values.remove(value);
    }

    public void RemoveAt(long index) {
        this._values.remove((int)index);
    }

    /**
     * Collections.sort is stable, so elements that compare equal keep their current order.
     */
    public void Sort(TypedComparator<T> comparer) {
        Collections.sort(this._values, comparer);
    }

    public TypedArray2<T> CreateArray() {
        return this.ToArray();
    }

    public TypedArray2<T> ToArray() {
        // The array is sized to the list exactly, so toArray fills this array rather than
        // allocating a new one, and the TypedArray2 then keeps it as its items.
        T[] array = (T[])(Object[])Array.newInstance(this._ofType, this._values.size());
        this._values.toArray(array);
        return new TypedArray2<>(this._ofType, array, array.length, false);
    }

    @Override
    public Iterator<T> iterator() {
        return this._values.iterator();
    }
}
