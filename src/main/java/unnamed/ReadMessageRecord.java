/*
 * Table wrapper for read_messages, whose lazily built definition adds a single read_date column
 * with no default. GetTableName reads the static field directly, so getTable must run before it.
 */
package unnamed;

public final class ReadMessageRecord extends ManagedDataObject2
{
	public static TableDefinition table;

	@Override
	public final OTString GetTableName() {
		return ReadMessageRecord.table.getFullName();
	}

	public static TableDefinition getTable() {
		ColumnDefinition col;

		if (ReadMessageRecord.table == null)
		{
			ReadMessageRecord.table = new TableDefinition("read_messages");

			col = new ColumnDefinition();
			col.name = "read_date";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			ReadMessageRecord.table.addColumn(col);
		}

		return ReadMessageRecord.table;
	}
}
