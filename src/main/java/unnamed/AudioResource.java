package unnamed;

/**
 * An audio resource with media files per track, cover images, authors and tags.
 */
public interface AudioResource extends Persistable, Equatable<AudioResource>, Disposable {
    long getId();
    AnnotationRecord getRecord();
    MediaFile getMediaFile(long trackId);
    CoverImage getCoverImage(boolean isPortrait);

    Item getItem();
    String getName();
    ItemArray<MediaFile> getMediaFiles();

    public boolean isValid();

    public ItemArray<Named> getAuthors();
    public ItemArray<Named> getTags();
}
