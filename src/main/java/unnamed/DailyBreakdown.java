package unnamed;

/**
 * A day's readings as a titled section of day segments.
 */
public interface DailyBreakdown
{
	String getTitle();
	
	String getUrl();
	
	IndexedIterable<DaySegment> getItems();
}
