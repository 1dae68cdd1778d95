package unnamed;

/**
 * A stretch of one audio track, from start to end in the track's time units.
 */
public final class TimeSpan extends ComparableObject
{
	private AudioTrack track;
	private long start;
	private long end;
	
	public TimeSpan(AudioTrack track, long start, long end)
	{
		this.track = track;
		this.start = start;
		this.end = end;
	}
	
	public final AudioTrack getTrack()
	{
		return track;
	}
	
	public final long getStart()
	{
		return start;
	}
	
	public final long getEnd()
	{
		return end;
	}
}
