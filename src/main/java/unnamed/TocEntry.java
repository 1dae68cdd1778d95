/*
 * Maps a row of the Contents table as a node in the table-of-contents tree. Children are the rows
 * whose ParentId equals this row's object id, ordered by SortIndex, and an entry is selectable
 * only when it has no children. Its location comes from the first track returned for it, combined
 * with the Start column as an offset inside that track.
 */
package unnamed;

public class TocEntry extends DataObject implements ContentsEntry {
	public static Lazy2<TableDefinition> schema = new Lazy2<>(TocEntry::createSchema);
	
	private static TableDefinition createSchema() {
		TableDefinition table = new TableDefinition("Contents");
		table.createColumn("Title", 1, 0);
		table.createColumn("Start", 2, 0);
		table.createColumn("SortIndex", 2, 0);
		table.createColumn("ParentId", 2, 0);
		return table;
	}
	
	public static TableDefinition getSchema() {
		return schema.get();
	}

	@Override
	public boolean Equals(Object obj) {
		// Equal when both are TocEntry objects with the same object id in equal database contexts.
		TocEntry other = obj instanceof ContentsEntry ? ComparableObject.asType((ContentsEntry) obj, TocEntry.class) : null;
		if (other != null) {
			return other.GetObjectId() == GetObjectId() && mContext.Equals(other.mContext);
		}
		
		return false;
	}

	public TocEntry(long objectId, EntityDatabase context) {
		super(objectId, context);
	}
	
	@Override
	public String GetTableName() { return tableName(); }
	
	@Override
	public String GetTitle() {
		return GetString("Title");
	}
	
	@Override
	public final boolean isSelectable() {
		return getChildCount() <= 0l;
	}

	@SuppressWarnings("null")
	@Override
	public final long getChildCount() {
		String filterClause = String.format("%1$s = ?", "ParentId");
		return mContext.Query("count(rowid)", "Contents", filterClause, BindArguments.of(mObjectId), TocEntry::readCount);
	}
	
	private static Long readCount(EntityDatabase context, final RowReader row) {
		// No result row means no children, so the count is 0.
		if (row == null || !row.step()) {
			return 0l;
		}
		
		return row.getInt64(0);
	}

	@Override
	public final TypedArray2<ContentsEntry> getChildren() {		
		LongBlockData records = mContext.Query("Contents", 
			String.format("%1$s = ?", "ParentId"), 
			BindArguments.of(mObjectId),
			"SortIndex");
		
		return mContext.GetEntities(ContentsEntry.class, records, TocEntry::newEntry);
	}
	
	private static ContentsEntry newEntry(EntityDatabase context, Long oid) {
		return new TocEntry(oid, context);
	}

	@Override
	public IdentifiedLocation GetLocation() {
		LongBlockData trackIds = mContext.Query(this, Track.tableName());
		// Only the first track id is used; with none, the entry has no location.
		AudioTrack track = trackIds.size() == 0 ? null : new Track(trackIds.getLong(0), mContext);
		if (track == null) {
			return null;
		}

		long productId = track.getProductId();
		// Start becomes the offset within that track, e.g. Start 90000 on track 7 of product 5
		// gives the record (5, 7, 90000).
		long trackOffset = GetInt64("Start");
		return new AudioLocationRecord(productId, track.getId(), trackOffset); 
	}
	
	public static String tableName() { return "Contents"; }
}
