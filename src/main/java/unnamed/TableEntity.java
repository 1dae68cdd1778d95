package unnamed;

/**
 * An entity is any object which is stored in a database table.
 */
public interface TableEntity extends Listener
{
	/**
	 * Together with GetObjectId, identifies the table row that stores this entity.
	 */
	String GetTableName();
	long GetObjectId();
}
