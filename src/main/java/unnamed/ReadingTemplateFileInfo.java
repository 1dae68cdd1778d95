/*
 * Describes a reading template file as a managed row in reading_template_file_info with columns
 * file_name, visible and product_id. The constructor is private, so instances come from the static
 * methods: findByFileName inserts a row, and find and get wrap an existing one.
 */
package unnamed;

public final class ReadingTemplateFileInfo extends ManagedDataObject2
{
	public static TableDefinition schema = null;

	public static ReadingTemplateFileInfo findByFileName(DailyReadingManager manager, long itemId, OTString fileName)
	{
		DataContext context = manager.GetManagedDataContext();
		if (context != null)
		{
			ValueDictionary values = new ValueDictionary();
			values.putString("file_name", fileName);
			// Inserts a row at itemId holding fileName and returns the wrapper only when
			// insertObject reports success; otherwise, or without a context, it returns null.
			if (context.insertObject(itemId, getSchema().getFullName(), values))
			{
				return new ReadingTemplateFileInfo(itemId, manager);
			}
		}
		return null;
	}

	public static ReadingTemplateFileInfo get(long infoId)
	{
		// Looks the id up through the shared DailyReadingManager.
		return ReadingTemplateFileInfo.find(DailyReadingManager.getInstance(), infoId);
	}

	public static ReadingTemplateFileInfo find(DailyReadingManager manager, long infoId)
	{
		ReadingTemplateFileInfo infoRecord = null;
		if (manager != null)
		{
			DataContext context = manager.GetManagedDataContext();
			// Returns null when the manager, its context or the row is missing.
			if (context != null && context.hasObject(infoId, getSchema().getFullName(), false))
			{
				infoRecord = new ReadingTemplateFileInfo(infoId, manager);
			}
		}
		return infoRecord;
	}

	private ReadingTemplateFileInfo(long itemId, ManagedDataSet dataSet)
	{
		super(itemId, getSchema().getFullName(), dataSet != null ? dataSet.GetManagedDataContext() : null);
	}

	public static OTString tableName()
	{
		return getSchema().getFullName();
	}

	@Override
	public final OTString GetTableName()
	{
		return ReadingTemplateFileInfo.schema.getFullName();
	}

	public static TableDefinition getSchema()
	{
		if (ReadingTemplateFileInfo.schema == null)
		{
			ReadingTemplateFileInfo.schema = new TableDefinition("reading_template_file_info", false);
			
			// file_name
			ColumnDefinition column = new ColumnDefinition();
			column.name = "file_name";
			column.type = 1;
			column.unique = false;
			column.nullable = true;
			schema.addColumn(column);
			
			// visible
			column = new ColumnDefinition();
			column.name = "visible";
			column.type = 2;
			column.unique = false;
			// visible defaults to true; product_id, added after setVersion(2), defaults to 0.
			column.setBooleanValue(true);
			column.nullable = true;
			schema.addColumn(column);

			// SCHEMA VERSION 2
			ReadingTemplateFileInfo.schema.setVersion(2);

			// product_id
			column = new ColumnDefinition();
			column.name = "product_id";
			column.type = 2;
			column.unique = false;
			column.nullable = true;
			column.setLongValue(0);
			schema.addColumn(column);

			ReadingTemplateFileInfo.schema.resetVersion();
		}
		
		return ReadingTemplateFileInfo.schema;
	}

}
