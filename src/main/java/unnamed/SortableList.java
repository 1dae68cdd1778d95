package unnamed;

import core.otFoundation.exception.otArgumentException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List that ignores null on add, insertAt and setAt.
 */
public class SortableList<T extends ComparableObject>
  extends PcList<T>
{
  
  /**
   * capacity only sizes the initial ArrayList.
   */
  public SortableList(int paramInt1, int paramInt2)
  {
    initialize(paramInt1,paramInt2);
  }
  
  private void initialize(int paramInt1, int paramInt2)
  {
    this.capacity = paramInt1;
    this.increment = paramInt2;
    this.items = new ArrayList<>(this.capacity);
  }
  
  public final void add(T paramT)
  {
    if (paramT != null) {
      this.items.add(paramT);
    }
  }
  
  /**
   * Duplicates are detected by reference here, and by IsEqual in addIfAbsent.
   */
  public final void addUnique(T paramT)
  {
    if (paramT == null) {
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
      if (getAt(i) == paramT) {
        break;
      }
    }
    if (bool) {
      add(paramT);
    }
  }
  
  public final void addIfAbsent(T paramT)
  {
    if (paramT == null) {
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
      if (getAt(i).IsEqual(paramT))
      {
        break;
      }
    }
    if (bool) {
      add(paramT);
    }
  }
  
  /**
   * The index is checked before the null list, so a bad index throws even for null.
   */
  private void insertAll(PcList<T> paramPcList, int paramInt)
  {
    if (paramInt > getCount()) {
      throw new otArgumentException("startingIndex","was greater than the length of the array");
    }
    if (paramPcList == null) {
      return;
    }
    this.items.addAll(paramInt,paramPcList.items);
  }
  
  public final void addAll2(PcList<T> paramPcList)
  {
    insertAll(paramPcList,getCount());
  }
  
  public final void addAll(PcList<T> paramPcList)
  {
    addAll2(paramPcList);
  }
  
  /**
   * Adds the item unless an equal one (IsEqual) is already in the list.
   * @return true when the item was added
   */
  public final boolean tryAdd(T paramT)
  {
    if (paramT == null || containsEqual(paramT)) {
      return false;
    }
    add(paramT);
    return true;
  }
  
  /**
   * The long is cast to int. An out-of-range index throws from ArrayList, unlike setAt and
   * removeAt, which ignore it.
   */
  public final void insertAt(T paramT, long paramLong)
  {
    int i = (int)paramLong;
    if (paramT != null) {
      this.items.add(i,paramT);
    }
  }
  
  public final void setAt(T paramT, long paramLong)
  {
    int i = (int)paramLong;
    if (paramT == null) {
      return;
    }
    if ((i < 0) || (i >= getCount())) {
      return;
    }
    this.items.set(i,paramT);
  }
  
  public final void remove(T paramT)
  {
    // ArrayList.remove(Object) drops one equals match per call, so looping removes them all.
    while (this.items.remove(paramT)) {}
  }
  
  public final void removeAt(long paramLong)
  {
    int i = (int)paramLong;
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
    for (int i = this.items.size() - 1; i > 0; i--) {
      if (this.items.get(i).IsEqual(this.items.get(i - 1))) {
        this.items.remove(i);
      }
    }
  }
  
  public final void sort(TypedComparator<T> paramTypedComparator)
  {
    Collections.sort(this.items,new PcComparator(paramTypedComparator));
  }
  
  protected int capacity;
  protected int increment;
  
  /**
   * Defaults: capacity 5, increment 10.
   */
  public SortableList()
  {
    initialize(5,10);
  }
}
