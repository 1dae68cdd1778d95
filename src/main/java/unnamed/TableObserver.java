package unnamed;

/**
 * Watches one table of a data set. reload rebuilds what the observer holds, and each change the
 * database reports for the table arrives through onTableChanged.
 */
public abstract class TableObserver extends ComparableObject implements IKeyedLongSetter {
	protected DataContext database;
	protected OTString tableName;

	/**
	 * Registers for the change notifications of the data set's database. Without a context the
	 * observer has no database and hears no changes.
	 */
	public TableObserver(ManagedDataSet store, OTString tableName) {
		this.tableName = tableName;
		this.database = store != null ? store.GetManagedDataContext() : null;
		if (this.database != null && this.database.database != null
				&& this.database.database.getDatabase() != null) {
			this.database.database.getDatabase().addDataListener(this);
		}
	}

	public abstract void reload();

	public abstract void onTableChanged(OTString table, long rowId);

	public abstract int getKind();

	/**
	 * Changes to this observer's table, and database-wide changes (no table), are handed on to
	 * onTableChanged.
	 */
	@Override
	public void putLongByKey(OTString table, long rowId) {
		if (table == null || table.value == null || this.tableName == null
				|| table.containsOption(this.tableName.value, true)) {
			onTableChanged(table, rowId);
		}
	}
}
