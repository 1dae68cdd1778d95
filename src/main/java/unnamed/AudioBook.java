package unnamed;

/**
 * An audio product as the library opens it: its title, total length, tracks, authors, narrators,
 * cover and contents. getAudiobook gives the same product as a verse-timed Bible audiobook, or null
 * when it is not one.
 */
public interface AudioBook extends Listener
{
	String getTitle();

	long getLength();

	TypedArray2<AudioTrack> getTracks();

	AudioTrack getTrack(long id);

	TypedArray2<Named> getAuthors();

	TypedArray2<Named> getNarrators();

	CoverImage getCoverImage(boolean useDefault);

	boolean isBible();

	ContentsEntry getRootToc();

	Audiobook getAudiobook();

	boolean Equals(Object other);
}
