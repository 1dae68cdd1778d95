package unnamed;

/**
 * FIFO queue of Node2 cells. count is public and rises on enqueue and falls only on a non-empty
 * dequeue.
 */
public final class LinkedQueue<T>
  extends ComparableObject
{
  
  public LinkedQueue(Class paramClass)
  {
    this.elementType = paramClass;
    this.count = 0;
    this.head = null;
    this.tail = null;
  }
  
  /**
   * Returns null when empty, so a queued null looks the same as empty.
   */
  public final T dequeue()
  {
    if (this.head == null) {
      return null;
    }
    this.count -= 1;
    T localObject1 = this.head.value;
    Node2<T> localNode2 = this.head.next;
    this.head.setNext(null);
    this.head = null;
    this.head = localNode2;
    // Clearing tail keeps the next enqueue from linking onto a removed node.
    if (this.head == null) {
      this.tail = null;
    }
    return localObject1;
  }
  
  public final void enqueue(T paramT)
  {
    this.count += 1;
    Node2<T> localNode2 = new Node2<>(paramT);
    if (this.head == null)
    {
      this.head = null;
      this.head = localNode2;
    }
    if (this.tail != null) {
      this.tail.setNext(localNode2);
    }
    this.tail = null;
    this.tail = localNode2;
  }
  
  private final Class elementType;
  
  public int count;
  
  public Node2<T> head;
  
  public Node2<T> tail;
}
