/*
 * Acts as the top node of the table of contents with no row of its own, so its children are the
 * Contents rows whose ParentId is NULL, in SortIndex order, wrapped as TocEntry objects. It is
 * never selectable, has no location, and two roots are equal when their database contexts are
 * equal.
 */
package unnamed;

public class RootToc extends ComparableObject implements ContentsEntry {
	public RootToc(EntityDatabase context) {
		this.context = context;
	}

	@Override
	public boolean Equals(Object obj) {
		RootToc other = ComparableObject.asType(obj, RootToc.class);
		if (other != null) {
			return context.Equals(other.context);
		}
		
		return false;
	}

	private EntityDatabase context;

	@Override
	public String GetTitle() {
		return Localizer.localize("toc_table_of_contents");
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@SuppressWarnings("null")
	@Override
	public final long getChildCount() {
		String filterClause = String.format("%1$s IS NULL", "ParentId");
		return context.Query("count(rowid)", TocEntry.tableName(), filterClause, null, SqliteDataContext.ScalarInt64).longValue();
	}

	@Override
	public final TypedArray2<ContentsEntry> getChildren() {
		LongBlockData records = context.Query(TocEntry.tableName(), 
			String.format("%1$s IS NULL", "ParentId"), 
			null,
			"SortIndex");
		
		return context.GetEntities(ContentsEntry.class, records, RootToc::newEntry);
	}
	
	private static ContentsEntry newEntry(EntityDatabase context, Long oid) {
		return new TocEntry(oid, context);
	}

	@Override
	public IdentifiedLocation GetLocation() {
		return null;
	}	
}
