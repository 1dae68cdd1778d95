package unnamed;

/**
 * One portion of a media file, described by a start and a duration.
 */
public interface VerseSegment extends Persistable {
    long getStart();
    MediaFile getMediaFile();
    long getDuration();
}
