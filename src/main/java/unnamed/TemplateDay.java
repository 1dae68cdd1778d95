/*
 * Declares a day of a reading template: its number, description and ordered assignments, plus
 * per-plan completion lookup and marking.
 */
package unnamed;

public interface TemplateDay extends IdentifiedItem
{
	long getDayNumber();
	OTString getDescription();
	IndexedIterable<TemplateAssignment> getAssignments();
	
	TemplateAssignment getAssignmentAt(long index);
	
	ReadingPlanDay2 findDayCompletion(long planId);
	TemplateAssignment findNextIncomplete(long planId);
	
	boolean isDayComplete(long planId);
	
	void markDayComplete(long planId);
}
