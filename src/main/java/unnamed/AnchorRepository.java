package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otFoundation.exception.otArgumentNullException;

/** Abstracts access to the anchor tables. */
public final class AnchorRepository extends ComparableObject
{
	/**
	 * Never null after construction; the constructor throws on null.
	 */
	private HitListener manager;

	/** Initializes a AnchorRepository abstraction over the specified data context. */
	public AnchorRepository(HitListener manager)
	{
		if (manager == null)
			throw new otArgumentNullException("manager");
		
		this.manager = manager;
		manager.onHitCount(2);
	}

	/** Finds the anchor-table row for the specified anchor key. */
	public final AnchorsTable findAnchor(String anchor) { return findAnchorInSpine(anchor, 0); }
	/** Finds the anchor-table row for the specified anchor key that is present in the specified resource (0=ANY). */
	public final AnchorsTable findAnchorInSpine(String anchor, long spineId) {
		MutableString sb = MutableString.format("%1$s = ?", "anchor");
		
		BindArguments args;
		// A spineId of 0 or less matches any spine item. The extra condition and its bound value
		// are added together so the '?' count stays equal to the argument count.
		if (spineId > 0) {
			sb.appendFormat(" AND %1$s = ?", "spine_item_id");
			args = BindArguments.of(anchor, spineId);
		}
		else
			args = BindArguments.of(anchor);
		
		return manager.GetEntity(AnchorsTable.getTableNameStatic(), sb.buffer.toString(), args,  (rowId, dc) -> { return AnchorRepository.createAnchor(rowId, dc); });
	}
	
	private static AnchorsTable createAnchor(Long rowId, EntityDatabase dc) {
		return new AnchorsTable(rowId, dc);
	}
	
	/**
	* Returns all ref table rows between two word locations (both inclusive), ordered by block and word.
	* Returns an empty array if either location is null.
	*/
	public final TypedArray2<AnchorRefsTable> findWordRange(otEPubWordLocation rangeStart, otEPubWordLocation rangeEnd) {
		// Either end missing gives an empty array, not a query.
		if ((rangeStart == null) || (rangeEnd == null))
			return new TypedArray2<>(AnchorRefsTable.class, 0);
		
		// Example: from block 3 word 5 to block 7 word 2 matches words 5 and up in block 3, every
		// word in blocks 4 to 6, and words up to 2 in block 7. The IDs are formatted into the
		// text, so no bind values are needed.
		String whereClause = String.format("        ((%1$s = %2$d AND %3$s >= %4$d) OR %1$s > %2$d)         AND ((%1$s = %5$d AND %3$s <= %6$d) OR %1$s < %5$d)     ", "block_id", rangeStart.getBlockId(), "word_id", rangeStart.wordIndex, rangeEnd.getBlockId(), rangeEnd.wordIndex);
		final String sortClause = String.format("%1$s, %2$s", "block_id", "word_id");
		LongBlockData rows = manager.Query(AnchorRefsTable.getTableNameStatic(), whereClause, null, sortClause);
		
		return manager.<AnchorRefsTable>GetEntities(AnchorRefsTable.class, rows, (dc, rowId) -> { return AnchorRepository.createWordRange(dc, rowId); });
	}
	
	private static AnchorRefsTable createWordRange(EntityDatabase dc, Long rowId) {
		return new AnchorRefsTable(rowId, dc);
	}
}
