/*
 * Declares a class that pairs a reading plan with a template assignment as read-only properties.
 */
package quabevio.melvovio.audio.readingplans.events

import unnamed.ReadingPlan
import unnamed.TemplateAssignment

class AudioReadingPlanAssignmentInfoEvent(val plan : ReadingPlan, val assignment : TemplateAssignment ) {
}
