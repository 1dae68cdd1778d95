/*
 * Orders WordMatch items by source, highest first, and breaks ties on matchType in the direction
 * given by ascending.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;

public final class WordOrderComparator extends ComparableObject implements TypedComparator
{
	@Override
	public final int compareItems(Object _left, Object _right)
	{
		WordMatch left = (WordMatch)_left;
		WordMatch right = (WordMatch)_right;
		
		// right minus left sorts higher sources first. For example, left.source 3 and right.source
		// 5 give 2, so left sorts after right.
		int compareResult = right.source - left.source;
		
		if (compareResult == 0)
		{
			otEPubWordLocation location = this.location;
		}
		
		if (compareResult == 0)
		{
			// With ascending, matchType 1 sorts before 4; without it, 4 sorts before 1.
			if (this.ascending)
				compareResult = left.matchType - right.matchType;
			else
				compareResult = right.matchType - left.matchType;
		}

		return compareResult;
	}
	
	private otEPubWordLocation location;
	private boolean ascending;

	public WordOrderComparator(otEPubWordLocation location, boolean ascending)
	{
		this.location = location;
		this.ascending = ascending;
	}
}
