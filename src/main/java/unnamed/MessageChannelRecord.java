/*
 * Row wrapper for the message_channels table in the MessagesManager's managed data context.
 * getTable lazily builds the shared definition on first use. load returns a record only when the
 * context already holds a row with that id, and null otherwise.
 */
package unnamed;

public final class MessageChannelRecord extends ManagedDataObject2
{
	/**
	 * Null until getTable first runs; GetTableName reads it directly.
	 */
	public static TableDefinition table;

	private MessageChannelRecord(long id, MessagesManager mgr) {
		// A null manager passes a null data context to the base class.
		super(id, MessageChannelRecord.getTable().getFullName(), mgr != null ? mgr.GetManagedDataContext() : null);
	}

	public static MessageChannelRecord load(long id) {
		MessagesManager mgr;
		DataContext ctx;

		mgr = MessagesManager.getInstance();

		if (mgr != null)
		{
			ctx = mgr.GetManagedDataContext();

			// A missing manager, a missing context or an absent row each yield null.
			if (ctx != null && ctx.hasObject(id, MessageChannelRecord.getTable().getFullName(), false))
			{
				return new MessageChannelRecord(id, mgr);
			}
		}

		return null;
	}

	/**
	 * The field is already set here, because the only constructor is reached through load, which
	 * calls getTable first.
	 */
	@Override
	public final OTString GetTableName() {
		return MessageChannelRecord.table.getFullName();
	}

	public static OTString getTableName() {
		return MessageChannelRecord.getTable().getFullName();
	}

	public static TableDefinition getTable() {
		// The definition is built once and reused by every later call.
		if (MessageChannelRecord.table == null)
		{
			MessageChannelRecord.table = new TableDefinition("message_channels");

			ColumnDefinition col = new ColumnDefinition();
			col.name = "parent_id";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(-1L);
			MessageChannelRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "channel_name";
			col.type = 1;
			col.nullable = true;
			col.unique = false;
			col.setStringValue("New Channel");
			MessageChannelRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "channel_priority";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(0L);
			MessageChannelRecord.table.addColumn(col);

			// The first three columns are added before setVersion(2) and the last three after it,
			// and resetVersion follows the last. Any new column's position relative to these calls
			// matters.
			MessageChannelRecord.table.setVersion(2);

			col = new ColumnDefinition();
			col.name = "topic_id";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(-1L);
			MessageChannelRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "is_subscribed";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			col.setLongValue(0L);
			MessageChannelRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "fallback_channel_name";
			col.type = 1;
			col.nullable = true;
			col.unique = false;
			col.setStringValue("New Channel");
			MessageChannelRecord.table.addColumn(col);

			MessageChannelRecord.table.resetVersion();
		}

		return MessageChannelRecord.table;
	}
}
