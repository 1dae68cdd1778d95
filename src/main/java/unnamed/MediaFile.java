/*
 * Describes a media file: id, file name, offset, MIME type, track.
 */
package unnamed;

public interface MediaFile extends Listener, Equatable<Object> {
    long getId();
    String getFileName();
    long getOffset();
    String getMimeType();
    long getTrackId();
}
