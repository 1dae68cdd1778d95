/*
 * Builds a depth-first, flattened listing of the category hierarchy in two parallel lists, where
 * categories[k] sits at depth depths[k]. reload starts from the category with id 1 at depth 0 and
 * recurses through addChildren. Any change to the watched table triggers a full reload.
 */
package unnamed;

public final class CategoryTree extends TableObserver
{
	private AppData store;
	private AnnotationCategory excluded;
	public SortableList<LongValue> depths;
	public SortableList<AnnotationCategory> categories;

	public static CategoryTree create(AnnotationCategory excluded)
	{
		return new CategoryTree(excluded, AppData.getInstance(), AnnotationCategory.getTableNameValue());
	}

	private CategoryTree(AnnotationCategory excluded, AppData store, OTString tableName)
	{
		super(store, tableName);
		this.store = store;
		this.excluded = excluded;
		this.depths = new SortableList<LongValue>();
		this.categories = new SortableList<AnnotationCategory>();
	}

	// Adds the children of a category depth first, skipping the excluded category
	private void addChildren(long parentId, int depth)
	{
		// One LongValue is shared by every sibling added in this call, so equal depths in the list
		// may be the same object.
		LongValue childDepth = new LongValue(depth + 1);
		RowIdQuery query = new RowIdQuery();
		query.setTableName(AnnotationCategory.getTableNameValue());
		MutableString where = new MutableString();
		where.append("parent_category_id");
		where.append(" = ? AND ");
		where.append("parent_category_id");
		where.append(" <> rowid");
		ValueList args = new ValueList();
		args.addLong(parentId);
		query.setWhereClause(new FetchPredicate(where, args));
		query.setOrderColumns(new String[] { "name" });

		if (this.database != null)
		{
			DataContext db = this.database;
			int i = 0;
			PcList<LongValue> rows = db.queryRows(query, false);
			if (rows != null)
			{
				int count = rows.size();
				for (; i < count; i++)
				{
					LongValue row = rows.getAt(i);
					if (row != null)
					{
						AnnotationCategory category = this.store.getCategory(row.getValue());
						// The excluded category is skipped together with its whole subtree,
						// because recursion only follows categories that were added. Example: root
						// at 0, A at 1, A's child at 2, then sibling B at 1, with siblings in name
						// order.
						if (category != null && (this.excluded == null || category.GetObjectId() != this.excluded.GetObjectId()))
						{
							this.categories.add(category);
							this.depths.add(childDepth);
							this.addChildren(row.getValue(), (int) childDepth.getValue());
						}
					}
				}
			}
		}
	}

	@Override
	public final void reload()
	{
		this.depths.clear();
		this.categories.clear();
		AnnotationCategory root = this.store.getCategory(1L);
		if (root != null)
		{
			LongValue rootDepth = new LongValue(0L);
			this.categories.add(root);
			this.depths.add(rootDepth);
			this.addChildren(1L, (int) rootDepth.getValue());
		}
	}

	@Override
	public final void onTableChanged(OTString table, long rowId)
	{
		this.reload();
	}

	@Override
	public final int getKind()
	{
		return 1;
	}
}
