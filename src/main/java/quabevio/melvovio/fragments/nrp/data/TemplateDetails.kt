/*
 * Holds a template's display text, progress counts that default to zero, and its assignments.
 */
package quabevio.melvovio.fragments.nrp.data

import unnamed.TemplateAssignment

class TemplateDetails(val imageUrl : String, val title  : String, val publisher  : String, val description  : String,
                      val completed: Int = 0, val totalDays: Int = 0, val assignments: List<TemplateAssignment>)
