/*
 * Builds, once per process, the shared table definition for downloaded files: seven nullable,
 * non-unique columns added in a fixed order, from primary_product_id through hash.
 * createFilesTable fills the static field that GetTableName reads.
 */
package unnamed;

/**
 * Represents the managed data model table for downloaded files.
 */
public final class FilesTable extends ManagedDataObject2
{
	/**
	 * Shared by every instance; stays null until createFilesTable runs.
	 */
	public static TableDefinition filesTable = null;

	@Override
	public final OTString GetTableName()
	{
		// Throws NullPointerException if createFilesTable has not yet built the definition.
		return filesTable.getFullName();
	}

	/**
	 * Returns the files table definition, creating it on first use.
	 */
	public static TableDefinition createFilesTable()
	{
		// Later calls return the same definition, so columns are never added twice.
		if (filesTable == null)
		{
			filesTable = new TableDefinition("files", false);

			ColumnDefinition prodId = new ColumnDefinition();
			prodId.name = "primary_product_id";
			prodId.type = 2;
			prodId.nullable = true;
			prodId.unique = false;
			// Columns are appended in this order, so any index-based access depends on it.
			filesTable.addColumn(prodId);

			ColumnDefinition docId = new ColumnDefinition();
			docId.name = "doc_id";
			docId.type = 2;
			docId.nullable = true;
			docId.unique = false;
			filesTable.addColumn(docId);

			ColumnDefinition name = new ColumnDefinition();
			name.name = "name";
			name.type = 1;
			name.nullable = true;
			name.unique = false;
			filesTable.addColumn(name);

			ColumnDefinition size = new ColumnDefinition();
			size.name = "size";
			size.type = 2;
			size.nullable = true;
			size.unique = false;
			filesTable.addColumn(size);

			ColumnDefinition modified = new ColumnDefinition();
			modified.name = "modified";
			modified.type = 2;
			modified.nullable = true;
			modified.unique = false;
			filesTable.addColumn(modified);

			ColumnDefinition type = new ColumnDefinition();
			type.name = "type";
			type.type = 1;
			type.nullable = true;
			type.unique = false;
			filesTable.addColumn(type);

			ColumnDefinition hash = new ColumnDefinition();
			hash.name = "hash";
			hash.type = 1;
			hash.nullable = true;
			hash.unique = false;
			filesTable.addColumn(hash);
		}

		return filesTable;
	}
}
