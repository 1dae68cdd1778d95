package unnamed;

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
}
