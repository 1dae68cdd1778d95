/*
 * Listener that also yields a boolean result, either on its own or for a given FolderEntry.
 */
package unnamed;

/**
 * @class Evaluable
 */
public interface Evaluable extends Listener {
	boolean evaluate();

	boolean evaluate(final FolderEntry anObject);
}
