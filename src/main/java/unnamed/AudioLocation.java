/*
 * Declares a hashed location read as a track and time offset.
 */
package unnamed;

public interface AudioLocation extends HashedLocation
{
    long getTrack();
    long getTimeOffset();
}
