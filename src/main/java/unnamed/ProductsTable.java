/*
 * Builds, once per process, the shared table definition for product records: seven nullable,
 * non-unique columns, from title through price_metadata_last_updated. createProductsTable fills
 * the static field that GetTableName reads, so it must run before any table name is requested.
 */
package unnamed;

/**
 * Represents the managed data model table for downloaded product definitions.
 */
public final class ProductsTable extends ManagedDataObject2
{
	/**
	 * Shared by every instance; stays null until createProductsTable runs.
	 */
	public static TableDefinition productsTable = null;

	@Override
	public final OTString GetTableName()
	{
		// Throws NullPointerException if createProductsTable has not yet built the definition.
		return productsTable.getFullName();
	}

	/**
	 * Returns the products table definition, creating it on first use.
	 */
	public static TableDefinition createProductsTable()
	{
		// Repeat calls skip this block and return the existing definition, so columns are never
		// duplicated.
		if (productsTable == null)
		{
			productsTable = new TableDefinition("products", false);

			ColumnDefinition title = new ColumnDefinition();
			title.name = "title";
			title.type = 1;
			title.nullable = true;
			title.unique = false;
			productsTable.addColumn(title);

			ColumnDefinition thumbnail = new ColumnDefinition();
			thumbnail.name = "thumbnail";
			thumbnail.type = 1;
			thumbnail.nullable = true;
			thumbnail.unique = false;
			productsTable.addColumn(thumbnail);

			ColumnDefinition collection = new ColumnDefinition();
			collection.name = "collection";
			collection.type = 2;
			collection.nullable = true;
			collection.unique = false;
			productsTable.addColumn(collection);

			ColumnDefinition primaryCollectionId = new ColumnDefinition();
			primaryCollectionId.name = "primary_collection_id";
			primaryCollectionId.type = 2;
			primaryCollectionId.nullable = true;
			primaryCollectionId.unique = false;
			productsTable.addColumn(primaryCollectionId);

			ColumnDefinition mainMetadataLastUpdated = new ColumnDefinition();
			mainMetadataLastUpdated.name = "main_metadata_last_updated";
			mainMetadataLastUpdated.type = 2;
			mainMetadataLastUpdated.nullable = true;
			mainMetadataLastUpdated.unique = false;
			productsTable.addColumn(mainMetadataLastUpdated);

			// The local variable is named priceDifferential, but the column it adds is
			// in_app_price, the only column here given type code 4.
			ColumnDefinition priceDifferential = new ColumnDefinition();
			priceDifferential.name = "in_app_price";
			priceDifferential.type = 4;
			priceDifferential.nullable = true;
			priceDifferential.unique = false;
			productsTable.addColumn(priceDifferential);

			ColumnDefinition priceLastUpdated = new ColumnDefinition();
			priceLastUpdated.name = "price_metadata_last_updated";
			priceLastUpdated.type = 2;
			priceLastUpdated.nullable = true;
			priceLastUpdated.unique = false;
			productsTable.addColumn(priceLastUpdated);
		}

		// Returns the same object every time, so later changes to it are seen by all callers.
		return productsTable;
	}
}
