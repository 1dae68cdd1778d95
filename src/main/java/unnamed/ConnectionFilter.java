package unnamed;

/**
 * Decides whether a given database is accepted.
 */
public interface ConnectionFilter extends Listener
{
	/**
	 * Along with accepts, decides which databases pass this filter.
	 */
	int getCount();
	boolean accepts(EntityDatabase connection);
}
