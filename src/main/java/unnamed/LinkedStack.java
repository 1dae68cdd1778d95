package unnamed;

/**
 * LIFO stack of Node2 cells; pop and peek return null when empty.
 */
public final class LinkedStack<T>
  extends ComparableObject
{
  
  public LinkedStack(Class paramClass)
  {
    this.elementType = paramClass;
    this.count = 0;
    this.head = null;
  }
  
  /**
   * Dropping head releases the whole chain at once.
   */
  public final void clear()
  {
    this.head = null;
    this.count = 0;
  }
  
  public final T pop()
  {
    if (this.head == null) {
      return null;
    }
    this.count -= 1;
    T localObject = this.head.value;
    Node2<T> localNode2 = this.head.next;
    this.head.setNext(null);
    this.head = null;
    this.head = localNode2;
    return localObject;
  }
  
  public final T peek()
  {
    if (this.head == null) {
      return null;
    }
    return this.head.value;
  }
  
  public final void push(T paramT)
  {
    this.count += 1;
    Node2<T> localNode2 = new Node2<>(paramT);
    localNode2.setNext(this.head);
    this.head = null;
    this.head = localNode2;
  }
  
  /**
   * Order is top first: pushing 1, 2, 3 gives 3, 2, 1.
   */
  public final TypedArray2<T> toArray()
  {
    TypedList<T> localTypedList = new TypedList<>(this.elementType);
    for (Node2<T> localNode2 = this.head; localNode2 != null; localNode2 = localNode2.next) {
      localTypedList.Append(localNode2.value);
    }
    return localTypedList.ToArray();
  }
  
  private final Class elementType;
  
  public int count;
  
  private Node2<T> head;
}
