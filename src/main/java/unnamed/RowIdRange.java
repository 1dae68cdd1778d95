package unnamed;

/**
 * An inclusive range of rowids. A bound of 0 or less leaves that side open.
 */
public class RowIdRange extends ComparableObject {
	private final long min;
	private final long max;

	public RowIdRange(long min, long max) {
		this.min = min;
		this.max = max;
	}

	public final long getMin() {
		return this.min;
	}

	public final long getMax() {
		return this.max;
	}
}
