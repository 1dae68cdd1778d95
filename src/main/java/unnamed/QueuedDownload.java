package unnamed;

/**
 * Products which will be downloaded.
 */
public final class QueuedDownload extends ManagedDataObject2
{
	/**
	 * Column: Should check for updates. Boolean.
	 */
	private static final String SHOULD_CHECK_FOR_UPDATES = "should_check_for_updates";
	/**
	 * Column: ID type.
	 */
	private static final String ID_TYPE = "id_type";
	/**
	 * Column: Is this ID a product ID?
	 */
	private static final String IS_PRODUCT_ID = "is_product_id";
	/**
	 * Column: Is the download done? Boolean.
	 */
	private static final String DOWNLOAD_DONE = "download_done";
	/**
	 * Column: Priority in the download queue.
	 */
	private static final String PRIORITY = "priority";
	/**
	 * Queued downloads table schema.
	 */
	public static Lazy2<TableDefinition> schema = new Lazy2<>(QueuedDownload::createSchema);
	
	// -----------------------------------------------------------------------
	// Constant: Column Values
	// -----------------------------------------------------------------------
	
	/**
	 * Column value. ID type: Product ID.
	 * @see #ID_TYPE
	 */
	private static final String PRODUCT_ID = "product_id";
	
	// -----------------------------------------------------------------------
	// Definition: Schema
	// -----------------------------------------------------------------------
	
	/**
	 * Creates the database table definition for this class.
	 * @return The table schema.
	 * @see #schema
	 * @see #defineIdType(TableDefinition)
	 */
	private static TableDefinition createSchema()
	{
		final TableDefinition tableDefinition = new TableDefinition("queued_downloads", false);
		// The three flag columns differ only in their last argument, which is true for
		// DOWNLOAD_DONE alone.
		tableDefinition.addBooleanColumn(SHOULD_CHECK_FOR_UPDATES, 2, 0, false);
		tableDefinition.addBooleanColumn(IS_PRODUCT_ID, 2, 0, false);
		tableDefinition.addBooleanColumn(DOWNLOAD_DONE, 2, 0, true);
		tableDefinition.addIntegerColumn(PRIORITY, 2, 0, 99999L);
		// ID_TYPE is added by the version 2 step, not with the base columns.
		tableDefinition.defineVersion(2, QueuedDownload::defineIdType);
		return tableDefinition;
	}
	
	/**
	 * Upgrades the table schema to version 2. Adds the {@link #ID_TYPE} column.
	 * @param tableDefinition The table to upgrade.
	 * @see #IS_PRODUCT_ID
	 * @see #PRODUCT_ID
	 */
	private static void defineIdType(final TableDefinition tableDefinition)
	{
		// Its last argument is PRODUCT_ID, "product_id".
		tableDefinition.addTextColumn(ID_TYPE, 1, 0, PRODUCT_ID);
	}
	
	/**
	 * Gets a queued download entry.
	 * @param library The library. Must not be {@code null}.
	 * @param editionId The row id for the product in the queue.
	 * @return A queued download entry; {@code null} if not found.
	 */
	public static QueuedDownload find(final ManagedDataSet library, final long editionId)
	{
		final DataContext dataContext = library.GetManagedDataContext();
		// A missing data context counts as not found; library itself must not be null.
		final boolean doesObjectExist = dataContext != null ? dataContext.hasObject(editionId, QueuedDownload.getSchema().getFullName(), false) : false;
		return doesObjectExist ? new QueuedDownload(editionId, library) : null;
	}
	
	private QueuedDownload(final long entityId, final ManagedDataSet library)
	{
		super(entityId, getSchema().getFullName(), library != null ? library.GetManagedDataContext() : null);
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

	/** {@inheritDoc} */
	@Override
	public final OTString GetTableName()
	{
		return getSchema().getFullName();
	}
}
