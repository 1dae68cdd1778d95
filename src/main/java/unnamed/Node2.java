package unnamed;

/**
 * Singly linked node; next is the next node and is null at the end of the chain.
 */
public final class Node2<T> extends ComparableObject {
	public Node2<T> next;
	public T value;

	public Node2(T value) {
		this.value = value;
		next = null;
	}
	
	public final void setNext(Node2<T> pNext) {
		this.next = null;
		this.next = pNext;
	}
}
