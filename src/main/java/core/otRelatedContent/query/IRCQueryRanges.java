package core.otRelatedContent.query;

import core.otBook.util.otLocationRange;

import unnamed.Equatable;
import unnamed.Listener;
import unnamed.TypedArray2;

/**
 * Specifies a selection of location in scripture that can be used to determine the items in the
 * related content query results.
 */
public interface IRCQueryRanges extends Listener, Equatable<IRCQueryRanges> {
	/**
	 * Gets all of the ranges of locations that will query related content.
	 */
	TypedArray2<otLocationRange> GetRanges();
}
