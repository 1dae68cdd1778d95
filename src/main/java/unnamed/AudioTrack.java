package unnamed;

/**
 * One track of an audio product: its row id, the product it belongs to, its title, its length and
 * the path of its media file.
 */
public interface AudioTrack extends Persistable
{
	long getId();

	long getProductId();

	String getTitle();

	long getLength();

	String getLocationPath();

	boolean Equals(Object other);
}
