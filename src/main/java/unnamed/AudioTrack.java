package unnamed;

import java.net.URLConnection;

/**
 * One track of an audio product: its row id, the product it belongs to, its title, its length and
 * the path of its media file. As a MediaFile (the verse tables' view of it) the track's product is
 * the track id and its row id the offset, which is how audio locations are built from either.
 */
public interface AudioTrack extends MediaFile
{
	long getProductId();

	String getTitle();

	long getLength();

	String getLocationPath();

	@Override
	default long getTrackId()
	{
		return getProductId();
	}

	@Override
	default long getOffset()
	{
		return getId();
	}

	@Override
	default String getFileName()
	{
		return getLocationPath();
	}

	/**
	 * Guessed from the media file's name; null when the name does not tell.
	 */
	@Override
	default String getMimeType()
	{
		String path = getLocationPath();
		return path == null ? null : URLConnection.guessContentTypeFromName(path);
	}
}
