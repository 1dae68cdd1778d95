package unnamed;

/**
 * One reading of a day's audio section: its title, the audio spans that play it, and a way to
 * mark it read.
 */
public interface DaySegment
{
	String getTitle();
	
	IndexedIterable<TimeSpan> getSegments();
	
	void markComplete();
}
