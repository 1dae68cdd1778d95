/*
 * Maps a row of the "rc_content" table to an object that reads its one declared column,
 * content_class, through the database context and reports a null title and subtitle. The schema is
 * built on the first getSchema call through a lazy holder.
 */
package unnamed;

import core.otData.sql.Sqlite3;
import core.otRelatedContent.items.IRCContent;

public class ContentItem extends DataObject implements IRCContent {
	
	public static Lazy2<TableDefinition> schema;
	static {
		schema = new Lazy2<TableDefinition>(() -> buildSchema());
	}
	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("rc_content");
		tableDefinition.createColumn("content_class", 2, 0);
		return tableDefinition;
	}

	public ContentItem(long mObjectId, EntityDatabase db) {
		super(mObjectId, db);
	}

	@Override
	public int GetContentClass() {
		SqliteValue value = mContext.GetValue("rc_content", mObjectId, "content_class");
		// When no value is stored the class is 0; otherwise the stored 64-bit integer is narrowed
		// to int, so a value outside int range wraps.
		return (value == null) ? 0 : (int) Sqlite3.sqlite3_value_int64(value.handle);
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	public static String tableName() {
		return "rc_content";
	}

	@Override
	public String GetSubtitle() {
		return null;
	}

	@Override
	public String GetTableName() {
		return "rc_content";
	}

	@Override
	public String GetTitle() {
		return null;
	}
}
