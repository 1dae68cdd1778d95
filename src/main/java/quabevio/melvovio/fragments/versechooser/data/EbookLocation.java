/*
 * Holds a track number and an offset within it as public fields, which the getters return
 * unchanged; note that the constructor takes the track number first.
 */
package quabevio.melvovio.fragments.versechooser.data;

public class EbookLocation
{
    public long offset;
    public long trackNumber;

    public EbookLocation(long trackNumber, long offset)
    {
        this.trackNumber = trackNumber;
        this.offset = offset;
    }

    public long getTrackNumber()
    {
        return trackNumber;
    }

    public long getOffset()
    {
        return offset;
    }
}
