/*
 * Implements a template assignment as a view over one template_assignments row, loading location
 * ids, the day id and the order lazily, with -1 meaning not loaded. Completion lives in
 * ReadingPlanAssignment rows keyed by plan and assignment id. getCompletion finds or creates one
 * of these rows. markComplete and markIncomplete update it, refresh the day completion, record the
 * plan's reading and post an assignment-changed notification.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.device.otDevice;

public final class TemplateAssignmentRecord extends ComparableObject implements TemplateAssignment
{
	protected ReadingTemplateDb store;
	protected long assignmentId;
	protected long startLocationId;
	protected long endLocationId;
	protected long dayId;
	protected long assignmentOrder;
	protected OTString title;

	public static TemplateAssignment fromReader(ValueDictionary tableRow, ReadingTemplateDb templateDb) {
		templateDb.exists(tableRow, "template_assignments");
		long rowId = tableRow.getLong("id");
		return new TemplateAssignmentRecord(rowId, templateDb);
	}

	public static OTString table() {
		return new OTString("template_assignments");
	}
	
	/**
	 * The first argument is stored as assignmentId, the template_assignments row id; the day id
	 * starts at -1 and is loaded by loadDayId.
	 */
	public TemplateAssignmentRecord(long dayId, ReadingTemplateDb db)
	{
		store = db;
		assignmentId = dayId;
		startLocationId = -1;
		endLocationId = -1;
		this.dayId = -1;
		assignmentOrder = -1;
		title = null;
	}
	
	@Override
	public final void markComplete(ReadingPlan currentPlan, boolean recordReadingDay)
	{
		// Does nothing when the plan is null, when the assignment has no day, or when no
		// completion can be found or created.
		if(currentPlan != null)
		{
			TemplateDay day = getDay();
			if(day != null)
			{
				ReadingPlanDay2 planDay = day.findDayCompletion(currentPlan.GetObjectId());
				ReadingPlanAssignment completion = getCompletion(currentPlan.GetObjectId());
				if(completion != null)
				{
					// An existing completion date is kept, so marking an already completed
					// assignment again does not move its date.
					if(!completion.isDateCompleted())
					{
						long today = otDevice.getInstance().getCurrentTime();
						completion.putInt64AtColumnNamed("date_completed", today);
					}

					// Resolves the column that links a completion to its plan day. The link is
					// written only while it is still 0, so an existing link is never overwritten.
					TableNames names = DailyReadingManager.buildDataModel().getAssociation(ReadingPlanAssignment.getTableNameValue(), ReadingPlanDay2.getStaticTableName());
					if(planDay != null)
					{
						long foreignKeyToDay = completion.getInt64AtColumnNamed(names.getLeftTable());
						if(0 == foreignKeyToDay)
						{
							// Create the link back to the day completion.
							completion.putInt64AtColumnNamed(names.getLeftTable(), planDay.GetObjectId());
						}
					}

					completion.Save();
					// markDayComplete passes false here, so it can update the day and record the
					// reading once after marking every assignment.
					if(recordReadingDay)
					{
						if(planDay != null)
						{
							planDay.updateCompletion();
						}
						
						currentPlan.recordReading();
					}
					
					otNotificationCenter.Instance().PostNotification(this, "DailyReadingAssignmentStatusChanged", completion);
				}
			}
		}
	}
	
	@Override
	public final void markIncomplete(long planId)
	{
		// getCompletion can create a completion record, which is then saved with its date cleared.
		ReadingPlanAssignment completion = getCompletion(planId);
		if(completion != null)
		{
			completion.putInt64AtColumnNamed("date_completed", 0L);
			completion.Save();
			
			// Unlike in markComplete, the day completion and the plan's reading record are always
			// refreshed here.
			ReadingPlanDay2 completedDay = getDay().findDayCompletion(planId);
			if(completedDay != null)
			{
				completedDay.updateCompletion();
			}
			
			ReadingPlan planBeforeMarkingComplete = ReadingPlan.getPlanById(planId);
			planBeforeMarkingComplete.recordReading();

			otNotificationCenter.Instance().PostNotification(this, "DailyReadingAssignmentStatusChanged", completion);
		}
	}

	@Override
	public final boolean isCompletedOn(long planId)
	{
		return ReadingPlanAssignment.isCompleted(planId, assignmentId);
	}
	
	@Override
	public final ReadingPlanAssignment getCompletion(long planId)
	{
		DailyReadingManager manager = DailyReadingManager.getInstance();
		ReadingPlanAssignment completion = ReadingPlanAssignment.findByPlan(planId, assignmentId);
		// When no completion exists, one is created only if a plan-day completion is available;
		// findDayCompletion itself creates that when the plan exists.
		if(completion == null)
		{
			ReadingPlan currentPlan = ReadingPlan.getPlanById(planId);
			ReadingPlanDay2 planDay = getDay().findDayCompletion(planId);
			completion = planDay == null ? null : ReadingPlanAssignment.create(currentPlan, planDay, this);
		}
		
		return completion;
	}
	
	@Override
	public final TemplateDay getDay()
	{
		// Finds the template_days row whose id equals this assignment's template_day_id and wraps
		// the first match; returns null when the query gives no list or a null first entry.
		FetchPredicate where = new FetchPredicate();
		where.whereEquals("id", loadDayId());

		RowIdQuery query = new RowIdQuery(TemplateDayRecord.table());
		query.setWhereClause(where);
		
		PcList<LongValue> rowIds = store.queryIds(query);
		if(rowIds == null)
		{
			return null;
		}
		LongValue valueRecords = rowIds.getAt(0);
		if(valueRecords == null)
		{
			return null;
		}
		
		return new TemplateDayRecord(valueRecords.getValue(), store);

	}
	
	@Override
	public final String getDisplayTitle(boolean singleChapter)
	{
		Location startVerse = getStartVerse();
		Location endVerse = getEndVerse();
		
		// The title column is read only when the store indexes product ids; otherwise the title
		// stays null and the verse range is used.
		if(title == null && store.isProductIdIndexed())
		{
			title = store.lookupColumn("title", assignmentId, table().value);
		}

		OTString displayTitle = null;

		// A non-empty stored title wins. Otherwise both ends must be verse locations to format a
		// range; failing that, the result is an empty string.
		if(title != null && title.value.length() > 0)
		{
			displayTitle = title;
		}
		else if(startVerse instanceof otVerseLocation && endVerse instanceof otVerseLocation)
		{
			otLocationRange locationRange = new otLocationRange(startVerse, endVerse);
			displayTitle = locationRange.formatRange(singleChapter);
		}
		
		return displayTitle == null ? "" : displayTitle.value;
	}
	
	@Override
	public final LocationSpan getStartLocation()
	{
		if(startLocationId < 0)
		{
			startLocationId = store.lookupLong("start_location_id", assignmentId, table().value);
		}
		
		return new AssignmentLocation(startLocationId, store);
	}

	@Override
	public final Location getStartVerse()
	{
		return getStartLocation().getBook();
	}
	
	@Override
	public final Location getEndVerse()
	{
		return getEndLocation().getBook();
	}

	@Override
	public final LocationSpan getEndLocation()
	{
		long locationId = loadEndLocationId();
		return new AssignmentLocation(locationId, store);
	}

	@Override
	public final long getVerseCount()
	{
		// Returns the start location's getStart value; nothing is computed from the end location.
		return getStartLocation().getStart();
	}

	@Override
	public final long getRowId()
	{
		return assignmentId;
	}
	
	private long loadEndLocationId()
	{
		// A negative stored id cannot be told apart from not loaded, so it is looked up again on
		// each call.
		if(endLocationId < 0)
		{
			endLocationId = store.lookupLong("end_location_id", assignmentId, table().value);
		}
		return endLocationId;
	}
	
	@Override
	public final long getAssignmentOrder()
	{
		if(assignmentOrder < 0)
		{
			assignmentOrder = store.lookupLong("assignment_order", assignmentId, table().value);
		}
		return assignmentOrder;
	}

	private long loadDayId()
	{
		if(dayId < 0)
		{
			dayId = store.lookupLong("template_day_id", assignmentId, table().value);
		}
		return dayId;
	}
	
	@Override
	public final boolean setDayId(long dayId)
	{
		boolean newValueAssigned = false;
		// Only positive ids are accepted. The cache is updated before the write, so it holds the
		// new id even if updateValue reports failure; the return value is the write result.
		if(0 < dayId)
		{
			this.dayId = dayId;
			newValueAssigned = store.updateValue(dayId, "template_day_id", assignmentId, table().value);
		}
		
		return newValueAssigned;
	}

}
