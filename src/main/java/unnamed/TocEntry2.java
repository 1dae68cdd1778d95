/*
 * Models a row of "table_of_contents" as a node of a tree linked by parent_id, giving its title,
 * parent, children and book locations. getChildren puts a VerseChooserEntry pointing at this
 * entry's own location before the child rows, and getChildCount adds one to the row count to
 * match. GetLocation reads spine position, optional word position and product id in a single
 * query, then looks up an anchor through the related anchors table. getFirstWordLocation runs a
 * recursive query over the subtree to find an entry that follows it.
 */
package unnamed;

import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;

public class TocEntry2 extends DataObject implements ContentsEntry {

	public static Lazy2<TableDefinition> schema;
	static {
		schema = new Lazy2<TableDefinition>(() -> buildSchema());
	}

	private static TableDefinition buildSchema() {
		TableDefinition tableDefinition = new TableDefinition("table_of_contents");
		tableDefinition.createColumn("parent_id", 2, 0);
		tableDefinition.createColumn("title", 1, 0);
		tableDefinition.createColumn("spine_item_id", 2, 0);
		tableDefinition.createColumn("spine_item_offset", 2, 0);
		tableDefinition.createColumn("block_id", 2, 0);
		tableDefinition.createColumn("word_id", 2, 0);
		tableDefinition.createColumn("word_count", 2, 0);
		return tableDefinition;
	}

	@Override
	public boolean Equals(Object obj) {
		if (!(obj instanceof ContentsEntry)) return false;
		TocEntry2 other = ComparableObject.asType((ContentsEntry) obj, TocEntry2.class);
		if (other != null) return other.Equals(this);
		return false;
	}

	public TocEntry2(long mObjectId, EntityDatabase db) {
		super(mObjectId, db);
	}

	@Override
	public String GetTitle() {
		return GetString("title");
	}

	public static TableDefinition getSchema() {
		return schema.get();
	}

	public final ContentsEntry getParent() {
		long parentId = GetInt64("parent_id");
		// A parent id below 1 marks a top-level entry; any other value is wrapped without checking
		// that the row exists.
		if (parentId < 1) return null;
		return new TocEntry2(parentId, mContext);
	}

	@Override
	public final long getChildCount() {
		String where = java.lang.String.format("%1$s = ?", "parent_id");
		// The added one counts the VerseChooserEntry that getChildren puts first, so an entry with
		// 3 child rows reports 4.
		return mContext.Query("count(rowid)", "table_of_contents", where, BindArguments.of(GetObjectId()), SqliteDataContext.ScalarInt64).longValue() + 1;
	}

	@Override
	public final TypedArray2<ContentsEntry> getChildren() {
		String where = java.lang.String.format("%1$s = ?", "parent_id");
		TypedList<ContentsEntry> children = new TypedList<ContentsEntry>(ContentsEntry.class);
		// The synthetic entry goes first, so even an entry with no child rows returns a
		// one-element array.
		children.Append(new VerseChooserEntry(GetLocation()));
		mContext.Query("rowid", "table_of_contents", where, BindArguments.of(GetObjectId()), (db, reader) -> {
			readChildren(children, db, reader);
		});
		return children.ToArray();
	}
	
	private static void readChildren(TypedList children, EntityDatabase db, RowReader reader) {
		while (reader != null && reader.step()) {
			long id = reader.getInt64(0);
			children.Append(new TocEntry2(id, db));
		}
	}

	public final otEPubWordLocation getFirstWordLocation() {
		// The recursive part collects the rowids of every descendant of this entry; the outer
		// select keeps rows with a larger rowid that are not descendants and returns product id,
		// block_id and word_id. The object id is formatted into the text rather than bound, and
		// only the first row stepped is used.
		String idPath = java.lang.String.format(
				"        WITH RECURSIVE children(x) AS ( " + 
				"            SELECT %2$s FROM %1$s WHERE %3$s=%10$d " + 
				"            UNION ALL SELECT %1$s.%2$s FROM children,%1$s ON x=%3$s " + 
				"        ) " + 
				"        SELECT (SELECT %8$s from %6$s WHERE %7$s='%9$s'),%4$s,%5$s " + 
				"        FROM %1$s " + 
				"        WHERE %2$s>%10$d AND %2$s NOT IN children"
			, "table_of_contents" // 1
			, "rowid" // 2
			, "parent_id" // 3
			, "block_id" // 4
			, "word_id" // 5
			, Metadata2.tableName() // 6
			, "key" // 7
			, "value" // 8
			, "product_id" // 9
			, Long.valueOf(GetObjectId()) // 10
		);
		return mContext.Query(idPath, (db, reader) -> { return readWordLocation(db, reader); });
	}

	private static otEPubWordLocation readWordLocation(EntityDatabase db, RowReader reader) {
		if (reader != null && reader.step()) {
			// The found row's word location is passed to BlockRepository.offsetLocation with -1,
			// so the result is taken relative to where the following entry starts; no row gives
			// null.
			return BlockRepository.offsetLocation(db, 
					otEPubWordLocation.create(reader.getInt64(0), reader.getInt64(1), reader.getInt64(2)), -1);
		}
		return null;
	}

	@Override
	public IdentifiedLocation GetLocation() {
		// Column order matters to readLocation: 0 spine_item_id, 1 spine_item_offset, 2 block_id,
		// 3 word_id, 4 the product_id value from metadata.
		String blockIdPath = java.lang.String.format(
				"%1$s, %2$s, %3$s, %4$s, (SELECT %7$s FROM %5$s WHERE %6$s='%8$s')"
				, "spine_item_id"
				, "spine_item_offset"
				, "block_id"
				, "word_id"
				, Metadata2.tableName()
				, "key"
				, "value"
				, "product_id"
		);
		TocEntry2 self = this;
		return mContext.Query(blockIdPath, "table_of_contents", "rowid = ?",
				BindArguments.of(self.GetObjectId()),
				(db, reader) -> { return self.readLocation(db, reader); });
	}
	
	private Location readLocation(EntityDatabase db, RowReader reader) {
		if (reader != null && reader.step()) {
			long productId = reader.getInt64(4);
			// The stored spine item id is one-based, so a stored 3 becomes 2.
			Location result = otEPubLocation.create(productId, reader.getInt64(0) - 1, reader.getInt64(1));
			// Type code 5 is SQLite's NULL, so a word location is set only when block_id holds a
			// value.
			if (reader.getColumnType(2) != 5) {
				result.setWordLocation(otEPubWordLocation.create(productId, reader.getInt64(2), reader.getInt64(3)));
			}
			RowReader anchorReader = null;
			try {
				// The context must be an EpubDatabase for this relationship query; the anchor
				// reader is disposed in the finally block even if stepping it throws.
				anchorReader = ComparableObject.asType(mContext, EpubDatabase.class)
							.QueryRelationship(this, AnchorsTable.getTableNameStatic(), "anchor", null, null, null);
				if (anchorReader != null && anchorReader.step()) {
					String str = anchorReader.getColumnText(0);
					if (str != null && str.length() > 0) {
						// A non-empty anchor becomes an id selector; "ch3" gives [id="ch3"].
						result.setAnchor(OTString.format("[id=\"%1$s\"]", str));
					}
				}
				return result;
			} finally {
				if (anchorReader != null) anchorReader.Dispose();
			}
		}
		return null;
	}
	
	@Override
	public final boolean isSelectable() {
		String children = java.lang.String.format(
				"%1$s = ?"
			, "parent_id" // 1
		);
		// Only entries that no row names as parent can be selected, even though getChildren always
		// returns the synthetic entry.
		return !mContext.Query("rowid", "table_of_contents", children, BindArguments.of(GetObjectId()), SqliteDataContext.Any).booleanValue();
	}

	public static String tableName() {
		return "table_of_contents";
	}

	@Override
	public String GetTableName() {
		return "table_of_contents";
	}

	/**
	 * Fixed leaf entry holding a location given at construction, with a localized title, no
	 * children, always selectable and never equal to any object.
	 */
	static final class VerseChooserEntry extends ComparableObject implements ContentsEntry {

	      private IdentifiedLocation location;

	    public VerseChooserEntry(IdentifiedLocation location) {
	        this.location = location;
	    }

	    @Override
	    public final String GetTitle() {
	        return Localizer.localize("verse_chooser_go");
	    }

	    @Override
	    public final TypedArray2<ContentsEntry> getChildren() {
	        return TypedArray2.newArray(ContentsEntry.class, 0);
	    }

	    @Override
	    public final IdentifiedLocation GetLocation() {
	        return location;
	    }

	    @Override
	    public final boolean Equals(Object obj) {
	        return false;
	    }

	    @Override
	    public final long getChildCount() {
	        return 0;
	    }

	    @Override
	    public final boolean isSelectable() {
	        return true;
	    }
	}
}
