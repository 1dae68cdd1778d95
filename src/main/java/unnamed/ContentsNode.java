/*
 * Node in a table-of-contents tree that holds a book key, a label, an optional href and its child
 * entries. `GetLocation` turns the href into a location by finding the book in the library and
 * resolving the href against its package.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otException;

import org.apache.commons.lang3.StringUtils;

public class ContentsNode extends ComparableObject implements ContentsEntry
{
	//region Ctor
	
	public ContentsNode(long verse, String text, String href, TypedArray2<ContentsEntry> children)
	{
		this.locationId = verse;
		this.label = text;
		this.href = href;
		this.children = children;
		// A null child array is replaced with an empty one, so `getChildCount` and `getChildren`
		// never see null.
		if (this.children == null)
			this.children = new TypedArray2<ContentsEntry>(ContentsEntry.class, 0);
	}
	
	//endregion
	
	//region fields
	private long locationId;
	private String label;
	/**
	 * Public and read by `GetLocation` and `Equals`; a null value means the node has no target.
	 */
	public String href;
	private TypedArray2<ContentsEntry> children;
	//endregion
	
	//region Implementation of ContentsEntry
	
	@Override
	public String GetTitle() { return this.label; }

	@Override
	public final long getChildCount() { return this.children.Length(); }

	@Override
	public final TypedArray2<ContentsEntry> getChildren()
	{
		return this.children;
	}

	@Override
	public final boolean isSelectable() 
	{
		throw new otException("TODO");
	}

	@Override
	public IdentifiedLocation GetLocation()
	{
		// Returns null when the node has no href or when the library has no book for `locationId`.
		if (this.href == null)
			return null;

		otLibrary	library = otLibrary.getInstance();
		Book	book = library.getEpubByProductId(this.locationId);
		if (book == null) 	return null;
		
		String packageRelativePath = book.getPackage().resolveHref(this.href);
				
		return Hyperlink.resolveLocation
		(
			OTString.fromString(packageRelativePath), 
			this.locationId
		);
	}
	
	@Override
	public boolean Equals(Object obj)
	{
		// Casts to `ContentsEntry` first, so a non-entry argument throws `ClassCastException`.
		// Label and children play no part in equality.
		ContentsNode that = ComparableObject.asType((ContentsEntry)obj, ContentsNode.class);
		
		if (that == null) return false;
		if (this.locationId != that.locationId) return false;
		// Same reference or equal text counts as a match, and two null hrefs are equal.
		if (this.href != that.href && !StringUtils.equals(this.href, that.href)) return false;
		
		return true;
	}
	
	//endregion	
}
