/*
 * Holds a flag and two strings, storing empty strings for nulls so the fields are never null after
 * construction.
 */
package unnamed;

public final class FlaggedText extends ComparableObject
{
	protected boolean flag;
	protected String first;
	protected String second;
	
	public final boolean getFlag() { return this.flag; }

	public FlaggedText(boolean flag, String first, String second)
	{
		this.flag = flag;
		this.first = (first == null ? "" : first);
		this.second = (second == null ? "" : second);
	}
}
