/*
 * Defines the "daily_reading_meta_data" table, with a non-null title column and a non-null value
 * column defaulting to 0. Each instance is bound to one row by object id within the manager's data
 * context.
 */
package unnamed;

public final class DailyReadingMetaData extends ManagedDataObject2 {

	public static OTString getTableNameText() {
		return getMetaTable().getFullName();
	}
	/**
	 * The definition is built on the first call and the same instance is returned afterwards.
	 * GetTableName reads metaTable directly, so it relies on this having run.
	 */
	public static TableDefinition getMetaTable() {
		if (metaTable == null) {
			metaTable = new TableDefinition("daily_reading_meta_data", false);

			ColumnDefinition columnDef = new ColumnDefinition();
			columnDef.name = "meta_data_title";
			columnDef.type = 1;
			columnDef.nullable = false;
			columnDef.unique = false;
			metaTable.addColumn(columnDef);

			columnDef = new ColumnDefinition();
			columnDef.name = "meta_data_value";
			columnDef.type = 2;
			columnDef.setLongValue(0);
			columnDef.nullable = false;
			columnDef.unique = false;
			metaTable.addColumn(columnDef);
		}

		return metaTable;
	}
	public static TableDefinition metaTable = null;

	// public properties
	@Override
	public final OTString GetTableName() { return metaTable.getFullName(); }

	// public constructor
	public DailyReadingMetaData(long objectId, DailyReadingManager manager) {
		// Calling getMetaTable here makes sure the table definition exists before any instance
		// uses it.
		super(objectId, DailyReadingMetaData.getMetaTable().getFullName(), manager.GetManagedDataContext());
	}

}
