package unnamed;

/**
 * One node of a contents tree: title, optional location, children.
 */
public interface ContentsEntry extends Listener, Equatable<ContentsEntry>
{
	String GetTitle();
	IdentifiedLocation GetLocation();
	boolean isSelectable();
	long getChildCount();
	TypedArray2<ContentsEntry> getChildren();
}
