package unnamed;

/**
 * @class Evaluable
 */
public interface Evaluable extends Persistable {
	boolean evaluate();

	/**
	 * Overload that tests the given entry.
	 */
	boolean evaluate(final FolderEntry anObject);
}
