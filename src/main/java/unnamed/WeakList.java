/*
 * Keeps items through WeakHolder references, with every access guarded by one lock object.
 * toStrongList turns live references into a normal list and prunes cleared holders along the way,
 * and addUnique and contains build on it. All membership tests compare by identity. Java locks are
 * reentrant, so these methods can call toStrongList and add while already holding the lock.
 */
package unnamed;

public class WeakList<T>
  extends ComparableObject
{
  
  public WeakList(Class elementType)
  {
    this.elementType = elementType;
    this.refs = new TypedList<>(WeakHolder.class);
  }
  
  /* Collects the still-reachable items and drops the cleared references. */
  public final IndexedIterable<T> toStrongList()
  {
    TypedList<T> strongList = new TypedList<>(this.elementType);
    synchronized (this.lock)
    {
      for (int i = 0; i < this.refs.Length(); i++)
      {
        long index = i;
        // ref.get() yields null once the referenced item is gone, and that holder is then pruned.
        T element = this.refs.GetAt(index).ref.get();
        if (element != null)
        {
          strongList.Append(element);
        }
        else
        {
          this.refs.RemoveAt(index);
          // Stepping i back revisits the slot that the removal shifted down, so no holder is
          // skipped.
          i--;
        }
      }
      return strongList;
    }
  }
  
  public final void add(T item)
  {
    synchronized (this.lock)
    {
      // There is no duplicate check here; addUnique avoids storing the same item twice.
      WeakHolder<T> holder = new WeakHolder<>(item);
      this.refs.Append(holder);
    }
  }
  
  public final void addUnique(T item)
  {
    if (item == null) {
      return;
    }
    synchronized (this.lock)
    {
      IndexedIterable<T> strongItems = toStrongList();
      int count = strongItems.Length();
      boolean bool = false;
      for (int i = 0;; i++)
      {
        if (i >= count)
        {
          bool = true;
          break;
        }
        // This is an identity comparison, so an equal but distinct object is still added.
        if (strongItems.GetAt(i) == item) {
          break;
        }
      }
      if (bool) {
        add(item);
      }
    }
  }
  
  public final void remove(T item)
  {
    synchronized (this.lock)
    {
      for (int i = 0; i < this.refs.Length(); i++)
      {
        long index = i;
        // Every holder that refers to item is removed. Passing null removes the cleared holders
        // instead.
        if (this.refs.GetAt(index).ref.get() == item)
        {
          this.refs.RemoveAt(index);
          i--;
        }
      }
    }
  }
  
  public final boolean contains(T item)
  {
    synchronized (this.lock)
    {
      // Iterates a fresh snapshot, which also prunes cleared holders.
      for (T element : toStrongList()) {
        if (element == item) {
          return true;
        }
      }
      return false;
    }
  }
  
  private final Class elementType;
  
  protected Object lock = new Object();
  
  protected TypedList<WeakHolder<T>> refs;
}
