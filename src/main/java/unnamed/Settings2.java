/*
 * Stores settings as rows of a SQLite "settings" table keyed by integer id, each with a type
 * string and a value, and posts SETTINGS_CHANGE_EVENT when they change. open must succeed first:
 * while database is null, every getter returns its default and no setter writes, though setters
 * still notify. Each setter calls writeRow and then notifyChange, which posts the changed id at
 * once or, between beginBatchChanges and endBatchChanges on the same thread, adds it to that
 * thread's list for one combined post. The many get and set overloads funnel into getInt,
 * getString and the two writeRow forms.
 */
package unnamed;

import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.logging.otLogger;

public class Settings2 extends ComparableObject implements BoolSettingSource
{
	/**
	 * Replaces database with a new connection; on failure it logs, closes it and leaves database
	 * null. A null storage returns false and leaves the current database in place.
	 */
	public final boolean open(FileEntry storage)
	{
		if (storage == null)
			return false;
		
		boolean success = true;
		
		this.database = new SqliteDatabase(1);
		if (this.database.open(storage, 2) != 0)
			success = false;
		
		if (!success)
		{
			otLogger.Instance().LogError(String.format("Failed to open settings SQLite!"));
			this.database.close();
			this.database = null;
		}
		
		return success;
	}
	
	/**
	 * Batches are per thread, keyed by thread id under batchLock. A second begin on the same
	 * thread only warns and keeps the existing list, so batches do not nest and the first
	 * endBatchChanges closes it.
	 */
	public final void beginBatchChanges()
	{
		synchronized (this.batchLock)
		{
			// try to find the proper storage for the current thread
			long tid = ThreadUtils.getThreadId();
			SortableList<LongValue> existing = this.pendingChanges.get(tid);
			if (existing != null)
			{
				// only warn if this was a duplicate call
				otLogger.Instance().LogWarning(String.format("Duplicate call to BeginBatchSettingsChanges"));
			}
			else
			{
				// otherwise we need to create a new list
				SortableList<LongValue> pending = new SortableList<LongValue>();
				this.pendingChanges.put2(tid, pending);
			}
		}
	}
	
	/**
	 * Takes and removes this thread's list under the lock, then posts it once after the lock is
	 * released; an empty or missing list posts nothing.
	 */
	public final void endBatchChanges(boolean Notify)
	{
		SortableList<LongValue> pending = null;
		
		synchronized (this.batchLock)
		{
			// try to find the proper storage for the current thread
			long tid = ThreadUtils.getThreadId();
			pending = this.pendingChanges.get(tid);
			this.pendingChanges.remove(tid);
		}
		
		if (pending != null && pending.size() > 0)
		{
			otNotificationCenter
				.Instance()
				.PostNotification(
					this,
					SETTINGS_CHANGE_EVENT,
					(SortableList<? extends ComparableObject>)pending);
		}
	}
	
	/**
	 * Returns defval when no database is open, the query yields no result, or there is no row; the
	 * result is disposed in finally even if reading throws.
	 */
	public final long getInt(int id, long defval)
	{
		long value = defval;
		OTString query = OTString.format("SELECT value FROM settings WHERE id = %1$d", id);
		if (this.database != null)
		{
			IQueryResult result = this.database.queryByRef(query);
			if (result != null)
			{
				try
				{
					if (result.hasRow())
						value = result.getLong(0);
				}
				finally
				{
					if (result != null)
						result.Dispose();
				}
			}
		}
		return value;
	}
	
	public final long getInt(int id)
	{
		return this.getInt(id, 0);
	}

	public final long getLong(int id, long defval)
	{
		return this.getInt(id, defval);
	}

	public final long getLong(int id)
	{
		return this.getInt(id, 0);
	}

	public final long getIntSetting(int id, long defval)
	{
		return this.getLong(id, defval);
	}

	public final long getSetting(int id, long defval)
	{
		return this.getLong(id, defval);
	}

	public final boolean getBoolean(int id, boolean defval)
	{
		return this.getBoolOrDefault(id, defval);
	}
	
	/**
	 * Any stored value above 0 is true. The default is passed as 1 or 0, so with no row a true
	 * defval gives 1 and thus true, while a stored 0 gives false whatever defval is.
	 */
	public final boolean getBoolOrDefault(int id, boolean defval)
	{
		return this.getInt(id, (defval ? 1 : 0)) > 0;
	}

	@Override
	public final boolean getBool(int id) {
		return getBoolOrDefault(id, false);
	}

	/**
	 * A stored string is parsed by TextFont.fromJson into a new font that replaces defval.
	 */
	public final TextFont getFont(int id, TextFont defval)
	{
		OTString value = this.getString(id, null);
		if (value != null)
		{
			defval = new TextFont();
			defval.fromJson(value);
		}
		return defval;
	}
	
	public final TextFont getFont(int id)
	{
		return this.getFont(id, null);
	}
	
	/**
	 * Unlike getFont, a stored string that RgbColor.fromJson rejects yields null rather than
	 * defVal.
	 */
	public RgbColor getColorOrDefault(int id, RgbColor defVal)
	{
		OTString value = this.getString(id, null);
		if (value != null)
		{
			defVal = new RgbColor();
			if (!defVal.fromJson(value))
				defVal = null;
		}
		return defVal;
	}

	public RgbColor getColor(int id) {
		return getColorOrDefault(id, null);
	}

	public final OTString getString(int id, OTString defval)
	{
		OTString value = defval;
		OTString query = OTString.format("SELECT value FROM settings WHERE id = %1$d", id);
		if (this.database != null)
		{
			IQueryResult result = this.database.queryByRef(query);
			if (result != null)
			{
				try
				{
					if (result.hasRow())
						value = result.getOTString(0);
				}
				finally
				{
					if (result != null)
						result.Dispose();
				}
			}
		}
		return value;
	}
	
	public final OTString getStringOrDefault(int id, OTString defval)
	{
		return this.getString(id, defval);
	}
	
	public final void setInt(int id, long value) { this.setInt(id, value, true); }
	
	public final void setInt(int id, long value, boolean notify)
	{
		this.writeRow(id, SQLITE_SETTINGS_VALUE_TYPE_INT, value);
		this.notifyChange(id, notify);
	}

	public final void setLong(int id, long value, boolean notify)
	{
		this.setInt(id, value, notify);
	}

	public final void setIntSetting(int id, long value, boolean notify)
	{
		this.setInt(id, value, notify);
	}

	public final void setBool(int id, boolean value) {
		setBool(id, value, true);
	}

	public final void setBool(int id, boolean value, boolean notify)
	{
		this.writeRow(id, SQLITE_SETTINGS_VALUE_TYPE_BOOL, (value ? 1 : 0));
		this.notifyChange(id, notify);
	}
	
	public final void setBoolean(int id, boolean value, boolean notify)
	{
		this.setBool(id, value, notify);
	}
	
	public final void setFont(int id, TextFont value, boolean notify)
	{
		// A null font or colour stores a null value under its type string.
		this.writeRow(id, SQLITE_SETTINGS_VALUE_TYPE_FONT, (value != null ? value.toJson().value : null));
		this.notifyChange(id, notify);
	}

	public final void setColor(int id, RgbColor value, boolean notify)
	{
		this.writeRow(id, SQLITE_SETTINGS_VALUE_TYPE_COLOR, (value != null ? value.toJson().value : null));
		this.notifyChange(id, notify);
	}

	public final void setString(int id, OTString value, boolean notify)
	{
		this.writeRow(id, SQLITE_SETTINGS_VALUE_TYPE_STRING, value.value);
		this.notifyChange(id, notify);
	}
	
	/**
	 * True when a row exists for id in an open database; the stored value itself is not checked.
	 */
	public final boolean hasSetting(int id)
	{
		boolean result = false;
		OTString query = OTString.format("SELECT value FROM settings WHERE id = %1$d", id);
		if (this.database != null)
		{
			IQueryResult sqliteresult = this.database.queryByRef(query);
			if (sqliteresult != null)
			{
				try
				{
					result = sqliteresult.hasRow();
				}
				finally
				{
					if (sqliteresult != null)
						sqliteresult.Dispose();
				}
			}
		}
		return result;
	}
	
	/**
	 * INSERT OR REPLACE keeps one row per id, so writing an id through a different setter replaces
	 * both its type and its value.
	 */
	private void writeRow(int id, String typeString, long value)
	{
		ValueList params = new ValueList();
		params.appendLong((long)id);
		params.appendString(typeString);
		params.appendLong(value);
		
		if (this.database != null)
			this.database.executeQuery(SQL_INSERT_VALUE, params);
	}
	
	private void writeRow(int id, String typeString, String value)
	{
		ValueList params = new ValueList();
		params.appendLong((long)id);
		params.appendString(typeString);
		params.appendString(value);
		
		if (this.database != null)
			this.database.executeQuery(SQL_INSERT_VALUE, params);
	}
	
	/**
	 * Inside a batch on this thread, a positive id joins the pending list and the immediate post
	 * is skipped. Otherwise, including an id of 0 or below during a batch, it posts at once, with
	 * a one-item list for a positive id and null data otherwise; e.g. setInt(5, 10) outside a
	 * batch posts [5].
	 */
	private void notifyChange(int id, boolean notify)
	{
		if (notify)
		{
			synchronized (this.batchLock)
			{
				long tid = ThreadUtils.getThreadId();
				SortableList<LongValue> pending = this.pendingChanges.get(tid);
				if (pending != null)
				{
					// don't notify, just accumulate the change
					if (id > 0)
					{ // check for valid ID
						pending.add(LongValue.create(id));
						notify = false;
					}
				}
			}
		}
		
		if (notify)
		{
			SortableList<LongValue> pending = null;
			if (id > 0)
			{
				// include valid ID
				pending = new SortableList<LongValue>();
				pending.add(LongValue.create(id));
			}
			otNotificationCenter
				.Instance()
				.PostNotification(
					this,
					SETTINGS_CHANGE_EVENT,
					(SortableList<? extends ComparableObject>)pending);
		}
	}
	
	/**
	 * Notification name; its data is a list of LongValue setting ids, or null.
	 */
	public static final String SETTINGS_CHANGE_EVENT = "SettingsChangeEvent";
	
	/**
	 * Written to the type column of each row by the matching setter.
	 */
	private static final String SQLITE_SETTINGS_VALUE_TYPE_BOOL = "bool";
	private static final String SQLITE_SETTINGS_VALUE_TYPE_INT = "int64";
	private static final String SQLITE_SETTINGS_VALUE_TYPE_STRING = "string";
	private static final String SQLITE_SETTINGS_VALUE_TYPE_FONT = "font";
	private static final String SQLITE_SETTINGS_VALUE_TYPE_COLOR = "color";
	private static final String SQL_INSERT_VALUE = "INSERT OR REPLACE INTO settings(id, type, value) VALUES(?, ?, ?)";
	
	/**
	 * Guards pendingChanges, which maps a thread id to the setting ids changed during that
	 * thread's open batch.
	 */
	protected Object batchLock = new Object();
	protected DefaultValueMap<Long, SortableList<LongValue>> pendingChanges = new DefaultValueMap<Long, SortableList<LongValue>>(SortableList.class);
	
	public SqliteDatabase database;



	@Override
	public int Compare(Object other) {
		return 0;
	}

	@Override
	public void HandleNotification(ComparableObject sender, String notification, ComparableObject data) {

	}
}
