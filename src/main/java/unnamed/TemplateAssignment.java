/*
 * Declares one assignment of a reading template: its order, its start and end locations, its
 * owning day, a display title, and per-plan completion that can be marked, queried or relinked to
 * another day.
 */
package unnamed;

public interface TemplateAssignment extends IdentifiedItem
{
	long getAssignmentOrder();
	LocationSpan getStartLocation();
	LocationSpan getEndLocation();
	
	TemplateDay getDay();
	
	ReadingPlanAssignment getCompletion(long planId);
	
	Location getStartVerse();
	Location getEndVerse();

	String getDisplayTitle(boolean displayTitle);

	void markComplete(ReadingPlan currentPlan, boolean recordReadingDay);
	void markIncomplete(long planId);
	
	long getVerseCount();
	boolean isCompletedOn(long planId);
	
	boolean setDayId(long dayId);
	
}
