/*
 * A listener that also exposes a long row id through getRowId.
 */
package unnamed;

public interface IdentifiedItem extends Listener
{
	long getRowId();
}
