package unnamed;

/**
 * Exposes a text label.
 */
public interface Labelled extends Listener
{
	/**
	 * Returns the label text this object exposes.
	 */
	String getText();
}
