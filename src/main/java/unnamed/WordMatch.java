/*
 * Holds a word location together with match type and source codes, and checks them in the
 * constructor: the location must be non-null, the match type non-zero, and the source non-zero
 * unless the match type is 1.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;

public final class WordMatch extends ComparableObject
{

otEPubWordLocation location;

int matchType;

int source;

public WordMatch(otEPubWordLocation location, int matchType, int source)
{
	        if (location == null)
            throw new otArgumentNullException("location");
        if (matchType == 0)
            throw new otArgumentException("matchType", "Match type must be specified");
        // A source of 0 is accepted only when matchType is 1. For example, (loc, 1, 0) passes
        // while (loc, 2, 0) throws.
        if (source == 0 && matchType != 1)
            throw new otArgumentException("source", "Source must be specified when the match type is not BCV snap");
        // Stores the result of copyOf rather than the caller's instance.
        this.location = otEPubWordLocation.copyOf(location);
        this.matchType = matchType;
        this.source = source;
        
}

}
