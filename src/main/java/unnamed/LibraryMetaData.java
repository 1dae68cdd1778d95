package unnamed;

import core.otBook.library.otLibrary;

/**
 * Library meta data, stored as title/value pairs.
 */
public final class LibraryMetaData extends ManagedDataObject2
{
	/**
	 * Column: Meta data title.
	 */
	private static final String META_DATA_TITLE = "meta_data_title";
	/**
	 * Column: Meta data value (int64).
	 */
	private static final String META_DATA_VALUE = "meta_data_value";
	/**
	 * Database table schema.
	 */
	public static Lazy2<TableDefinition> schema = new Lazy2<>(LibraryMetaData::createSchema);
	
	// -----------------------------------------------------------------------
	// Definition: Schema
	// -----------------------------------------------------------------------
	
	/**
	 * Creates the database table definition for this class.
	 * @return The table schema.
	 * @see #schema
	 */
	private static TableDefinition createSchema()
	{
		// The value column is the one read and written as int64 by getValue and setValue; rows are
		// looked up by the title column.
		final TableDefinition tableDefinition = new TableDefinition("library_meta_data", false);
		tableDefinition.createColumn(META_DATA_TITLE, 1, 0);
		tableDefinition.createColumn(META_DATA_VALUE, 2, 0);
		return tableDefinition;
	}
	
	/**
	 * Gets the database table schema.
	 * @return The table schema. Never {@code null}.
	 * @see #schema
	 */
	public static TableDefinition getSchema()
	{
		return schema.get();
	}
	
	/**
	 * Wraps the meta data row with the given id.
	 * @param entityId The row id.
	 * @param library The library. May be {@code null}.
	 */
	private LibraryMetaData(final long entityId, final otLibrary library)
	{
		// A null library gives the row a null data context.
		super(entityId, LibraryMetaData.getSchema().getFullName(), library != null ? library.GetManagedDataContext() : null);
	}
	
	/**
	 * Looks up the meta data row with the given title, optionally creating it.
	 * @param library The library. Must not be {@code null}.
	 * @param key The meta data title.
	 * @param createIfNotFound Whether to create the row if it does not exist.
	 * @return The meta data row, or {@code null} if not found or not created.
	 */
	private static LibraryMetaData findOrCreate(final otLibrary library, final String key, final boolean createIfNotFound)
	{	
		final DataContext dataContext = library.GetManagedDataContext();
		// Without a database there is no lookup and no creation, so callers get null.
		final SyncDatabase db = dataContext == null ? null : dataContext.database;
		if (db == null)
		{
			return null;
		}
		
		final OTString tableName = getSchema().getFullName();
		final String sqlFormat = "SELECT rowid FROM %1$s WHERE %2$s = ?";
		// Only table and column names are formatted into the SQL; the title itself is bound as a
		// parameter.
		final String sql = String.format(sqlFormat, tableName.value, META_DATA_TITLE);
		final ValueList params = ValueList.fromString(key);
		final IQueryResult dataResult = db.rawQueryNamed(sql, params);
		
		LibraryMetaData result = null;
		try
		{
			// Only the first matching row is used; further rows with the same title are ignored.
			if (dataResult != null && dataResult.canStep())
			{
				final long entityId = dataResult.getLong(0);
				result = new LibraryMetaData(entityId, library);
			}
		}
		finally
		{
			// The result is disposed on every path, including when getLong throws.
			if (dataResult != null)
			{
				dataResult.Dispose();
			}
		}
		
		if (result == null && createIfNotFound && library != null)
		{
			final DataContext currentContext = library.GetManagedDataContext();
			if (currentContext != null)
			{
				final OTString metaTableName = getSchema().getFullName();
				// Creation counts as failed unless the new id is positive, and the title is then
				// not written.
				final long newId = currentContext.createManagedData(metaTableName, null);
				if (newId > 0)
				{
					result = new LibraryMetaData(newId, library);
				}
			}
										
			// Set key
			if (result != null)
			{
				// The title is put on the new row but not saved here; setValue saves it together
				// with the value.
				result.putStringAtColumnNamed(META_DATA_TITLE, new OTString(key));
			}
		}
		
		return result;
	}
	
	/**
	 * @param library The library. Must not be {@code null}.
	 * @param key The setting key.
	 * @param value The new setting value.
	 * @return
	 * <p>{@code true} if successfully saved.</p>
	 * <p>{@code false} if failed to save.</p>
	 */
	public static boolean setValue(final otLibrary library, final String key, final long value)
	{
		final LibraryMetaData md = findOrCreate(library, key, true);
		if (md == null)
		{
			return false;
		}
		
		// The value is written first and then saved. The result is false if the row could not be
		// found or created.
		md.putInt64AtColumnNamed(META_DATA_VALUE, value);
		return md.Save();
	}
	
	/**
	 * Gets the database table name.
	 * @return The table name. Never {@code null}.
	 * @see #schema
	 */
	@Override
	public final OTString GetTableName()
	{
		return getSchema().getFullName();
	}
	
	/**
	 * @param library The library. Must not be {@code null}.
	 * @param key The setting key.
	 * @return The setting value at the given key. {@code 0} if not found.
	 */
	public static long getValue(final otLibrary library, final String key)
	{
		final LibraryMetaData md = findOrCreate(library, key, false);
		// A missing row and a missing database both read as 0, so a stored 0 cannot be told apart
		// from no entry.
		return md != null ? md.getInt64AtColumnNamed(META_DATA_VALUE) : 0;
	}
}
