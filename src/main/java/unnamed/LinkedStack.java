/*
 * A last-in first-out stack built on Node2 cells. push and pop work at head, count tracks the
 * size, and toArray copies the elements out.
 */
package unnamed;

public final class LinkedStack<T>
  extends ComparableObject
{
  
  public LinkedStack(Class elementType)
  {
    this.elementType = elementType;
    this.count = 0;
    this.head = null;
  }
  
  public final void clear()
  {
    // Drops the whole chain at once instead of unlinking the nodes one by one.
    this.head = null;
    this.count = 0;
  }
  
  public final T pop()
  {
    // Popping an empty stack returns null, which looks the same as a stored null.
    if (this.head == null) {
      return null;
    }
    this.count -= 1;
    T value = this.head.value;
    Node2<T> node = this.head.next;
    this.head.setNext(null);
    this.head = null;
    this.head = node;
    return value;
  }
  
  public final T peek()
  {
    if (this.head == null) {
      return null;
    }
    return this.head.value;
  }
  
  public final void push(T value)
  {
    this.count += 1;
    Node2<T> node = new Node2<>(value);
    // The new node points at the old top, so a push followed by a pop returns the pushed value.
    node.setNext(this.head);
    this.head = null;
    this.head = node;
  }
  
  public final TypedArray2<T> toArray()
  {
    TypedList<T> items = new TypedList<>(this.elementType);
    // Copies from the top down, so after pushing 1, 2 and 3 the array is [3, 2, 1].
    for (Node2<T> node = this.head; node != null; node = node.next) {
      items.Append(node.value);
    }
    return items.ToArray();
  }
  
  private final Class elementType;
  
  public int count;
  
  private Node2<T> head;
}
