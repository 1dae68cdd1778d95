/*
 * Persists one template day of one reading plan as a row in "reading_plan_days", keyed by
 * Hash64.hash(template day row id, plan id). createForPlan inserts that row and associates it with
 * the plan, while findDay and exists compute the same key from the same pair. updateCompletion and
 * isCompleted compare the count of completed assignment rows linked to this day against the
 * template day's assignment count, and updateCompletion records the outcome in date_completed.
 */
package unnamed;

import core.otFoundation.device.otDevice;
import core.otFoundation.logging.otLogger;

public final class ReadingPlanDay2 extends ManagedDataObject2 {
	// region Schema
	public final long getDateCompleted() {
		return getInt64AtColumnNamed("date_completed");
	}

	// endregion

	// region Factory
	public static ReadingPlanDay2 createForPlan(ReadingPlan plan, TemplateDay templateDay) {
		ReadingPlanDay2 createdInstance;
		ValueDictionary initializerValues = new ValueDictionary();
		initializerValues.putLong("zz_template_day_id", templateDay.getRowId());

		DailyReadingManager manager = DailyReadingManager.getInstance();
		DataContext context = manager.GetManagedDataContext();

		long planId = plan.GetObjectId();
		long dayId = templateDay.getRowId();

		long key = Hash64.hash(dayId, planId);

		// When the insert reports failure, no association is made and null is returned.
		if (context.insertObject(key, getSchema().getFullName(), initializerValues)) {
			createdInstance = new ReadingPlanDay2(key, manager, templateDay);
			manager.AssociateManagedDataObjects(createdInstance, plan);
		} else {
			createdInstance = null;
		}

		return createdInstance;
	}

	public static ReadingPlanDay2 loadDay(long id, TemplateDay templateDay) {
		ReadingPlanDay2 instance = null;
		DailyReadingManager manager = DailyReadingManager.getInstance();

		// The template day may be null here. getTemplateDay then resolves it from the plan and its
		// template on first use.
		if (manager.GetManagedDataContext().hasObject(id, getSchema().getFullName(), false)) {
			instance = new ReadingPlanDay2(id, manager, templateDay);
		}

		return instance;
	}

	public static ReadingPlanDay2 findDay(long planId, TemplateDay day) {
		// A non-positive plan id or a null day returns null without a query.
		if ((planId <= 0) || (day == null)) { return null; }

		DailyReadingManager manager = DailyReadingManager.getInstance();
		DataContext context = manager.GetManagedDataContext();
		ReadingPlanDay2 instance = null;

		long dayId = day.getRowId();
		long key = Hash64.hash(dayId, planId);

		if (context.hasObject(key, getSchema().getFullName(), false)) {
			instance = new ReadingPlanDay2(key, manager, day);
		}

		return instance;
	}

	/**
	 * True only when the keyed row exists and has a positive date_completed. A row that is present
	 * but not completed returns false.
	 */
	public static boolean exists(long planId, long dayId) {
		long key = Hash64.hash(dayId, planId);

		final String allSql = "SELECT id FROM %1$s WHERE id = ? AND %2$s > 0";

		String sql = String.format(allSql, getSchema().getFullName().value, "date_completed");
		RowIdQuery fetchRequest = new RowIdQuery(getSchema().getFullName());
		fetchRequest.setSourceAndDefault(sql, ValueList.fromLong(key));
		PcList<LongValue> assignments = DailyReadingManager.getInstance().GetManagedDataContext().queryRows(fetchRequest, false);

		return (assignments != null) && (assignments.size() > 0);
	}

	// endregion

	// region Data Members
	public static TableDefinition dayTableSchema;
	// endregion

	// region Methods
	public final TemplateDay getTemplateDay() {
		// The lookup goes plan → template → template session by zz_template_day_id. A null result
		// is not cached, so it is retried on the next call.
		if (templateDay == null) {
			ReadingPlan plan = getPlan();
			ReadingTemplateInfo template = (plan == null) ? null : plan.getTemplate();

			templateDay = (template == null) ? null : template.getTemplateSession(getInt64AtColumnNamed("zz_template_day_id"));
		}

		return templateDay;
	}

	public final ReadingPlan getPlan() {
		return ReadingPlan.getPlanById(getReadingPlanId());
	}

	public final void updateCompletion() {
		TemplateDay spec = getTemplateDay();
		if (spec == null) { return; }

		PcList<LongValue> assignments = fetchCompletedRecords();
		IndexedIterable<TemplateAssignment> templateAssignments = spec.getAssignments();

		// A missing list or a count mismatch clears date_completed, and the write is skipped when
		// it is already 0.
		if ((assignments == null) || (templateAssignments == null) || (assignments.size() != templateAssignments.Length())) {
			if (getInt64AtColumnNamed("date_completed") != 0) {
				this.putInt64AtColumnNamed("date_completed", 0);
			}
		} else {
			// Matching counts set the timestamp only once. A day already marked complete keeps its
			// original completion time.
			if ((assignments.size() == templateAssignments.Length()) && (getInt64AtColumnNamed("date_completed") == 0)) {
				this.putInt64AtColumnNamed("date_completed", otDevice.getInstance().getCurrentTime());
			}
		}

		this.Save();
	}

	public final boolean isCompleted() {
		TemplateDay templateDay = getTemplateDay();

		if (templateDay == null) {
			otLogger.Instance().LogError(String.format("otReadingPlanDay::IsCompleted ended up with null templateDay"));
			return false;
		}

		PcList<LongValue> assignments = fetchCompletedRecords();
		IndexedIterable<TemplateAssignment> templateAssignments = templateDay.getAssignments();

		return assignments.size() == templateAssignments.Length();
	}

	// endregion

	// region Public Methods

	@Override
	public final OTString GetTableName() {
		// The static schema is already built here, because every constructor calls getSchema.
		return dayTableSchema.getFullName();
	}

	public static OTString getStaticTableName() {
		return getSchema().getFullName();
	}

	public static TableDefinition getSchema() {
		// The schema is created on the first call and shared afterwards. date_completed defaults
		// to 0, which the completion checks treat as not completed.
		if (dayTableSchema == null) {
			dayTableSchema = new TableDefinition("reading_plan_days");

			ColumnDefinition completedColumn = new ColumnDefinition();
			completedColumn.name = "date_completed";
			completedColumn.type = 2;
			completedColumn.nullable = true;
			completedColumn.setLongValue(0L);
			completedColumn.unique = false;
			dayTableSchema.addColumn(completedColumn);

			ColumnDefinition templateIdColumn = new ColumnDefinition();
			templateIdColumn.name = "zz_template_day_id";
			templateIdColumn.type = 2;
			templateIdColumn.nullable = true;
			templateIdColumn.unique = false;
			dayTableSchema.addColumn(templateIdColumn);
		}

		return dayTableSchema;
	}

	// endregion

	// region Private Methods

	private ReadingPlanDay2(long objectId, ManagedDataSet manager, TemplateDay templateDay) {
		super(objectId, getSchema().getFullName(), manager != null ? manager.GetManagedDataContext() : null);
		this.templateDay = templateDay;
	}

	private long getReadingPlanId() {
		return getInt64AtColumnNamed("reading_plan_id");
	}

	private PcList<LongValue> fetchCompletedRecords() {
		TableNames joinDescription = DailyReadingManager.getInstance().GetMappingTableStringsForTables(getSchema().getFullName(), ReadingPlanAssignment.getTableNameValue());

		FetchPredicate clause = new FetchPredicate();
		// Selects assignment rows linked to this day through the mapping column that have a
		// positive date_completed.
		clause.whereEquals(joinDescription.getLeftTable(), GetObjectId());
		clause.addCondition("date_completed", 0L, " > ");

		RowIdQuery fetch = new RowIdQuery(ReadingPlanAssignment.getTableNameValue());
		fetch.setWhereClause(clause);

		return DailyReadingManager.getInstance().PerformFetchRequest(fetch);
	}
	// endregion

	// region Protected Members
	protected TemplateDay templateDay;
	// endregion
}
