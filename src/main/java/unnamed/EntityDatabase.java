/*
 * Declares the contract for a database handle. It exposes its SqliteConnection, runs commands
 * through callbacks, reads single columns of a TableEntity, inserts, updates and associates
 * entities, and opens transactions. It extends Listener and Disposable, so implementations take on
 * those contracts too.
 */
package unnamed;

/**
 * Provides access to a database and the entities stored in it.
 */
public interface EntityDatabase extends Listener, Disposable
{
	SqliteConnection GetDatabase();

	/**
	 * Each Query overload pair differs only in its callback: an Action2 returns nothing, while a
	 * Func2 makes the call return the callback's result typed T, and both callbacks receive this
	 * database and the statement.
	 */
	void Query(String command, Action2<EntityDatabase, ? super SqliteStatement> action);

	<T> T Query(String command, Func2<EntityDatabase, ? super SqliteStatement, T> func);

	/**
	 * These overloads also take a TypedArray2 of parameter objects along with the command.
	 */
	void Query(String command, TypedArray2<Object> parameters, Action2<EntityDatabase, ? super SqliteStatement> action);

	<T> T Query(String command, TypedArray2<Object> parameters, Func2<EntityDatabase, ? super SqliteStatement, T> func);

	void Query(String select, String ids, String from, Action2<EntityDatabase, ? super SqliteStatement> action);

	<T> T Query(String select, String ids, Func2<EntityDatabase, ? super SqliteStatement, T> func);

	void Query(String select, String ids, String from, TypedArray2<Object> parameters, Action2<EntityDatabase, ? super SqliteStatement> action);

	<T> T Query(String select, String ids, String from, TypedArray2<Object> parameters, Func2<EntityDatabase, ? super SqliteStatement, T> func);

	<T> T Query(String select, String ids, String from, TypedArray2<Object> parameters, String other, Func2<EntityDatabase, ? super SqliteStatement, T> func);

	/**
	 * These overloads take no callback and return a LongBlockData directly.
	 */
	LongBlockData Query(String select, String ids);

	LongBlockData Query(String select, String ids, TypedArray2<Object> parameters);

	LongBlockData Query(String select, String ids, TypedArray2<Object> parameters, String other);

	LongBlockData Query(TableEntity entity, String attribute, String value);

	<T> T GetEntity(String table, long value, Func2<Long, EntityDatabase, T> func);

	<T> T GetEntity(String table, String name, TypedArray2<Object> ii, Func2<Long, EntityDatabase, T> func);

	long CountAssociated(TableEntity entity, String table);

	boolean AssociateEntities(TableEntity entity, TableEntity other);

	<T> TypedArray2<T> GetEntities(Class type, LongBlockData ids, Func2<EntityDatabase, Long, T> func);

	LongBlockData Query(TableEntity entity, String attribute);

	String GetStringForColumn(TableEntity entity, String column);

	double GetDoubleForColumn(TableEntity entity, String column);

	ByteBlockData GetBlobForColumn(TableEntity entity, String column);

	DateValue GetDateForColumn(TableEntity entity, String column);

	SqliteValue GetValue(String table, long obj, String column);

	long GetInt64ForColumn(TableEntity entity, String column);

	boolean Execute(String command);

	SqliteTransaction BeginTransaction();

	/**
	 * Update reports its outcome as a boolean and Insert as a long, and both take column values
	 * keyed by String.
	 */
	boolean Update(TableEntity entity, DefaultValueMap<String, ComparableObject> values);

	long Insert(TableEntity entity, DefaultValueMap<String, ComparableObject> values);

	/**
	 * Takes an EntityDatabase, so it is a separate method from Object.equals and does not override
	 * it, and hashing collections will not call it.
	 */
	boolean Equals(EntityDatabase other);
}
