/*
 * Contract for an audio resource: id, name, record, item, media files, a file by track id, cover
 * image by orientation, authors, tags and validity.
 */
package unnamed;

public interface AudioResource extends Listener, Equatable<AudioResource>, Disposable {
    long getId();
    AnnotationRecord getRecord();
    MediaFile getMediaFile(long trackId);
    CoverImage getCoverImage(boolean isPortrait);

    ContentsEntry getItem();
    String getName();
    TypedArray2<MediaFile> getMediaFiles();

    public boolean isValid();

    public TypedArray2<Named> getAuthors();
    public TypedArray2<Named> getTags();
}
