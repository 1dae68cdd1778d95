package unnamed;

/**
 * This provider returns a connection only when a caller requests it.
 */
public final class LazyConnectionProvider extends ComparableObject implements ConnectionProvider
{
	@Override
	public EntityDatabase getConnection()
	{
		// Every call builds and opens a new context through factory; nothing is cached.
		SqliteDataContext db = factory.invoke(key);
		db.Open(2);
		return db;
	}

	public FileEntry key;
	public Func1<FileEntry, SqliteDataContext> factory;
}
