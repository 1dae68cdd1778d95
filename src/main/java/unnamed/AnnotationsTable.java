/*
 * Builds and rebuilds a filtered row-id query over the annotations table, then turns the row ids
 * it yields into Annotation objects. The setters store filter values under a shared lock and mark
 * them as changed. refresh rebuilds the query only when that mark is set, keeps the previous
 * ordering and limit, and then always defers to the base class. loadObjects reads row ids from the
 * current query and resolves each one through the AppData store, and add or remove notices about
 * related tables call onQueryChanged.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public final class AnnotationsTable extends ManagedDataQuery {
	// Fields
	private long joinTableId;
	private long minValue;
	/**
	 * Set by every setter and cleared only after refresh has installed a rebuilt query, so several
	 * setter calls in a row cost one rebuild.
	 */
	private boolean filtersChanged;
	private long maxValue;
	/**
	 * Guards the three filter values and filtersChanged, so a setter cannot change them halfway
	 * through a rebuild in refresh.
	 */
	private Object filterLock;
	/**
	 * 273 serves as the "no type filter" value: refresh adds the annotation_type_id condition only
	 * when the type differs from it.
	 */
	private int annotationType = 273;

	private AppData dataStore;

	// Constructors
	public AnnotationsTable(AppData manager) {
		super(manager, "annotations");
		filterLock = new Object();

		dataStore = manager;
	}

	// Methods
	public final void setMinValue(long min) {
		synchronized (filterLock) {
			minValue = min;
			filtersChanged = true;
		}
	}
	public final void setMaxValue(long max) {
		synchronized (filterLock) {
			maxValue = max;
			filtersChanged = true;
		}
	}
	public final void setAnnotationType(int type) {
		synchronized (filterLock) {
			annotationType = type;
			filtersChanged = true;
		}
	}
	@Override
	public final void refresh() {
		synchronized (filterLock) {
			if (filtersChanged) {
				// Ordering and limit are read from the current query before it is replaced, so a
				// rebuild keeps the caller's sort and page size.
				TypedArray2<String> order = query.getOrderColumns();
				int limit = query.getLimit();
				FetchPredicate where = new FetchPredicate();
				RowIdQuery newQuery = new RowIdQuery();
				// With a positive joinTableId, the query runs on the mapping table between
				// annotations and user tags, left-joins the annotations, and matches the mapping's
				// right column to joinTableId. It also restarts paging at offset 0, page 1.
				if (joinTableId > 0) {
					TableNames mti = dataStore.GetMappingTableStringsForTables(Annotation.getAnnotationTableName(), UserTag.getTableName());
					newQuery.setTableName(mti.getMappingTableName());

					newQuery.setSourceAndDefault(MutableString.format("SELECT %1$s.rowid, %1$s.%2$s FROM %1$s LEFT JOIN %3$s ON %1$s.%2$s = %3$s.rowid",
							mti.getMappingTableName(), mti.getLeftTable(), Annotation.getAnnotationTableName().value).ToOTString(), null);

					where.whereEquals(mti.getRightTable(), joinTableId);
					newQuery.setOffset(0);
					newQuery.setPageIndex(1);
				} else {
					newQuery.setTableName(Annotation.getAnnotationTableName());
				}
				// A min or max of zero or less adds no condition. Each positive one adds an
				// equality test, not a range test, on the highlighter column or the document link
				// column.
				if (minValue > 0) {
					String strMi = String.format("%1$s.%2$s", Annotation.getAnnotationTableName().value, Annotation.getHighlighterColumn().value);
					where.whereEquals(strMi, minValue);
				}
				if (maxValue > 0) {
					where.whereEquals(String.format("%1$s.%2$s"
							, Annotation.getAnnotationTableName().value, Annotation.getDocumentLinkColumn().value), maxValue);
				}
				if (annotationType != 273) {
					where.whereEquals(String.format("%1$s.%2$s"
							, Annotation.getAnnotationTableName().value, "annotation_type_id"), annotationType);
				}

				newQuery.setWhereClause(where);
				newQuery.setOrderColumns(order);
				newQuery.setLimit(limit);
				setQuery(newQuery);

				filtersChanged = false;
			}
		}
		// Runs whether or not anything was rebuilt, so every refresh still reaches the base query.
		super.refresh();
	}
	/**
	 * Returns null rather than an empty list when there are no rows, and a limit of zero or less
	 * means all rows. For example, 10 rows with limit 3 resolve only the first three. Null ids and
	 * ids the store cannot resolve are skipped, so the result can be shorter than the limit.
	 */
	public final PcList<Annotation> loadObjects(long limit) {
		SortableList<Annotation> result = null;
		PcList<LongValue> list = getRows(0L);
		if (list != null && list.size() > 0) {
			result = new SortableList<Annotation>();

			int l = list.size();
			if (limit > 0 && limit < l) l = (int) limit;
			int s = 0;
			while (s < l) {
				LongValue lv = list.getAt(s);
				if (lv != null) {
					Annotation anno = dataStore.getAnnotation(lv.getValue());
					if (anno != null) {
						result.add(anno);
					}
				}
				++s;
			}
		}
		return result;
	}
	// Re-runs the query when objects are added to or removed from a related table
	@Override
	public final void HandleNotification(ComparableObject sender, String note, ComparableObject data) {
		// Only creation and removal notices are acted on; the note is matched either by reference
		// or by content.
		if (note == "CreateNewManagedDataObjectInTable" || StringUtils.equals(note, "CreateNewManagedDataObjectInTable") || note == "RemovedManagedDataObjectFromTable" || StringUtils.equals(note, "RemovedManagedDataObjectFromTable")) {
			Annotation.loadTypeColumns();
			OTString s = ComparableObject.asType(data, OTString.class);
			// The query is re-run only when the payload is a string naming the association table
			// or the document link column, or one that passes containsOption for "annotations".
			if (s != null && (s.equalsOther((TextSequence) Annotation.associationTableName) || s.equalsOther((TextSequence) Annotation.documentLinkColumn) || s.containsOption("annotations", true))) {
				onQueryChanged();
			}
		}
	}
}
