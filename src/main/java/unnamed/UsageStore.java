/*
 * Listener contract giving usage counts and looking up image-usage and read-range records.
 */
package unnamed;

public interface UsageStore extends Listener {
	int getUsageCount();
	int getReadRangeCount();
	ImageUsage getImageUsage(long timestampResolution, String imagePath);
	ReadRange getReadRange(ProductWindow window, VerseKey start, VerseKey end);
}
