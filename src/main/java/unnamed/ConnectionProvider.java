package unnamed;

/**
 * Provides a database connection.
 */
public interface ConnectionProvider extends Listener
{
	/**
	 * Implementations choose when the connection is created and opened.
	 */
	EntityDatabase getConnection();
}
