package unnamed;

import core.otBook.location.otVerseLocation;

/**
 * The verse index of a Bible audio product: VerseChooser's queries over the product's Books,
 * Chapters and Verses tables, and the track time spans that read a range of verses.
 */
public class AudioTimingCalculator extends VerseChooser
{
	public AudioTimingCalculator(EntityDatabase context)
	{
		super(context);
	}

	/**
	 * One span per track that reads the verses from start to end. A segment's second value is where
	 * the reading stops in the track (VerseChooser.getSegments selects it as the end), so it is the
	 * span's end.
	 */
	public final IndexedIterable<TimeSpan> getSpans(otVerseLocation start, otVerseLocation end)
	{
		TypedList<TimeSpan> spans = new TypedList<TimeSpan>(TimeSpan.class);
		for (VerseSegment segment : getSegments(start, end))
		{
			AudioTrack track = ComparableObject.asType(segment.getMediaFile(), AudioTrack.class);
			if (track != null)
				spans.Append(new TimeSpan(track, segment.getStart(), segment.getDuration()));
		}
		return spans;
	}
}
