/*
 * Implements a template day over one template_days row, lazily loading its number, its
 * description, and its assignments ordered by assignment_order. Per-plan completion is kept in
 * ReadingPlanDay2 records, which findDayCompletion finds or creates. markDayComplete marks each
 * assignment without per-assignment bookkeeping, then updates the day and the plan once. Two day
 * records are equal when their row ids match.
 */
package unnamed;

public final class TemplateDayRecord extends ComparableObject implements TemplateDay, Equatable
{
	protected ReadingTemplateDb store;
	protected TypedList<TemplateAssignment> assignments;
	protected long dayId;
	protected OTString descriptionText;
	protected long dayNumber;

	protected long cachedCount;
	protected long cachedNumber;
	protected long cachedOrder;
	protected long cachedFlags;
	protected SectionMarker cachedCompletion;
	protected boolean loaded;

	@Override
	public final boolean Equals(Object rhs) {
		// rhs is cast to TemplateDay, so it must be a day or null; null gives false.
		return sameDayAs((TemplateDay)rhs);
	}

	public static TemplateDay fromReader(ValueDictionary tableRow, ReadingTemplateDb templateDb) {
		templateDb.exists(tableRow, "template_days");
		long id = tableRow.getLong("id");
		return new TemplateDayRecord(id, templateDb);
	}

	public static OTString table() {
		return new OTString("template_days");
	}
	
	public TemplateDayRecord(long dayId, ReadingTemplateDb db)
	{
		store = db;
		assignments = null;
		this.dayId = dayId;
		descriptionText = null;
		dayNumber = -1;
		cachedCount = -1;
		cachedNumber = -1;
		cachedOrder = -1;
		cachedFlags = -1;
		cachedCompletion = null;
		loaded = false;
	}
	
	@Override
	public final void markDayComplete(long planId)
	{
		ReadingPlan currentPlan = ReadingPlan.getPlanById(planId);
		IndexedIterable<TemplateAssignment> assignments = getAssignments();
		// Returns without changes when the plan is missing or the assignments cannot be loaded.
		if(assignments == null || currentPlan == null)
		{
			return;
		}

		long assignmentCount = assignments.Length();
		for(long index = 0; index < assignmentCount; index++)
		{
			TemplateAssignment assignment = assignments.GetAt(index);
			// Passing false defers the day update and the reading record to the single calls
			// below, though each assignment still posts its own change notification.
			assignment.markComplete(currentPlan, false);
		}
		
		ReadingPlanDay2 planDay = findDayCompletion(planId);
		if(planDay != null)
		{
			planDay.updateCompletion();
		}
		
		currentPlan.recordReading();
	}
	
	@Override
	public final boolean isDayComplete(long planId)
	{
		// Checks only that a ReadingPlanDay2 record exists for this plan and this day id.
		return ReadingPlanDay2.exists(planId, dayId);
	}
	
	@Override
	public final IndexedIterable<TemplateAssignment> getAssignments()
	{		
		// Cached after the first successful query; a null store or a null id list leaves it null,
		// so the next call retries.
		if(assignments == null && store != null)
		{
			FetchPredicate where = new FetchPredicate();
			where.whereEquals("template_day_id", dayId);

			RowIdQuery query = new RowIdQuery(TemplateAssignmentRecord.table());
			query.setOrderColumns(new String[] { "assignment_order" });
			query.setWhereClause(where);

			PcList<LongValue> rowIds = store.queryIds(query);
			if(rowIds != null)
			{
				assignments = new TypedList<TemplateAssignment>(TemplateAssignment.class);

				for(int index = 0; index < rowIds.size(); index++)
				{
					LongValue valueRecord = rowIds.getAt(index);
					if(valueRecord != null)
					{
						TemplateAssignmentRecord record = new TemplateAssignmentRecord(valueRecord.getValue(), store);
						assignments.Append(record);
					}
				}
			}
		}
		
		return assignments;
	}

	@Override
	public final TemplateAssignment getAssignmentAt(long index)
	{
		IndexedIterable<TemplateAssignment> assignments = getAssignments();
		// Returns null for an index at or past the end, or when the assignments cannot be loaded.
		if(assignments != null && index < assignments.Length())
		{
			return assignments.GetAt(index);
		}
		return null;
	}
	
	@Override
	public final TemplateAssignment findNextIncomplete(long planId)
	{
		IndexedIterable<TemplateAssignment> assignments = getAssignments();
		if(assignments == null)
		{
			return null;
		}

		TemplateAssignment nextIncompleteAssignment = null;
		for(int index = 0; index < assignments.Length(); index++)
		{
			TemplateAssignment assignment = assignments.GetAt(index);
			// getCompletion may create a completion record as a side effect of this search.
			ReadingPlanAssignment completion = assignment.getCompletion(planId);
			// The first assignment in assignment order with no completion or no completion date is
			// returned; null when every assignment is complete.
			if(completion == null || !completion.isDateCompleted())
			{
				nextIncompleteAssignment = assignment;
				break;
			}
		}
		
		return nextIncompleteAssignment;
	}

	@Override
	public final ReadingPlanDay2 findDayCompletion(long planId)
	{
		// Creates a day completion for the plan when none exists; returns null only when the plan
		// cannot be found.
		ReadingPlanDay2 completion = ReadingPlanDay2.findDay(planId, this);
		if(completion == null)
		{
			ReadingPlan currentPlan = ReadingPlan.getPlanById(planId);
			if(currentPlan != null)
			{
				completion = ReadingPlanDay2.createForPlan(currentPlan, this);
			}
		}

		return completion;
	}

	@Override
	public final long getRowId()
	{
		return dayId;
	}
	
	@Override
	public final OTString getDescription()
	{
		if(descriptionText == null)
		{
			// The stored HTML is entity-unescaped, then reduced to plain text and cached. If
			// unescaping yields null, null is returned and nothing is cached, so the lookup
			// repeats on the next call.
			descriptionText = store.lookupColumn("description", dayId, table().value);
			
		    OTString unescaped = EntityUnescaper.unescapeToTextNode(descriptionText, null);
			descriptionText = unescaped;
			if(descriptionText == null)
			{
				return null;
			}

			String text = HtmlFragmentRenderer.extractText(descriptionText.value);
			descriptionText = null;
			descriptionText = new OTString(text);
		}
		
		return descriptionText;
	}

	@Override
	public final long getDayNumber()
	{
		if(dayNumber < 0)
		{
			dayNumber = store.lookupLong("day_number", dayId, table().value);
		}
		return dayNumber;
	}
	
	@Override
	public final boolean IsEqual(ComparableObject rhs) {
		return sameDayAs(ComparableObject.asType(rhs, TemplateDay.class));
	}

	private boolean sameDayAs(TemplateDay lhs)
	{
		// Equality is by row id alone; the stores of the two days are not compared.
		if(lhs == null) return false;
		long lhsId = lhs.getRowId();
		return dayId == lhsId;
	}

}
