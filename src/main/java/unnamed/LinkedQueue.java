/*
 * A first-in first-out queue over a singly linked chain of Node2 cells. enqueue appends at tail,
 * dequeue takes from head, and count tracks the length.
 */
package unnamed;

public final class LinkedQueue<T>
  extends ComparableObject
{
  
  public LinkedQueue(Class elementType)
  {
    this.elementType = elementType;
    this.count = 0;
    this.head = null;
    this.tail = null;
  }
  
  public final T dequeue()
  {
    // An empty queue returns null, the same value a dequeued null element gives.
    if (this.head == null) {
      return null;
    }
    this.count -= 1;
    T value = this.head.value;
    Node2<T> node = this.head.next;
    // Unlinks the old head so it no longer holds the rest of the chain.
    this.head.setNext(null);
    this.head = null;
    this.head = node;
    // Emptying the queue must also clear tail, or the next enqueue would link onto a removed node.
    if (this.head == null) {
      this.tail = null;
    }
    return value;
  }
  
  public final void enqueue(T value)
  {
    this.count += 1;
    Node2<T> node = new Node2<>(value);
    // On an empty queue, the new node becomes both head and tail.
    if (this.head == null)
    {
      this.head = null;
      this.head = node;
    }
    if (this.tail != null) {
      this.tail.setNext(node);
    }
    this.tail = null;
    this.tail = node;
  }
  
  private final Class elementType;
  
  public int count;
  
  public Node2<T> head;
  
  public Node2<T> tail;
}
