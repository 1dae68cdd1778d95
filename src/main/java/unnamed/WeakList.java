package unnamed;

/**
 * Holds items weakly, so they disappear once nothing else references them. refs can hold cleared
 * entries until toStrongList or remove prunes them.
 */
public class WeakList<T>
  extends ComparableObject
{
  
  public WeakList(Class paramClass)
  {
    this.elementType = paramClass;
    this.refs = new TypedList<>(WeakHolder.class);
  }
  
  /* Collects the still-reachable items and drops the cleared references. */
  public final IndexedIterable<T> toStrongList()
  {
    TypedList<T> localTypedList = new TypedList<>(this.elementType);
    synchronized (this.lock)
    {
      for (int i = 0; i < this.refs.Length(); i++)
      {
        long index = i;
        T localObject = this.refs.GetAt(index).ref.get();
        if (localObject != null)
        {
          localTypedList.Append(localObject);
        }
        else
        {
          this.refs.RemoveAt(index);
          // Step back so the element shifted into this slot is checked too.
          i--;
        }
      }
      return localTypedList;
    }
  }
  
  public final void add(T paramT)
  {
    synchronized (this.lock)
    {
      WeakHolder<T> localWeakHolder = new WeakHolder<>(paramT);
      this.refs.Append(localWeakHolder);
    }
  }
  
  public final void addUnique(T paramT)
  {
    if (paramT == null) {
      return;
    }
    synchronized (this.lock)
    {
      // synchronized is reentrant, so toStrongList and add can take the same lock again on this
      // thread.
      IndexedIterable<T> localIndexedIterable = toStrongList();
      int count = localIndexedIterable.Length();
      boolean bool = false;
      for (int i = 0;; i++)
      {
        if (i >= count)
        {
          bool = true;
          break;
        }
        // Identity comparison, not equals.
        if (localIndexedIterable.GetAt(i) == paramT) {
          break;
        }
      }
      if (bool) {
        add(paramT);
      }
    }
  }
  
  public final void remove(T paramT)
  {
    synchronized (this.lock)
    {
      for (int i = 0; i < this.refs.Length(); i++)
      {
        long index = i;
        // Passing null removes the cleared references.
        if (this.refs.GetAt(index).ref.get() == paramT)
        {
          this.refs.RemoveAt(index);
          i--;
        }
      }
    }
  }
  
  public final boolean contains(T paramT)
  {
    synchronized (this.lock)
    {
      for (T localObject : toStrongList()) {
        if (localObject == paramT) {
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
