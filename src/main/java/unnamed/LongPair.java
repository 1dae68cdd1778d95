package unnamed;

/** The LongPair class represents a simple start/end pair. */
public class LongPair extends ComparableObject
{
	/** The offset to the beginning of the range. */
	long start = -1;
	/** The offset to the end of the range. */
	long end = 0;

	/**
	 * Leaves start at -1 and end at 0.
	 */
	public LongPair() { }

	public LongPair(long start, long end)
	{
		this.end = end;
		this.start = start;
	}

	@Override
	public boolean IsEqual(ComparableObject other)
	{
		LongPair value2 = ComparableObject.asType(other, LongPair.class);
		// False when the other object is not a LongPair; otherwise both ends must match.
		return ((value2 != null) && (value2.start == this.start) && (value2.end == this.end));
	}
}
