/*
 * Stores reminder times for a reading plan as rows of reading_plan_reminders, one per plan and
 * template session. findOrCreate looks up the row linked to a plan through the manager's mapping
 * table and falls back to create when none is found. create inserts a row with defaults, links it
 * to the plan and saves it. getSchema builds the table definition once and caches it in schema.
 */
package unnamed;

public final class ReadingPlanReminder extends ManagedDataObject2
{
	public static TableDefinition schema = null;

	public ReadingPlanReminder(long itemId, ManagedDataSet dataSet)
	{
		super(itemId, getSchema().getFullName(), dataSet == null ? null : dataSet.GetManagedDataContext());
	}

	public static ReadingPlanReminder findOrCreate(ReadingPlan plan)
	{
		// Looks for the reminder whose template session is 0.
		return ReadingPlanReminder.findOrCreate(plan, 0);
	}
	public static ReadingPlanReminder findOrCreate(ReadingPlan plan, long templateSessionId)
	{
		long id = 0;
		// The left-table string of the plan-to-reminder mapping serves as the column holding the
		// plan id in the query; if it is null no query runs, id stays 0 and a new reminder is
		// created.
		String mappingTables = DailyReadingManager.getInstance().GetMappingTableStringsForTables(ReadingPlan.getStaticTableName(), ReadingPlanReminder.getSchema().getFullName()).getLeftTable();
		OTString plansTable = mappingTables == null ? null : OTString.fromString(mappingTables);
		// perform select query
		OTString sql = plansTable == null ? null : OTString.format("SELECT id FROM %1$s WHERE %2$s = %3$d AND %4$s = %5$d", ReadingPlanReminder.getSchema().getFullName().value, plansTable.value, plan.GetObjectId(), "template_session_id", templateSessionId);
		IQueryResult results = sql == null ? null : DailyReadingManager.getInstance().GetManagedDataContext().database.rawQuery(sql, (ValueList) null);
		try
		{
			if (results != null && results.hasRow())
			{
				id = results.getLong(0);
			}
		}
		finally
		{
			// Disposes the result even when reading the row throws.
			if (results != null)
				results.Dispose();
		}
		// check if we found it
		if (id > 0)
		{
			return new ReadingPlanReminder(id, DailyReadingManager.getInstance());
		}
		else
		{
			return ReadingPlanReminder.create(plan, templateSessionId);
		}
	}
	public static ReadingPlanReminder create(ReadingPlan plan, long templateSessionId)
	{
		long reminderId = DailyReadingManager.getInstance().GetManagedDataContext().createManagedData(getSchema().getFullName(), null);
		ReadingPlanReminder reminder = new ReadingPlanReminder(reminderId, DailyReadingManager.getInstance());
		DailyReadingManager.getInstance().AssociateManagedDataObjects(reminder, plan);
		reminder.putInt64AtColumnNamed("day", 0);
		// New reminders start at hour 10, minute 0 with no day bits set, although the schema
		// default for hour is 0.
		reminder.putInt64AtColumnNamed("hour", 10);
		reminder.putInt64AtColumnNamed("minute", 0);
		reminder.putInt64AtColumnNamed("template_session_id", templateSessionId);
		reminder.Save();
		return reminder;
	}

	public static OTString tableName()
	{
		return getSchema().getFullName();
	}
	
	@Override
	public final OTString GetTableName()
	{
		// Reads the static field directly; it is already set because the constructor calls
		// getSchema.
		return ReadingPlanReminder.schema.getFullName();
	}

	public static TableDefinition getSchema()
	{
		if (ReadingPlanReminder.schema == null)
		{
			ReadingPlanReminder.schema = new TableDefinition("reading_plan_reminders", false);
			
			// day
			ColumnDefinition column = new ColumnDefinition();
			column.name = "day";
			column.type = 2;
			column.nullable = false;
			column.setLongValue(0);
			column.unique = false;
			ReadingPlanReminder.schema.addColumn(column);
			
			// hour
			column = new ColumnDefinition();
			column.name = "hour";
			column.type = 2;
			column.nullable = false;
			column.setLongValue(0);
			column.unique = false;
			ReadingPlanReminder.schema.addColumn(column);

			// minute
			column = new ColumnDefinition();
			column.name = "minute";
			column.type = 2;
			column.nullable = false;
			column.setLongValue(0);
			column.unique = false;
			ReadingPlanReminder.schema.addColumn(column);
			
			// SCHEMA VERSION 2
			ReadingPlanReminder.schema.setVersion(2);

			// template_session_id
			column = new ColumnDefinition();
			column.name = "template_session_id";
			column.type = 2;
			column.nullable = true;
			column.unique = false;
			column.setLongValue(0);
			ReadingPlanReminder.schema.addColumn(column);
			
			ReadingPlanReminder.schema.resetVersion();
		}
		return ReadingPlanReminder.schema;
	}
	
	public final boolean hasDayFlag(int day)
	{
		// day is treated as a bit mask; e.g. a stored day of 5 (bits 1 and 4) gives true for 4 and
		// false for 2.
		return (this.getInt64AtColumnNamed("day") & (long)day) > 0;
	}

}
