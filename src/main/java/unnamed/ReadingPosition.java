/*
 * Holds an index and a count; the constructor narrows the long position to int and stores the day
 * number as the count.
 */
package unnamed;

public final class ReadingPosition extends ComparableObject {

	public final int getIndex() { return this.index; }

	public final int getCount() { return this.count; }

	public ReadingPosition(long readingPosition, int readingDayNumber) {
		this.index = (int)readingPosition;
		this.count = readingDayNumber;
	}

	protected int index;
	protected int count;
}
