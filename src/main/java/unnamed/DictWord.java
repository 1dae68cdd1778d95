/*
 * Represents a headword row of "dict_words" as a leaf contents entry with no children that can
 * always be selected. Its title is the word column, and its location comes from the first
 * DictLocation row linked to it.
 */
package unnamed;

public class DictWord extends DataObject implements ContentsEntry {
	
	public static Lazy2<TableDefinition> schema;
	static {
		schema = new Lazy2<TableDefinition>(() -> buildSchema());
	}
	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("dict_words");
		tableDefinition.createColumn("word", 1, 2);
		tableDefinition.createColumn("is_alternate", 2, 2);
		return tableDefinition;
	}

	public DictWord(long mObjectId, EntityDatabase db) {
		super(mObjectId, db);
	}

	@Override
	public final long getChildCount() {
		return 0L;
	}

	@Override
	public final TypedArray2<ContentsEntry> getChildren() {
		return null;
	}

	@Override
	public boolean Equals(Object obj) {
		if (!(obj instanceof ContentsEntry)) return false;
		DictWord other = ComparableObject.asType((ContentsEntry) obj, DictWord.class);
		if (other != null) return other.Equals(this);
		return false;
	}

	@Override
	public final boolean isSelectable() {
		return true;
	}
	
	public static TableDefinition getSchema() {
		return schema.get();
	}

	@Override
	public IdentifiedLocation GetLocation() {
		// The context returns the ids of DictLocation rows related to this word; only the first is
		// used, and a word with no linked location gives null.
		LongBlockData related = mContext.Query(this, DictLocation.tableName());
		if (related.size() == 0) {
			return null;
		}
		long id = related.getLong(0);
		// The location is resolved by a DictLocation on the same context, so a stored spine id of
		// -1 there still yields null.
		return new DictLocation(id, mContext).GetLocation();
	}

	@Override
	public String GetTitle() {
		return GetString("word");
	}
	
	public static String tableName() {
		return "dict_words";
	}

	@Override
	public String GetTableName() {
		return "dict_words";
	}

}
