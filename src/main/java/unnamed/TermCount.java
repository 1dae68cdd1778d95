/*
 * Pairs a term with an integer count; the term stays null with the no-argument constructor or a
 * null argument.
 */
package unnamed;

public class TermCount extends ComparableObject
{
	protected OTString term = null;
	protected int count;

	public TermCount()
	{
	}

	public TermCount(OTString t, int count)
	{
		if (t != null)
		{
			this.term = null;
			this.term = t;
		}
		this.count = count;
	}

	public final OTString getTerm()
	{
		return this.term;
	}

	public final int getCount()
	{
		return this.count;
	}
}
