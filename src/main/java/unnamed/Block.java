package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;

/** Represents a block of words within a spine item of a book. */
public class Block extends DataObject
{
	// Used by the query functions below
	static Func2<EntityDatabase, RowReader, Block> reader = (dc, reader) -> { return Block.fromResult(dc, reader); };
	private static Block fromResult(EntityDatabase dc, RowReader reader) {
		Block result = null;
		// Reads only column 0 of the first row as a block row ID. No reader or no row gives null,
		// so each query's ORDER BY decides which row is used.
		if (reader != null && reader.step())
			result = Block.fromCursor(reader.getInt64(0), dc);
		return result;
	}
	
	//<editor-fold defaultstate="collapsed" desc="Public Schema">
	public static Lazy2<TableDefinition> schema = new Lazy2<TableDefinition>(() -> {
		return Block.createSchema();
	});
	private static TableDefinition createSchema()
	{
		TableDefinition tableDef = new TableDefinition("blocks");
		tableDef.createColumn("hash", 1, 0);
		tableDef.createColumn("dom_path", 1, 0);
		tableDef.createColumn("word_count", 2, 0);
		tableDef.createColumn("search_word_count", 2, 0);
		tableDef.createColumn("spine_item_id", 2, 1);
		tableDef.createColumn("spine_item_offset", 2, 0);
		return tableDef;
	}
	public static String tableName() { return "blocks"; }
	public static TableDefinition getSchema() { return schema.get(); }
	@Override
	public String GetTableName() { return tableName(); }
	
	/** Locates a Block row and loads it, using the data of the library book with the specified product ID. */
	public static Block findBlock(long libraryProductId, long blockId)
	{
		otLibrary lib = otLibrary.getInstance();
		Book epub = lib.getEpubByProductId(libraryProductId);
		// A product not in the library gives null, not an exception.
		if (epub == null)
			return null;
		return epub.getSidePart().getById(blockId);
	}
	
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Public Fields">
	public final otEPubLocation getLocation() { return otEPubLocation.create(BookContext.getProductId(mContext), GetInt64("spine_item_id") - 1, GetInt64("spine_item_offset")); }
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Public Object Lifecycle">
	public static Block fromCursor(long rowId, EntityDatabase dc) { return new Block(rowId, dc); }
	/** Loads Block columns. */
	public Block(long rowId, EntityDatabase dataContext) { super(rowId, dataContext); }
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Appropriate Nearby Rows">
	/** Selects the first table entry before this one from the same resource. */
	public final Block findPrevious() {
		// Earlier blocks in the same spine as this one, nearest first through the DESC order.
		final String sql = String.format("        SELECT %1$s.%2$s         FROM %1$s,%3$s ON %3$s.%2$s=%4$s         WHERE %1$s.%2$s < %6$d           AND %5$s = (SELECT %5$s FROM %3$s,%1$s ON %3$s.%2$s=%4$s AND %1$s.%2$s=%6$d)         ORDER BY %1$s.%2$s DESC     ", "blocks", "rowid", SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), GetObjectId());
		return mContext.Query(sql, reader);
	}
	/** Selects the first table entry after this one from the same resource. */
	public final Block findNext() { 
		// Later blocks in the same spine; the first row the query yields is used.
		final String sql = String.format("        SELECT %1$s.%2$s         FROM %1$s,%3$s ON %3$s.%2$s=%4$s         WHERE %1$s.%2$s > %6$d           AND %5$s = (SELECT %5$s FROM %3$s,%1$s ON %3$s.%2$s=%4$s AND %1$s.%2$s=%6$d)         ORDER BY %1$s.%2$s ASC     ", "blocks", "rowid", SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), GetObjectId());
		return mContext.Query(sql, reader);
	}
	/** Selects the nearest block (before or after) from the same resource that has a nonzero hash. */
	public final Block findNearestByHash() {
		// Candidates are blocks in the same spine with a nonzero hash: one before and one after
		// this block. The closer one wins, and a tie goes to the higher row ID. For block 10 with
		// candidates 8 and 12, block 12 is returned.
		final String sql = String.format("        WITH %3$s(%2$s) AS              (SELECT %1$s.%2$s              FROM %1$s,%5$s ON %5$s.%2$s=%6$s                AND %7$s=(SELECT %7$s FROM %5$s,%1$s ON %5$s.%2$s=%6$s AND %1$s.%2$s=%8$d)                AND %9$s != 0)         SELECT %2$s, abs(%2$s - %8$d) as %4$s         FROM %1$s         WHERE %2$s = (SELECT %2$s FROM %3$s WHERE %2$s<%8$d ORDER BY %2$s DESC)           UNION ALL         SELECT %2$s, abs(%2$s - %8$d) as %4$s         FROM %1$s         WHERE %2$s = (SELECT %2$s FROM %3$s WHERE %2$s>%8$d ORDER BY %2$s ASC)         ORDER BY %4$s, %2$s DESC     ", "blocks", "rowid", "spine_blocks", "distance", SpineItem.tableName(), "spine_item_id", SpineItem.getSpineTableName(), GetObjectId(), "hash");
		return mContext.Query(sql, reader);
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Relative Blocks">
	/** Returns the block 'words' words before this one. */
	public final Block moveBack(long words) { return move(-words); }
	/** Returns the block 'words' words after the end of this one. */
	public final Block moveForward(long words) { return move(words + GetInt64("word_count")); }
	/** Returns the block at the given (negative or positive) word offset from the start of this one. */
	private Block move(long indexOffset)
	{
		// A zero offset returns this block without querying.
		if (indexOffset == 0)
			return this;
		
		// Offsets are counted from word 0 of this block. moveForward adds word_count, so with 20
		// words moveForward(5) asks for offset 25.
		final otEPubWordLocation verseLocation = otEPubWordLocation.create(BookContext.getProductId(mContext), GetObjectId(), 0);
		Block offsetBlock = Block.fromCursor(BlockRepository.offsetLocation(mContext, verseLocation, indexOffset).getBlockId(), mContext);

		// If the offset is positive, return the next block ...
		if ((indexOffset > 0)) {
			Block nextVerse = offsetBlock.findNext();
			if ((nextVerse != null))
				offsetBlock = nextVerse;
		}
		return offsetBlock;
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Special Nearby Objects">
	public final SpineItem getSpineItem() {
		final long sid = GetInt64("spine_item_id");
		// A spine_item_id of 0 or less means no spine item. getManifestItem and getSpineDocument
		// then return null as well.
		if (sid <= 0)
			return null;
		return new SpineItem(sid, mContext);
	}
	public final ManifestItem getManifestItem() {
		SpineItem spn = getSpineItem();
		if (spn == null) return null;
		return spn.findIdentifier();
	}
	public final Spine getSpineDocument() {
		SpineItem spn = getSpineItem();
		if (spn == null) return null;
		return spn.findSpine();
	}
	//</editor-fold>
}
