package unnamed;

/**
 * Singly linked node; pOtherReference is the next node and is null at the end of the chain.
 */
public final class Node2<T> extends ComparableObject {
	public Node2<T> pOtherReference;
	public T field;

	public Node2(T field) {
		this.field = field;
		pOtherReference = null;
	}
	
	public final void setNext(Node2<T> pNext) {
		this.pOtherReference = null;
		this.pOtherReference = pNext;
	}
}
