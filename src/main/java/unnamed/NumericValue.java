package unnamed;

/**
 * Exposes the value as a 64-bit long so wide ids are not narrowed.
 */
public interface NumericValue extends Listener
{
	/**
	 * Returns the numeric value, including support for 64-bit Long. 
	 * @return a 64-bit integer value
	 */
	public long getValue();
}
