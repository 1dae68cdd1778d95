/*
 * A list of ComparableObject items backed by the inherited items ArrayList, whose add methods skip
 * nulls or duplicates and which sorts through PcComparator. addUnique checks for duplicates by
 * identity, while addIfAbsent, tryAdd and normalize use IsEqual. setAt and removeAt ignore
 * out-of-range indexes, while insertAt leaves bounds checking to ArrayList.
 */
package unnamed;

import core.otFoundation.exception.otArgumentException;

import java.util.ArrayList;
import java.util.Collections;

public class SortableList<T extends ComparableObject>
  extends PcList<T>
{
  
  public SortableList(int capacity, int increment)
  {
    initialize(capacity,increment);
  }
  
  private void initialize(int capacity, int increment)
  {
    // capacity sizes the initial ArrayList; increment is only stored.
    this.capacity = capacity;
    this.increment = increment;
    this.items = new ArrayList<>(this.capacity);
  }
  
  public final void add(T item)
  {
    // Null items are dropped silently, so this method never stores null.
    if (item != null) {
      this.items.add(item);
    }
  }
  
  public final void addUnique(T item)
  {
    if (item == null) {
      return;
    }
    boolean bool = false;
    for (int i = 0;; i++)
    {
      if (i >= getCount())
      {
        bool = true;
        break;
      }
      // This is an identity test, so an equal but distinct object is still added.
      if (getAt(i) == item) {
        break;
      }
    }
    if (bool) {
      add(item);
    }
  }
  
  public final void addIfAbsent(T item)
  {
    if (item == null) {
      return;
    }
    boolean bool = false;
    for (int i = 0;; i++)
    {
      if (i >= getCount())
      {
        bool = true;
        break;
      }
      // This uses IsEqual, so a distinct object that equals a stored one is not added.
      if (getAt(i).IsEqual(item))
      {
        break;
      }
    }
    if (bool) {
      add(item);
    }
  }
  
  private void insertAll(PcList<T> list, int position)
  {
    // A position past the end throws otArgumentException even when list is null.
    if (position > getCount()) {
      throw new otArgumentException("startingIndex","was greater than the length of the array");
    }
    if (list == null) {
      return;
    }
    // Inserts in source order at position. addAll passes getCount(), so its items go at the end.
    this.items.addAll(position,list.items);
  }
  
  public final void addAll(PcList<T> list)
  {
    insertAll(list,getCount());
  }
  
  /**
   * Adds the item unless an equal one (IsEqual) is already in the list.
   * @return true when the item was added
   */
  public final boolean tryAdd(T item)
  {
    if (item == null || containsEqual(item)) {
      return false;
    }
    add(item);
    return true;
  }
  
  public final void insertAt(T item, long index)
  {
    // The long index is cast to int with no range check, and ArrayList throws
    // IndexOutOfBoundsException for an index outside 0 to size.
    int i = (int)index;
    if (item != null) {
      this.items.add(i,item);
    }
  }
  
  public final void setAt(T item, long index)
  {
    int i = (int)index;
    if (item == null) {
      return;
    }
    // Out-of-range indexes are ignored rather than thrown.
    if ((i < 0) || (i >= getCount())) {
      return;
    }
    this.items.set(i,item);
  }
  
  public final void remove(T item)
  {
    // ArrayList.remove(Object) removes one equals match per call, so the loop removes every
    // occurrence.
    while (this.items.remove(item)) {}
  }
  
  public final void removeAt(long index)
  {
    int i = (int)index;
    if ((i < 0) || (i >= getCount())) {
      return;
    }
    this.items.remove(i);
  }
  
  public final void clear()
  {
    this.items.clear();
  }
  
  public final void sortNatural()
  {
    Collections.sort(this.items,PcComparator.DEFAULT);
  }
  
  /**
   * Sorts the list in natural order and drops the items equal (IsEqual) to the one before them.
   */
  public final void normalize()
  {
    sortNatural();
    // Walks backward so a removal never shifts an index still to be checked. For example, sorted
    // [1, 1, 2] becomes [1, 2].
    for (int i = this.items.size() - 1; i > 0; i--) {
      if (this.items.get(i).IsEqual(this.items.get(i - 1))) {
        this.items.remove(i);
      }
    }
  }
  
  public final void sort(TypedComparator<T> comparator)
  {
    // Collections.sort is stable, so items the comparator ranks equal keep their relative order.
    Collections.sort(this.items,new PcComparator(comparator));
  }
  
  protected int capacity;
  protected int increment;
  
  public SortableList()
  {
    // Uses a default initial capacity of 5 and an increment of 10.
    initialize(5,10);
  }
}
