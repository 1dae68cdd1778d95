package core.otRelatedContent.query;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;

import unnamed.BookNames;
import unnamed.ComparableObject;
import unnamed.Lazy2;
import unnamed.PcList;
import unnamed.TypedArray2;

/**
 * Represents a range of Bible locations for use in related content queries.
 */
public class RCBibleInfoQueryLocation extends ComparableObject implements IRCQueryRanges {

	/**
	 * Initializes a new instance for the given bible info and range.
	 *
	 * @param bibleInfo Get the information about the current book.
	 * @param start The start verse for the location range.
	 * @param end The end verse for the location range.
	 */
	public RCBibleInfoQueryLocation(BookNames bibleInfo, otVerseLocation start, otVerseLocation end) {
		this.mBibleInfo = bibleInfo;
		this.mStart = start;
		this.mEnd = end;

		// Ranges are built on the first GetRanges call, not here, from the fields as set above.
		this.mRanges = new Lazy2<TypedArray2<otLocationRange>>(() -> {
			PcList<otLocationRange> ranges = this.mBibleInfo.getRanges(this.mStart, this.mEnd);
			// A null or empty list from getRanges yields an empty array, so GetRanges never
			// returns null.
			if (ranges != null && ranges.size() > 0) {
				return new TypedArray2<otLocationRange>(otLocationRange.class, ranges.toArray(), ranges.size(), true);
			}

			return new TypedArray2<>(otLocationRange.class, 0);
		});
	}


	/** Gets the ranges for the start and end location in this query.  */
	@Override
	public TypedArray2<otLocationRange> GetRanges() { return mRanges.get(); }
	private Lazy2<TypedArray2<otLocationRange>> mRanges;

	/** Gets whether the object is equal to another location range.  */
	@Override
	public boolean Equals(IRCQueryRanges other) {
		// Only another RCBibleInfoQueryLocation can be equal.
		RCBibleInfoQueryLocation rcInfoRanges = asType(other, RCBibleInfoQueryLocation.class);
		if (rcInfoRanges == null) {
			return false;
		}

		// Each field must be null on both sides or set on both, so the value checks below only run
		// when both are set. The computed ranges are not compared.
		boolean isEqual = (mBibleInfo == null) == (rcInfoRanges.mBibleInfo == null);
		isEqual = isEqual && ((mStart == null) == (rcInfoRanges.mStart == null));
		isEqual = isEqual && ((mEnd == null) == (rcInfoRanges.mEnd == null));
		isEqual = isEqual && (mStart == null || mStart.IsEqual(rcInfoRanges.mStart));
		isEqual = isEqual && (mEnd == null || mEnd.IsEqual(rcInfoRanges.mEnd));
		isEqual = isEqual && (mBibleInfo == null || mBibleInfo.IsEqual(rcInfoRanges.mBibleInfo));
		return isEqual;
	}

	/** Stores information about the currently displayed Bible book.  */
	private BookNames mBibleInfo;

	/** The ending location of the range of verses being queried.  */
	private otVerseLocation mEnd;

	/** The starting location of the range of verses being queried.  */
	private otVerseLocation mStart;
}
