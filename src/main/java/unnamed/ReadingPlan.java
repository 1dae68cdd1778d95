/*
 * Stores one user's reading plan as a row in the "reading_plans" table and derives its progress,
 * goal status, next day and status text from that row, the linked template and the plan-day rows.
 * createPlan fills the initial row, then sets the lock, start date and product column and saves
 * it. Most read paths go through getTemplate, which caches the template in the public template
 * field. Progress comes from getCompletedDays over getTotalDays. Goal tracking relies on setGoal
 * storing the start date and a progress snapshot, which getGoalProgress and getGoalStatus use as
 * the baseline.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.application.android.EventLogger;
import core.otFoundation.application.otApplication;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;
import core.otFoundation.math.otMath;

/**
 * The row id passed to the private constructor is the object's identity; new instances come only
 * from createPlan, getPlanById or fetchPlan.
 */
public class ReadingPlan extends ManagedDataObject2 {
	// region Schema
	public final OTString getName() {
		return getStringAtColumnNamed("name");
	}

	public final void setName(String name) {
		putStringAtColumnNamed("name", new OTString(name));
	}

	public final long getDateStarted() {
		return getInt64AtColumnNamed("date_started");
	}

	public final long getDateLastRead() {
		return getInt64AtColumnNamed("date_last_read");
	}

	public final long getDateCompleted() {
		return getInt64AtColumnNamed("date_completed");
	}

	public final long getTemplateRevisionNumber() {
		return getInt64AtColumnNamed("template_revision_number");
	}

	public final long getReadingTemplateId() {
		return getInt64AtColumnNamed("reading_template_id");
	}

	public final long getTemplateProductId() {
		return getInt64AtColumnNamed("template_product_id");
	}

	public final long getPreferredProductId() {
		return getInt64AtColumnNamed("preferred_product_id");
	}

	public final void setPreferredProductId(long value) {
		putInt64AtColumnNamed("preferred_product_id", value);
	}

	// endregion

	// region Factory
	public static ReadingPlan createPlan(OTString desiredName, ReadingTemplateInfo template) {
		// Returns null without touching the database when there is no template.
		if (template == null) { return null; }

		// The lambdas are invoked right away while the initial values are filled. Nothing is
		// deferred past this method.
		Func1<OTString, OTString> resolveNameInstance = (OTString input) -> resolvePlanName(template, input);
		Func1<LibraryDocument, Boolean> finderInstance = (LibraryDocument input) -> isAvailableItem(input);
		// Yields 0 when none of the template's Bible ids resolves to a usable cached document, so
		// preferred_product_id is then stored as 0.
		Func0<Long> getLibraryDocument = () -> findFirstMatchingId(template, finderInstance);

		DailyReadingManager manager = DailyReadingManager.getInstance();
		DataContext context = manager.GetManagedDataContext();
		ValueDictionary initializerValues = new ValueDictionary();
		initializerValues.putString("name", resolveNameInstance.invoke(desiredName));
		initializerValues.putLong("template_revision_number", template.getVersion());
		initializerValues.putLong("reading_template_id", template.getId());
		initializerValues.putLong("preferred_product_id", getLibraryDocument.invoke());

		// A non-positive id means the insert did not produce a row, and createPlan then returns
		// null with nothing saved or posted.
		long planId = context.createManagedData(getSchema().getFullName(), initializerValues);
		ReadingPlan plan = null;

		if (planId > 0) {
			plan = new ReadingPlan(planId, manager);

			// adjust locked to calendar state
			boolean templateRequestsLock = template.getKey().containsOption("locked", true);

			// The column is written when the template does not ask for a lock (stored as 0) or
			// when isLocked reports true (stored as 1). A template asking for a lock while
			// isLocked is false leaves the column at its schema default.
			if (!templateRequestsLock || plan.isLocked()) {
				long lockValue = templateRequestsLock ? 1 : 0;
				plan.putInt64AtColumnNamed("locked_to_calendar", lockValue);
			}

			// set date started
			double dateStarted = otDevice.getInstance().getCurrentTime();
			// The device time is truncated to a whole number before storage, like the other date
			// columns.
			plan.putInt64AtColumnNamed("date_started", (long) dateStarted);

			// template_product_id keeps its column default unless the template reports a positive
			// modified date.
			if (template.getModifiedDate() > 0) {
				plan.putInt64AtColumnNamed("template_product_id", template.getModifiedDate());
			}

			// Saved before the notification so that observers reading the plan see the stored
			// values.
			plan.Save();

			otNotificationCenter.Instance().PostNotification(manager, "NotifCreatedNewReadingPlan", plan);
		}

		return plan;
	}

	/**
	 * Returns the first value that is neither null nor empty, in this order: the caller's name,
	 * getTitleAbbreviation, getSqlName, then "My Reading Plan".
	 */
	private static OTString resolvePlanName(ReadingTemplateInfo templateInfo, OTString value) {
		OTString desiredName = value;

		if ((desiredName == null) || (desiredName.value.length() <= 0)) {
			desiredName = templateInfo.getTitleAbbreviation();
		}

		if ((desiredName == null) || (desiredName.value.length() <= 0)) {
			desiredName = templateInfo.getSqlName();
		}

		if ((desiredName == null) || (desiredName.value.length() <= 0)) {
			desiredName = OTString.fromString("My Reading Plan");
		}

		return desiredName;
	}

	/**
	 * The checks short-circuit: a document whose book info is not ready is rejected without asking
	 * about content or DRM.
	 */
	private static Boolean isAvailableItem(LibraryDocument input) {
		boolean result;

		result = input.isBookInfoReady();
		result = result && input.hasContent();
		result = result && ! input.isDrmProtected();

		return result;
	}

	/**
	 * Walks the template's Bible ids in order and returns the object id of the first cached
	 * document that passes the predicate. Ids with no cached document are skipped, and 0 is
	 * returned when nothing matches.
	 */
	private static Long findFirstMatchingId(ReadingTemplateInfo template, Func1<LibraryDocument, Boolean> finderInstance) {
		otLibrary library = otLibrary.getInstance();

		for (Long productId : template.getBibleIds()) {
			LibraryDocument doc = library.getDocumentCached(productId);

			if (doc != null) {
				if (finderInstance.invoke(doc)) {
					return doc.GetObjectId();
				}
			}
		}

		return 0L;
	}

	public static ReadingPlan getPlanById(long id) {
		return fetchPlan(id, DailyReadingManager.getInstance());
	}

	/**
	 * Returns null when the data context has no row with this id in the plan table, so a stale id
	 * never yields a plan object.
	 */
	public static ReadingPlan fetchPlan(long id, DailyReadingManager manager) {
		ReadingPlan plan = null;
		DataContext context = manager.GetManagedDataContext();

		if (context.hasObject(id, getSchema().getFullName(), false)) {
			plan = new ReadingPlan(id, manager);
		}

		return plan;
	}

	// endregion

	// region Data Members
	public static Lazy2<TableDefinition> tableHolder = new Lazy2<TableDefinition>(() -> ReadingPlan.createSchema());

	// endregion

	// region Methods
	public final void setGoalTypeDaily() {
		// Goal type 1 leaves reading_goal and the goal start columns as they were. getGoalProgress
		// and getGoalStatus treat every type other than 2 as "no goal".
		putInt64AtColumnNamed("reading_goal_type", 1);
	}

	/**
	 * The start date and the current progress are recorded together. getGoalProgress measures the
	 * days since goal_start_date and spreads only the progress left after goal_start_progress.
	 */
	public final void setGoal(long goal) {
		putInt64AtColumnNamed("reading_goal_type", 2);
		putInt64AtColumnNamed("reading_goal", goal);
		putInt64AtColumnNamed("goal_start_date", (long) DateValue.now().getTimeValue());
		putDoubleAtColumnNamed("goal_start_progress", this.getProgress());
	}

	public final int getGoalType() {
		long value = getInt64AtColumnNamed("reading_goal_type");
		// Values above 2 fold to 0, and every other value passes through unchanged.
		if (value > 2) {
			return 0;
		} else {
			return (int) value;
		}
	}

	public final long getReadingGoal() {
		return getInt64AtColumnNamed("reading_goal");
	}

	public final long getGoalStartDate() {
		return getInt64AtColumnNamed("goal_start_date");
	}

	/**
	 * Unlike isLocked, this reads the stored column and not the template's key options.
	 */
	public final boolean isCalendarLocked() {
		long calLocked = getInt64AtColumnNamed("locked_to_calendar");
		return (calLocked != 0);
	}

	/**
	 * A missing template or key counts as unlocked.
	 */
	public final boolean isLocked() {
		OTString key;
		ReadingTemplateInfo template = getTemplate();

		if (template != null) {
			key = template.getKey();

			if (key != null) {
				if (key.containsOption("locked", true)) {
					return true;
				}
			}
		}

		return false;
	}

	public final boolean isCompleted() {
		return (getInt64AtColumnNamed("date_completed") > 0);
	}

	/**
	 * When the template has more than one location, existing reminders with template_session_id 0
	 * are deleted. ReadingPlanReminder.create is then called for every template session. The
	 * method always ends by fetching the reminders linked to this plan through the mapping table,
	 * ordered by template_session_id, and returns an empty list when there is no template.
	 */
	public final PcList<ReadingPlanReminder> getSessions() {
		SortableList<ReadingPlanReminder> result = new SortableList<ReadingPlanReminder>();

		ReadingTemplateInfo template = null;
		template = getTemplate();

		if (template == null) {
			return result;
		}

		TypedArray2<TemplateSession> necessarySessions = template.getLocations();
		DailyReadingManager manager = DailyReadingManager.getInstance();
		ReadingPlan plan = this;

		PcList<LongValue> existingSessionIds = manager.GetAssociatedObjectIds(plan, ReadingPlanReminder.tableName(), 0);

		if ((necessarySessions != null) && (necessarySessions.Length() > 1)) {
			if (existingSessionIds != null) {
				for (LongValue sessionId : existingSessionIds) {
					ReadingPlanReminder reminder = new ReadingPlanReminder(sessionId.getValue(), DailyReadingManager.getInstance());
					long templateSessionId = reminder.getInt64AtColumnNamed("template_session_id");

					if (templateSessionId == 0) {
						DailyReadingManager.getInstance().deleteManagedObject(reminder);
					}
				}
			}

			for (TemplateSession sessionTemplate : necessarySessions) {
				long templateSessionId = sessionTemplate.getRowId();
				ReadingPlanReminder.create(this, templateSessionId);
			}

		}

		RowIdQuery fetch = new RowIdQuery(ReadingPlanReminder.tableName());
		// The mapping table's left-side column name is used as the filter column and is bound to
		// this plan's object id.
		fetch.setWhereClauseForColumn(String.format("%1$s = ?",
				DailyReadingManager.getInstance().GetMappingTableStringsForTables(getSchema().getFullName(), ReadingPlanReminder.tableName()).getLeftTable()), ValueList.fromLong(GetObjectId()));
		fetch.setOrderColumns(new String[]{String.format("%1$s ASC", "template_session_id")});

		PcList<LongValue> reminders = DailyReadingManager.getInstance().PerformFetchRequest(fetch);

		if (reminders != null) {
			for (int i = 0; i < reminders.size(); ++i) {
				ReadingPlanReminder reminder = new ReadingPlanReminder(reminders.getAt(i).getValue(), DailyReadingManager.getInstance());
				result.add(reminder);
			}
		}

		return result;
	}

	public final ReadingPlanReminder getNextSession() {
		// Session id 0 is passed to findOrCreate.
		return ReadingPlanReminder.findOrCreate(this, 0L);
	}

	public final double getProgress() {
		int totalDays = getTotalDays();

		// Guards the division when the template is missing or has no days.
		if (totalDays == 0) { return 0; }

		double progress = ((double) getCompletedDays()) / ((double) totalDays);
		// A ratio just under 1 is held at 0.99, so only completing every day reaches 1.0. For
		// example, 199 of 200 days gives 0.995, which is reported as 0.99.
		if (progress >= 0.99 && progress < 1.0) {
			progress = 0.99;
		}

		return progress;
	}

	// Progress toward this plan's reading goal as of now
	public final double getGoalProgress() {
		return getGoalProgress(DateValue.now());
	}

	private double getGoalProgress(DateValue date) {
		// Only goal type 2 has measurable progress.
		if (getGoalType() != 2) {
			return 0;
		}

		long dailyGoal = getReadingGoal();
		// A non-positive goal counts as fully met and returns 1.0 before any division.
		if (dailyGoal <= 0) {
			return 1.0;
		}
		if (getTotalDays() == 0) {
			return 0;
		}

		// Progress taken over since the goal started
		int delta = date.daysBetween(new DateValue(getGoalStartDate()));
		// Example: start progress 0.5, goal 10 and delta 4 give 0.5 + 0.4 × 0.5 = 0.7. The result
		// is capped at 1.0 once delta reaches the goal.
		double deltaProgress = delta / (double) dailyGoal;

		// Progress at the beginning of the goal's time period
		double goalProgress = getDoubleAtColumnNamed("goal_start_progress");

		// New progress
		double progressRemaining = 1.0 - goalProgress;
		double progress = goalProgress + deltaProgress * progressRemaining;
		progress = otMath.min(progress, 1.0);

		return progress;
	}

	/**
	 * Returns a ReadingPosition of (0, 2) when there is no goal, the plan is finished or the count
	 * equals tomorrow's target. It returns (shortfall, 0) when below today's target, (gap, 1) when
	 * between today's and tomorrow's targets, and (excess, 3) when beyond tomorrow's target.
	 */
	public final ReadingPosition getGoalStatus() {
		DateValue today = DateValue.now();

		if (getGoalType() != 2) {
			return new ReadingPosition(0, 2);
		}

		long totalDays = getTotalDays();
		long completedDays = getCompletedDays();

		// The following two values correspond to today and tomorrow
		double todayProgress = getGoalProgress(today);
		double tomorrowProgress = getGoalProgress(today.addDays(1));

		// The default targets truncate the fractional goal progress times totalDays. The
		// exact-division branches below overwrite them.
		long targetForAhead = (long) (tomorrowProgress * totalDays);
		long targetForBehind = (long) (todayProgress * totalDays);

		// Days already completed when the goal started
		double progressAtGoalStart = getDoubleAtColumnNamed("goal_start_progress");
		long daysFromGoalStart = otMath.round(progressAtGoalStart * totalDays);

		// Goals that divide the remaining days evenly get exact targets
		long remainingFromGoalStart = totalDays - daysFromGoalStart;
		long currentGoal = getReadingGoal();
		int elapsedDays = today.daysBetween(new DateValue(getGoalStartDate()));

		// Example: 100 total days, start progress 0.2, so 20 days done at the start and 80
		// remaining. With a goal of 40, 2 days are due per elapsed day, and after 3 elapsed days
		// the targets are 26 and 28.
		if (currentGoal <= remainingFromGoalStart && remainingFromGoalStart % currentGoal == 0) {
			long daysPerGoal = remainingFromGoalStart / currentGoal;
			targetForBehind = daysFromGoalStart + elapsedDays * daysPerGoal;
			targetForAhead = daysFromGoalStart + (elapsedDays + 1) * daysPerGoal;
		} else if (remainingFromGoalStart > 0 && remainingFromGoalStart < currentGoal && currentGoal % remainingFromGoalStart == 0) {
			long daysPerGoal = currentGoal / remainingFromGoalStart;
			targetForBehind = daysFromGoalStart + elapsedDays / daysPerGoal;
			targetForAhead = daysFromGoalStart + (elapsedDays + 1) / daysPerGoal;
		}

		if (completedDays == totalDays || completedDays == targetForAhead) {
			return new ReadingPosition(0, 2);
		}
		if (completedDays < targetForBehind) {
			return new ReadingPosition(targetForBehind - completedDays, 0);
		}
		if (completedDays < targetForAhead) {
			return new ReadingPosition(targetForAhead - completedDays, 1);
		}
		return new ReadingPosition(completedDays - targetForAhead, 3);
	}

	public final ReadingTemplateInfo getTemplate() {
		// The lookup is retried on every call until it returns a template, because a null result
		// is not cached.
		if (template == null) {
			long templateId = getInt64AtColumnNamed("reading_template_id");
			template = DailyReadingManager.getInstance().findDayById(templateId);
		}

		return template;
	}

	public final boolean hasTemplate() {
		return getTemplate() != null;
	}

	public final TemplateDay findNextTemplateDay() {
		ReadingTemplateInfo template = getTemplate();

		if (template == null) { return null; }

		DailyReadingManager manager = DailyReadingManager.getInstance();
		// The plan-day mapping names resolve the column that links plan-day rows to this plan.
		TableNames tableNames = manager.GetMappingTableStringsForTables(ReadingPlanDay2.getStaticTableName(), getSchema().getFullName());

		String leftTable = tableNames.resolveName(getSchema().getFullName());

		// Picks template days of this plan's template that have no plan-day row for this plan with
		// a positive date_completed.
		MutableString sql = MutableString.format(
				"SELECT rowid                                                                             FROM %1$s                                                                             WHERE rowid NOT IN (SELECT %2$s                                                                             FROM %3$s                                                                             WHERE %4$s = %5$d                                                                             AND %6$s > 0)                                                                             AND %7$s = %8$d ",
				TemplateDayRecord.table().value, "zz_template_day_id", ReadingPlanDay2.getStaticTableName().value, leftTable, GetObjectId(), "date_completed", "reading_template_id",
				template.getId());

		// Calendar-locked plans only consider days on or after today's month and day. Their
		// liturgical_year must equal today's marker or be NULL.
		if (isCalendarLocked()) {
			DateValue today = new DateValue();
			int todayDay = today.getDayOfMonth();
			int todayMonth = today.getMonth();
			SectionMarker marker = new SectionMarker(today.getLiturgicalKind());

			sql.appendFormat("AND ((%1$s = %2$d AND %3$s >= %4$d) OR %1$s > %2$d) " + "AND (%5$s = '%6$s' OR %5$s IS NULL) ", "month", todayMonth, "day_of_month", todayDay,
					"liturgical_year", marker.getMarker().value);
		}
		// Ordering by day_number with LIMIT 1 makes the result the earliest unread day.
		sql.appendFormat("ORDER BY %1$s LIMIT 1", "day_number");

		IndexedIterable<TemplateDay> templateDays = fetchDayTemplates(sql.ToOTString());

		// Null also covers a template database that is not available, because fetchDayTemplates
		// checks that first.
		if ((templateDays == null) || (templateDays.Length() == 0)) { return null; }

		return templateDays.GetAt(0L);
	}

	public final ReadingPlanDay2 findLastReadDay() {
		RowIdQuery fetch = new RowIdQuery(ReadingPlanDay2.getStaticTableName());
		FetchPredicate clause = new FetchPredicate();
		clause.whereEquals("reading_plan_id", GetObjectId());

		fetch.setWhereClause(clause);
		// The plan day completed most recently comes first.
		fetch.setOrderColumns(new String[]{String.format("%1$s DESC", "date_completed")});
		fetch.setLimit(1);

		PcList<LongValue> data = DailyReadingManager.getInstance().PerformFetchRequest(fetch);
		ReadingTemplateInfo template = getTemplate();

		// The day is loaded without a template day. getTemplateDay resolves it lazily later.
		if ((data != null) && (data.size() > 0) && (template != null)) { return ReadingPlanDay2.loadDay(data.getAt(0L).getValue(), null); }
		return null;
	}

	public final boolean recordReading() {
		if (!hasTemplate()) { return false; }

		boolean didCompletePlan = false;
		long now = otDevice.getInstance().getCurrentTime();

		// Equal counts mark the plan finished, including zero completed out of zero total days.
		if (getCompletedDays() == getTotalDays()) {
			// we're done!
			didCompletePlan = true;
			putInt64AtColumnNamed("date_last_read", now);
			putInt64AtColumnNamed("date_completed", now);

			EventLogger.logEvent("Daily Reading - Finished Reading Plan");
		} else {
			// A plan that was finished but no longer has every day complete has its completion
			// date cleared, and date_last_read is left unchanged on that path.
			if (getInt64AtColumnNamed("date_completed") != 0) {
				putInt64AtColumnNamed("date_completed", 0);
				EventLogger.logEvent("Daily Reading - Unfinished Reading Plan");
			} else {
				putInt64AtColumnNamed("date_last_read", now);
			}
		}

		boolean saved = this.Save();
		// The completion notification is posted only after a successful save.
		if (saved && didCompletePlan) {
			otNotificationCenter.Instance().PostNotification(this, "NotifReadingPlanCompleted", ComparableObject.asType(this, ComparableObject.class));
		}
		return saved;
	}

	public final int getTotalDays() {
		ReadingTemplateInfo template = getTemplate();
		if (template == null) { return 0; }
		// The total day count is the template's getRevision value.
		return template.getRevision();
	}

	public final int getRemainingDays() {
		// Calendar-locked plans count the remaining calendar entries in the template database
		// instead of subtracting from the total.
		if (this.isCalendarLocked()) {
			int amount = 0;

			ReadingTemplateInfo template = getTemplate();
			ReadingTemplateDb database = (template == null) ? null : template.getDatabase();

			if (database == null) { return 0; }

			DateValue today = new DateValue();
			SectionMarker marker = new SectionMarker(today.getLiturgicalKind());

			// Counts distinct (month, day_of_month, liturgical_year) groups after today: later
			// days this month or later months under today's marker, or any greater marker. A NULL
			// marker is treated as today's marker.
			IQueryResult results = database.selectRowSql(OTString.format("SELECT COUNT(*) FROM (SELECT %1$s.%2$s, %1$s.%4$s, %1$s.%6$s FROM %1$s                                                           WHERE ((IFNULL(%1$s.%6$s, '%7$s') = '%7$s' AND %1$s.%2$s = %3$d AND %1$s.%4$s > %5$d) OR (IFNULL(%1$s.%6$s, '%7$s') = '%7$s' AND %1$s.%2$s > %3$d) OR IFNULL(%1$s.%6$s, '%7$s') > '%7$s')                                                            GROUP BY %1$s.%2$s, %1$s.%4$s, %1$s.%6$s)",
					"template_days", "month", today.getMonth(), "day_of_month", today.getDayOfMonth(), "liturgical_year",
					marker.getMarker().value));
			try {
				if (results != null) {
					if (results.hasRow()) {
						amount = (int) results.getLong(0);
					}
				}
			} finally {
				// The result is disposed in finally, so it is released even if reading the count
				// throws.
				if (results != null) {
					results.Dispose();
				}
			}

			return amount;
		} else {
			// Non-locked plans can go negative only if completed days exceed the template's total.
			return getTotalDays() - getCompletedDays();
		}
	}

	public final int getCompletedDays() {
		int checked = 0;
		DataContext context = DailyReadingManager.getInstance().GetManagedDataContext();

		if (context != null) {
			// The mapping's left-table column in reading_plan_days holds the owning plan's id.
			TableNames tableNames = DailyReadingManager.getInstance().GetMappingTableStringsForTables(GetTableName(), ReadingPlanDay2.getStaticTableName());
			MutableString clauseText = new MutableString(tableNames.getLeftTable());
			clauseText.appendString(" == ? AND ");
			clauseText.appendString("date_completed");
			clauseText.appendString(" > 0 ");
			ValueList clauseValues = new ValueList();
			clauseValues.appendLong(this.GetObjectId());
			FetchPredicate clause = new FetchPredicate(clauseText, clauseValues);

			RowIdQuery description = new RowIdQuery(ReadingPlanDay2.getStaticTableName());
			description.setWhereClause(clause);
			// The row count is read inside a transaction that is closed before returning.
			context.database.beginTransaction();
			PcList<LongValue> dayIdsInPlan = context.queryRows(description, false);

			if (dayIdsInPlan != null) {
				checked = dayIdsInPlan.size();
			}

			context.database.endTransaction();
		}

		return checked;
	}

	public final SortableList<LongValue> getCompletedDayIds() {
		// Returns null only when there is no data context. Otherwise the list may be empty.
		DataContext context = DailyReadingManager.getInstance().GetManagedDataContext();

		SortableList<LongValue> result = null;
		if (context != null) {
			// Each completed assignment joined to a plan day yields one row, so a template day id
			// appears once per completed assignment.
			OTString selection = OTString.format("SELECT %1$s FROM %2$s AS R JOIN %3$s AS A ", "zz_template_day_id", "reading_plan_days", "reading_plan_assignments");

			MutableString clauseText = MutableString.format("A.reading_plan_day_id == R.rowid AND R.%1$s  == ? AND A.%2$s > 0 ORDER BY R.zz_template_day_id ASC",
					DailyReadingManager.getInstance().GetMappingTableStringsForTables(GetTableName(), ReadingPlanAssignment.getTableNameValue()).getLeftTable(), "date_completed");
			ValueList clauseValues = new ValueList();
			clauseValues.appendLong(this.GetObjectId());
			FetchPredicate clause = new FetchPredicate(clauseText, clauseValues);

			RowIdQuery query = new RowIdQuery(ReadingPlanDay2.getStaticTableName());
			query.setWhereClause(clause);
			query.setSourceAndDefault(selection, null);
			context.database.beginTransaction();
			PcList<ResultRow> dayIdsInPlan = context.queryManagedData(query, false);
			result = new SortableList<LongValue>();

			if (dayIdsInPlan != null) {
				for (int index = 0; index < dayIdsInPlan.size(); ++index) {
					ResultRow row = dayIdsInPlan.getAt(index);
					long templateDayId = row.getLongByRef(OTString.fromString("zz_template_day_id"));
					LongValue value = new LongValue(templateDayId);
					result.add(value);
				}
			}

			context.database.endTransaction();
		}

		return result;
	}

	private IndexedIterable<TemplateDay> fetchDayTemplates(OTString query) {
		// Returns null before any query when the template database is not installed.
		if (!isBookAvailable()) { return null; }
		RowIdQuery fetch = new RowIdQuery(TemplateDayRecord.table());
		fetch.setSourceAndDefault(query, null);
		PcList<LongValue> rowIds = DailyReadingManager.getInstance().PerformFetchRequest(fetch);
		// Every path after beginTransaction ends the transaction, including the empty-result
		// return.
		DailyReadingManager.getInstance().beginTransaction();
		if ((rowIds == null) || (rowIds.size() == 0)) { DailyReadingManager.getInstance().GetManagedDataContext().database.endTransaction(); return null; }

		TypedList<TemplateDay> results = new TypedList<TemplateDay>(TemplateDay.class);
		ReadingTemplateDb db = getTemplate().getDatabase();

		for (int index = 0; index < rowIds.size(); ++index) {
			LongValue rowId = rowIds.getAt(index);
			TemplateDayRecord record = new TemplateDayRecord(rowId.getValue(), db);
			results.Append(record);
		}
		DailyReadingManager.getInstance().GetManagedDataContext().database.endTransaction();
		return results;
	}

	/**
	 * True only when the template, its database, its create SQL and the manager's matching
	 * template database all exist.
	 */
	private boolean isBookAvailable() {
		ReadingTemplateInfo template = getTemplate();
		if (template == null) { return false; }

		ReadingTemplateDb db = template.getDatabase();
		if (db == null) { return false; }

		OTString dbSql = db.getCreateSql();
		if (dbSql == null) { return false; }

		if (!(DailyReadingManager.getInstance().hasTemplateDatabase(dbSql))) { return false; }
		return true;
	}

	public final OTString getStatusText() {
		if (!hasTemplate()) { return OTString.fromString(Localizer.localize("dr_not_installed")); }
		if (isCompleted()) { return OTString.fromString(Localizer.localize("dr_completed")); }

		double progress = getProgress();
		// At zero progress, any completed assignment still distinguishes "started" from "not
		// started".
		if (progress <= 0.0) {
			SortableList<LongValue> sessions = getCompletedDayIds();
			return (sessions != null && sessions.size() > 0) ? OTString.fromString(Localizer.localize("dr_started")) : OTString.fromString(Localizer.localize("dr_not_started"));
		}

		return OTString.formatted(Localizer.localize("dr_days_complete"), getCompletedDays(), getTotalDays());
	}

	public final OTString getStartedDateText(boolean i24hour) {
		long date = getInt64AtColumnNamed("date_started");
		return otApplication.Instance().GetLocalizedDateStringFromUTCTimestamp(date, true);
	}

	public final OTString getLastReadDateText(boolean i24hour) {
		long date = getInt64AtColumnNamed("date_last_read");
		// A zero or negative timestamp means the plan was never read.
		if (date <= 0) {
			return OTString.fromString(Localizer.localize("never"));
		} else {
			return otApplication.Instance().GetLocalizedDateStringFromUTCTimestamp(date, true);
		}
	}
	// endregion

	// region Public Methods

	@Override
	public OTString GetTableName() {
		return getSchema().getFullName();
	}

	public static OTString getStaticTableName() {
		return getSchema().getFullName();
	}

	public static TableDefinition getSchema() {
		return tableHolder.get();
	}
	// endregion

	// region Private Methods

	private ReadingPlan(long objectId, ManagedDataSet manager) {
		// A null manager passes a null data context to the base class.
		super(objectId, getSchema().getFullName(), manager != null ? manager.GetManagedDataContext() : null);
	}

	/**
	 * Version 1 columns are created directly. Each defineVersion callback adds the columns
	 * introduced at that schema version.
	 */
	private static TableDefinition createSchema() {
		TableDefinition schema = new TableDefinition("reading_plans");

		schema.createColumn("name", 1, 2);
		schema.createColumn("locked_to_calendar", 2, 0);
		schema.createColumn("date_started", 2, 0);
		schema.createColumn("date_last_read", 2, 0);
		schema.createColumn("date_completed", 2, 0);
		schema.createColumn("template_revision_number", 2, 2);
		schema.createColumn("reading_template_id", 2, 2);

		schema.defineVersion(2, (TableDefinition def) -> defineTemplateProductColumn(def));
		schema.defineVersion(3, (TableDefinition def) -> defineGoalColumns(def));
		schema.defineVersion(4, (TableDefinition def) -> defineGoalStartColumns(def));
		schema.defineVersion(5, (TableDefinition def) -> definePreferredProductColumn(def));

		return schema;
	}

	private static void definePreferredProductColumn(TableDefinition def) {
		def.createColumn("preferred_product_id", 2, 0);
	}

	private static void defineGoalStartColumns(TableDefinition def) {
		def.createColumn("goal_start_date", 2, 0);
		def.createColumn("goal_start_progress", 4, 0);
	}

	private static void defineGoalColumns(TableDefinition def) {
		def.createColumn("reading_goal_type", 2, 0);
		def.createColumn("reading_goal", 2, 0);
	}

	private static void defineTemplateProductColumn(TableDefinition def) {
		def.addIntegerColumn("template_product_id", 2, 2, 0L);
	}

	// endregion

	// region Public Members
	public ReadingTemplateInfo template = null;
	public IndexedIterable<ComparableObject> dayRecords = null;
	// endregion
}
