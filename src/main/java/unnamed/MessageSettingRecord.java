/*
 * Stores per-device boolean settings in the message_settings table, one row per setting_key and
 * device model. findBySettingKey runs a raw SQL lookup scoped to the current device's model.
 * saveSetting updates that row or creates one, then writes all four columns and saves. isEnabled
 * reads the stored text back and compares it with true.
 */
package unnamed;

import core.otFoundation.device.otDevice;

public final class MessageSettingRecord extends ManagedDataObject2
{
	public static TableDefinition table;

	private MessageSettingRecord(long id, MessagesManager mgr) {
		// A null manager passes a null data context to the base class.
		super(id, MessageSettingRecord.getTable().getFullName(), mgr != null ? mgr.GetManagedDataContext() : null);
	}

	// Doubles single quotes so the value can be placed inside a quoted SQL literal.
	private static String escapeSqlLiteral(String value) {
		// For example, it's becomes it''s. A null value stays null, which the format call below
		// renders as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public static MessageSettingRecord findBySettingKey(String key) {
		MessageSettingRecord entry;

		String deviceId;
		OTString sql;
		IQueryResult qr;

		entry = null;

		// Rows are scoped by the device model string, not by a per-device identifier.
		deviceId = otDevice.getInstance().getModel();

		// With key enableBadging and model m1, this builds SELECT rowid FROM the full table name
		// WHERE setting_key = 'enableBadging' AND device_id = 'm1'.
		sql = OTString.format("SELECT rowid FROM %1$s WHERE %2$s = \'%3$s\' AND %4$s = \'%5$s\'", MessageSettingRecord.getTable().getFullName().value,
			"setting_key", escapeSqlLiteral(key), "device_id", escapeSqlLiteral(deviceId));

		qr = MessagesManager.getInstance().GetManagedDataContext().database.queryCursor(sql);

		if (qr != null)
		{
			try {
				if (qr.hasRow())
				{
					// Only the first matching row is used, and its rowid becomes the record id.
					entry = new MessageSettingRecord(qr.getLong(0), MessagesManager.getInstance());
				}

			} catch (Throwable e) {
				// The cursor is disposed here before rethrowing, and after the try on the normal
				// path, so each path releases it exactly once.
				if (qr != null) {
					qr.Dispose();
				}
				throw e;
			}

		}

		if (qr != null)
		{
			qr.Dispose();
		}

		return entry;
	}

	public final boolean isEnabled() {
		// A null or empty setting_value counts as disabled. Otherwise compareIgnoreCase against
		// true must return 0, so a stored false reads as disabled.
		return (this.getStringAtColumnNamed("setting_value") != null && this.getStringAtColumnNamed("setting_value").value.length() > 0) && 0 == Base64Codec.compareIgnoreCase(this.getStringAtColumnNamed("setting_value").value, "true");
	}

	@Override
	public final OTString GetTableName() {
		return MessageSettingRecord.table.getFullName();
	}

	public static TableDefinition getTable() {
		if (MessageSettingRecord.table == null)
		{
			MessageSettingRecord.table = new TableDefinition("message_settings");

			ColumnDefinition col = new ColumnDefinition();
			col.name = "setting_key";
			col.type = 1;
			col.nullable = true;
			col.unique = false;
			MessageSettingRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "setting_type";
			col.type = 2;
			col.nullable = true;
			col.unique = false;
			MessageSettingRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "setting_value";
			col.type = 1;
			col.nullable = true;
			col.unique = false;
			MessageSettingRecord.table.addColumn(col);

			col = new ColumnDefinition();
			col.name = "device_id";
			col.type = 1;
			col.nullable = true;
			col.unique = false;
			MessageSettingRecord.table.addColumn(col);
		}

		return MessageSettingRecord.table;
	}

	public static MessageSettingRecord saveSetting(String key, int type, boolean enabled) {
		MessagesManager mgr;
		DataContext ctx;
		long id;
		MessageSettingRecord entry;
		String deviceId;
		String value;

		// Booleans are stored as the text true or false in setting_value.
		value = enabled ? "true" : "false";
		entry = MessageSettingRecord.findBySettingKey(key);

		if (entry == null)
		{
			entry = null;

			mgr = MessagesManager.getInstance();

			if (mgr != null)
			{
				ctx = mgr.GetManagedDataContext();

				if (ctx != null)
				{
					// A raw row is created in message_settings, and only a positive id is treated
					// as success.
					id = ctx.createManagedData(new OTString("message_settings"), null);

					if (id > 0)
					{
						entry = new MessageSettingRecord(id, mgr);
					}
				}
			}
		}

		// Returns null when no row existed and none could be created, for example when the manager
		// or its context is missing.
		if (entry != null)
		{
			deviceId = otDevice.getInstance().getModel();

			// All four columns are rewritten each time, so saving over an existing row also
			// replaces its type and value.
			entry.putStringAtColumnNamed("device_id", new OTString(deviceId));
			entry.putStringAtColumnNamed("setting_key", new OTString(key));
			entry.putInt64AtColumnNamed("setting_type", type);
			entry.putStringAtColumnNamed("setting_value", new OTString(value));
			entry.Save();

		}

		return entry;
	}
}
