/*
 * Row wrapper for the messages table in the MessagesManager's managed data context. load returns
 * an existing row or null. loadOrCreate falls back to inserting a row with the requested id when
 * none exists. getTable lazily builds the ten-column definition, and every constructor call goes
 * through it first.
 */
package unnamed;

public final class MessageRecord extends ManagedDataObject2
{
	public static TableDefinition table;

	private MessageRecord(long id, MessagesManager mgr) {
		// A null manager passes a null data context to the base class.
		super(id, MessageRecord.getTable().getFullName(), mgr != null ? mgr.GetManagedDataContext() : null);
	}

	public static MessageRecord load(long id) {
		MessagesManager mgr;

		mgr = MessagesManager.getInstance();
		return MessageRecord.loadFrom(mgr, id);
	}

	/**
	 * Shared by load and loadOrCreate: returns null for a null manager, a null context or an id
	 * the table does not hold.
	 */
	private static MessageRecord loadFrom(MessagesManager mgr, long id) {
		DataContext ctx;

		if (mgr != null)
		{
			ctx = mgr.GetManagedDataContext();

			if (ctx != null && ctx.hasObject(id, MessageRecord.getTable().getFullName(), false))
			{
				return new MessageRecord(id, mgr);
			}
		}

		return null;
	}

	public static MessageRecord loadOrCreate(long id) {
		MessagesManager mgr;
		MessageRecord entry;
		DataContext ctx;

		mgr = MessagesManager.getInstance();
		entry = MessageRecord.loadFrom(mgr, id);

		// mgr is checked again because loadFrom also returns null when the manager itself is
		// missing.
		if (entry == null && mgr != null)
		{
			ctx = mgr.GetManagedDataContext();

			// The new row reuses the caller's id. If the insert fails, entry stays null and the
			// caller gets null.
			if (ctx != null && ctx.insertObject(id, MessageRecord.getTable().getFullName(), null))
			{
				entry = new MessageRecord(id, mgr);
			}
		}

		return entry;
	}

	@Override
	public final OTString GetTableName() {
		// Safe to read directly once a record exists, since its constructor called getTable.
		return MessageRecord.table.getFullName();
	}

	public static TableDefinition getTable() {
		if (MessageRecord.table == null)
		{
			MessageRecord.table = new TableDefinition("messages");

			ColumnDefinition col = new ColumnDefinition();
			col.name = "start_date";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(-1L);
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "end_date";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(-1L);
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "badge";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setBooleanValue(false);
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "title";
			col.type = 1;
			col.nullable = true;
			col.unique = false;
			// title and push_url are nullable and get no default value, unlike the other columns.
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "push_url";
			col.type = 1;
			col.nullable = true;
			col.unique = false;
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "is_pull";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setBooleanValue(true);
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "channel_id";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(-1L);
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "featured";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(0L);
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "featured_order";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(0L);
			MessageRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "sort_order";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(0L);
			MessageRecord.table.addColumn(col);
		}

		return MessageRecord.table;
	}
}
