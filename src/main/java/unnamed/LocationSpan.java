package unnamed;

import core.otBook.location.otVerseLocation;

/**
 * Identified item covering a span, with its text and start and end values.
 */
public interface LocationSpan extends IdentifiedItem
{
	Location getBook();
	OTString getText();
	long getStart();
	long getEnd();
	long getStartOffset();
	long getEndOffset();

	/** The verse location of the span's location, or null. */
	default otVerseLocation getVerseLocation()
	{
		Location location = getBook();
		return location == null ? null : location.getVerseLocation();
	}
}
