/*
 * A Listener that gives a media file with start and duration values.
 */
package unnamed;

public interface VerseSegment extends Listener {
    long getStart();
    MediaFile getMediaFile();
    long getDuration();
}
