/*
 * Holds an audio position as a product id, track and time offset, and packs the track and offset
 * into one hash that setHash unpacks again; it returns itself as its own audio location.
 */
package unnamed;

public final class AudioLocationRecord extends ComparableObject implements AudioLocation, HasAudioLocation
{
    public AudioLocationRecord(long id, long track, long timeOffset)
    {
        this.id = id;
        this.track = track;
        this.timeOffset = timeOffset;
    }
    
    @Override
    public final long getProductId()
    {
        return this.id;
    }
    
    @Override
    public final long getHash()
    { // Store track in upper 32 bits, timeOffset in lower 32 bits.
        // Example: track 3 with offset 5 gives (3 << 32) | 5 = 12884901893, and the mask keeps the
        // sign bit clear.
        return ((this.track << 32) | this.timeOffset) & 0x7fffffffffffffffl;
    }
    
    public final void setHash(long value)
    {
        // Reverses getHash: 12884901893 gives track 3 and time offset 5.
        this.track = ((value & 0x7fffffff00000000l) >> 32) & 0x7fffffffl;
        this.timeOffset = value & 0xffffffffl;
    }
    
    @Override
    public final long getTrack()
    {
        return this.track;
    }
    
    @Override
    public final long getTimeOffset()
    {
        return this.timeOffset;
    }
    
    @Override
    public final AudioLocation getAudioLocation()
    {
        return this;
    }
    
    private long id;
    public long track;
    public long timeOffset;
}
