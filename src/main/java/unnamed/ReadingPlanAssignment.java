/*
 * Stores per-plan copies of template assignments in "reading_plan_assignments". Each row id is a
 * 64-bit hash of the template assignment row id and the plan object id, so one assignment in one
 * plan always maps to the same id. create inserts a row holding the template assignment id and
 * mapping columns linking it to the plan and, optionally, a day. find and findByPlan wrap an
 * existing row. isCompleted and isDateCompleted test whether date_completed is positive.
 */
package unnamed;

public final class ReadingPlanAssignment extends ManagedDataObject2 {

	/**
	 * Returns null when plan is null, when the manager has no data context, or when the insert
	 * fails. The day may be null, but assignment is dereferenced and must be non-null.
	 */
	public static ReadingPlanAssignment create(ReadingPlan plan, ReadingPlanDay2 day, TemplateAssignment assignment) {
		ReadingPlanAssignment result;

		// we must have a plan
		if (plan == null) return null;

		DailyReadingManager manager = DailyReadingManager.getInstance();
		DataContext dAccess = manager.GetManagedDataContext();
		if (dAccess == null) return null;

		// create the value map
		ValueDictionary aMap = new ValueDictionary();

		// create the object id
		long oPlanId = plan.GetObjectId();
		// The hash argument order is assignment row id first, plan id second, which buildId
		// reproduces.
		long oId = Hash64.hash(assignment.getRowId(), oPlanId);

		// prepare the mapping table names
		TableNames mTableNamesPlan = manager.GetMappingTableStringsForTables(getTableDefinition().getFullName(), ReadingPlan.getStaticTableName());
		// The left-table string of each mapping pair is used as the column key for the linked
		// object's id.
		TableNames mTableNamesDay = manager.GetMappingTableStringsForTables(getTableDefinition().getFullName(), ReadingPlanDay2.getStaticTableName());

		// load the map
		aMap.putLong("zz_template_assignment_id", assignment.getRowId());
		aMap.putLong(mTableNamesPlan.getLeftTable(), plan.GetObjectId());
		if (day != null) aMap.putLong(mTableNamesDay.getLeftTable(), day.GetObjectId());

		// save it
		if (dAccess.insertObject(oId, getTableDefinition().getFullName(), aMap)) {
			result = new ReadingPlanAssignment(oId, manager);
		} else {
			result = null;
		}

		// return the result
		return result;
	}

	/**
	 * Passes its two arguments through buildId in the order given, then looks the row up.
	 */
	public static ReadingPlanAssignment findByPlan(long objectId, long planId) {
		long oId = buildId(objectId, planId);

		return find(oId);
	}

	public static ReadingPlanAssignment find(long oId) {
		DailyReadingManager manager = DailyReadingManager.getInstance();

		// Returns null when no row with that id exists in the table.
		return manager.GetManagedDataContext().hasObject(oId, getTableDefinition().getFullName(), false) ? new ReadingPlanAssignment(oId, manager) : null;
	}

	/**
	 * Swaps its parameters into the hash so the result matches the id that create produces.
	 */
	public static long buildId(long planId, long assignmentId) {
		return Hash64.hash(assignmentId, planId);
	}


	public static boolean isCompleted(long objectId, long assignmentId) {
		long oId = buildId(objectId, assignmentId);
		// date_completed defaults to 0, so only rows where a completion value was written match.
		String queryString = String.format(
			"SELECT id " +
				"FROM %1$s " +
				"WHERE id = ? AND %2$s > 0",
			getTableNameValue().value,
			"date_completed");

		RowIdQuery query = new RowIdQuery(getTableNameValue());
		query.setSourceAndDefault(queryString, ValueList.fromLong(oId));

		// get the item list
		PcList<LongValue> results = DailyReadingManager.getInstance().GetManagedDataContext().queryRows(query, false);

		// A null result from the query counts as not completed.
		return results != null && results.size() > 0;
	}

	/**
	 * A null data set yields a null data context for the object.
	 */
	private ReadingPlanAssignment(long objectId, ManagedDataSet dataSet) {
		super(
			objectId,
			getTableDefinition().getFullName(),
			(dataSet != null) ? dataSet.GetManagedDataContext() : null);

	}

	// public properties ------------------------------------------------------------------------------------------------------
	@Override
	public final OTString GetTableName() { return assignmentTable.getFullName(); }

	public static OTString getTableNameValue() {
		return getTableDefinition().getFullName();
	}
	/**
	 * Built once on first call. reading_time and date_completed default to 0, while
	 * zz_template_assignment_id has no default and must be supplied on insert.
	 */
	public static TableDefinition getTableDefinition() {
		if (assignmentTable == null) {
			assignmentTable = new TableDefinition("reading_plan_assignments");

			ColumnDefinition def = new ColumnDefinition();
			def.name = "reading_time";
			def.type = 2;
			def.nullable = false;
			def.setLongValue(0);
			def.unique = false;
			assignmentTable.addColumn(def);

			def = new ColumnDefinition();
			def.name = "date_completed";
			def.type = 2;
			def.nullable = false;
			def.setLongValue(0);
			def.unique = false;
			assignmentTable.addColumn(def);

			def = new ColumnDefinition();
			def.name = "zz_template_assignment_id";
			def.type = 2;
			def.nullable = false;
			def.unique = false;
			assignmentTable.addColumn(def);
		}

		return assignmentTable;
	}

	public final boolean isDateCompleted() {
		return this.getInt64AtColumnNamed("date_completed") > 0;
	}

	public static TableDefinition assignmentTable = null;
}
