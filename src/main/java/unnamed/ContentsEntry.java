package unnamed;

/**
 * One node of a contents tree: title, optional location, children.
 */
public interface ContentsEntry extends Listener, Equatable<Object>
{
	String GetTitle();
	IdentifiedLocation GetLocation();
	boolean isSelectable();
	long getChildCount();
	TypedArray2<ContentsEntry> getChildren();

	/** Whether the entry has no children to open; the chooser hides its arrow for such entries. */
	default boolean isLeaf() { return getChildCount() == 0; }
}
