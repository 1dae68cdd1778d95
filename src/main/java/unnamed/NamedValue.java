/*
 * A listener exposing a count, a long offset and a title string.
 */
package unnamed;

public interface NamedValue extends Listener
{
	int getCount();
	long getOffset();
	String getTitle();
}
